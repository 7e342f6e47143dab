/*
 * Bridges DLNA renderer control actions, arriving from the native library through onActionInvoke,
 * to media channels obtained from the owning module. A set-URI action stores a parsed item and
 * picks media type 1 (music), 2 (video) or 3 (image). A later play action then requests a new
 * channel for that item or reuses the held one. Callbacks are honoured only for the held channel
 * and become transport-state and GENA events sent through nativeResponseGenaEvent. A Timer runs
 * delayed releases: 2 s after stop for video or image, and 8 s after STOPPED for music or video.
 * Its callbacks lock this and compare their task with the field so that stale runs do nothing.
 */
package com.ixtavik.dlna.mediarender;

import android.content.Context;

import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.MediaChannelInfo;
import com.ixtavik.cbox.module.MediaModel;
import com.ixtavik.dlna.log.Logger;
import com.ixtavik.dlna.log.LoggerFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class DlnaMediaRenderEgine implements DlnaBJReflection.ActionInvokeListener {
    /**
     * Owner that hands out channels through reqMediaChannel and takes them back through
     * relMediaChannel.
     */
    private DlnaMediaRenderModule module;
    private Context context;
    private static final Logger logger;
    /**
     * Created in initDevice. While it is null no stop or idle task is scheduled, so stop does
     * nothing for video or image.
     */
    private Timer checkTimer;
    /**
     * Pending items from the last set-URI. onRenderPlay consumes them, and clearMediaItems drops
     * all three after each play, so a second play only resumes.
     */
    private DlnaMediaItem imageItem;
    private DlnaMediaItem musicItem;
    private DlnaMediaItem videoItem;
    private String playState;
    /**
     * Stays -1 until the first accepted set-URI, then becomes 1 for music, 2 for video or 3 for
     * image.
     */
    private int mediaType = -1;
    /**
     * Pending delayed releases scheduled by onRenderStop. They are cancelled when play arrives in
     * time, or, for the image task, when the type changes away from image.
     */
    private TimerTask imageStopTask;
    private TimerTask videoStopTask;

    /**
     * Non-null while an 8 s idle release is pending, which keeps setPlayState from scheduling a
     * second one.
     */
    private TimerTask idleTask;
    /**
     * Channel currently held from the module; callbacks naming any other channel are ignored.
     */
    protected MediaChannel channel = null;

    static {
        // Loads the native library that implements this class's native methods before any instance
        // can call them.
        System.loadLibrary("bjdlna_mediarender");
        logger = LoggerFactory.getLogger();

    }

    /**
     * Built by DlnaMediaRenderModule, which passes itself; the timer is created later, in
     * initDevice.
     */
    DlnaMediaRenderEgine(DlnaMediaRenderModule module) {
        this.module = module;
        this.checkTimer = null;
    }

    /**
     * Copies album, icon URI, artist, title and URI into a MediaModel; objectClass is not carried
     * over.
     */
    private MediaModel createMediaModel(DlnaMediaItem item) {
        MediaModel md = new MediaModel();
        md.setAlbum(item.getAlbum());
        md.setAlbumUri(item.getAlbumIconUri());
        md.setArtist(item.getArtist());
        md.setTitle(item.getTitle());
        md.setUrl(item.getUri());
        return md;
    }

    /**
     * Returns the channel to the module and reports NO_MEDIA_PRESENT, and setPlayState with that
     * state also cancels a pending idle task. Does nothing, the cancel included, when no channel
     * is held.
     */
    private void releaseChannel() {
        if (channel != null) {
            module.relMediaChannel(channel);
            channel = null;
            setPlayState("NO_MEDIA_PRESENT");
        }
    }

    /**
     * Only a change away from video releases the channel here. Any change to a type other than
     * image cancels a pending image stop task. Setting the same type again changes nothing.
     */
    private void setMediaType(int mediatype) {
        if (mediaType != mediatype) {
            if (mediaType == 2) {
                if (channel != null) {
                    module.relMediaChannel(channel);
                    channel = null;
                }
            }

            mediaType = mediatype;
            if (mediaType != 3) {
                if (imageStopTask != null) {
                    imageStopTask.cancel();
                    imageStopTask = null;
                }
            }
        }
    }

    private void clearMediaItems() {
        musicItem = null;
        videoItem = null;
        imageItem = null;
    }

    private void setVolume(int volume) {
        channel.setVolume(volume);
    }

    /**
     * STOPPED starts the 8 s idle timer unless one is already pending. KICKOUT runs the idle
     * handling at once. Any other state cancels a pending idle task.
     */
    private void setPlayState(String playState) {
        this.playState = playState;
        logger.infoIfEnabled("setCurPlayerState: " + playState);
        if (playState.equals("STOPPED")) {
            if (checkTimer != null && idleTask == null) {
                idleTask = new TimerTask() {
                    @Override
                    public void run() {
                        onIdleTimeout(this);
                    }
                };
                // Example: if STOPPED arrives at t=0 and no other state follows before t=8 s, a
                // music or video channel is released.
                checkTimer.schedule(idleTask, 8 * 1000);
            }
        } else if (playState.equals("KICKOUT")) {
            // Passing null skips the stale-task check in onIdleTimeout, so the release happens
            // immediately.
            onIdleTimeout(null);
        } else {
            if (idleTask != null) {
                idleTask.cancel();
                idleTask = null;
            }
        }
    }

    /**
     * Runs on the checkTimer thread and locks this. It releases only if the media type is still
     * image when the 2 s delay ends, and does nothing if task was cancelled or replaced meanwhile.
     */
    private void onImageStopTimeout(TimerTask task) {
        synchronized (this) {
            if (imageStopTask != task) {
                return;
            }
            if (mediaType == 3) {
                if (channel != null) {
                    module.relMediaChannel(channel);
                    channel = null;
                }
            }

            // task equals the field here, so cancel only marks the running task, and clearing the
            // field shows that nothing is pending.
            imageStopTask.cancel();
            imageStopTask = null;
        }
    }

    /**
     * Same pattern as onImageStopTimeout, for video: after 2 s it releases only if the type is
     * still video, and a task that was cancelled or replaced while it waited for the lock does
     * nothing.
     */
    private void onVideoStopTimeout(TimerTask task) {
        synchronized (this) {
            if (videoStopTask != task) {
                return;
            }
            if (mediaType == 2) {
                if (channel != null) {
                    module.relMediaChannel(channel);
                    channel = null;
                }
            }

            videoStopTask.cancel();
            videoStopTask = null;
        }
    }

    /**
     * Releases only for music or video, so an image channel survives idle. For those types,
     * releaseChannel has already cleared idleTask through setPlayState. A task that was cancelled
     * or replaced while it waited for the lock does nothing; KICKOUT passes null.
     */
    private void onIdleTimeout(TimerTask task) {
        synchronized (this) {
            if (task != null && idleTask != task) {
                return;
            }
            if (mediaType == 2 || mediaType == 1) {
                releaseChannel();
            }

            // Clears the task in cases where releaseChannel did not, such as an image type or no
            // channel held.
            if (idleTask != null) {
                idleTask.cancel();
                idleTask = null;
            }
        }
    }

    private void mute() {
        if (channel != null) {
            channel.setMute();
        }
    }

    private void unmute() {
        if (channel != null) {
            channel.setUnmute();
        }
    }

    /**
     * Creates the timer once and leaves an existing uuid untouched. Without one it adds a random
     * uuid when no name is given; otherwise it derives the uuid from the name bytes, so the same
     * name yields the same uuid on every start. The changed para is then passed to nativeInit.
     */
    public int initDevice(Properties para) {
        if (checkTimer == null) {
            checkTimer = new Timer("MediaRender_Check");
        }

        String name = "";
        if (para.containsKey(DlnaMediaRenderModule.PARA_NAME_DEVICE_NAME)) {
            name = (String) para.get(DlnaMediaRenderModule.PARA_NAME_DEVICE_NAME);
        }

        if (!para.containsKey(DlnaMediaRenderModule.PARA_NAME_DEVICE_UUID)) {
            if (name.equals("")) {
                UUID uuid = UUID.randomUUID();
                para.put(DlnaMediaRenderModule.PARA_NAME_DEVICE_UUID, uuid.toString());
            } else {
                UUID uuid = UUID.nameUUIDFromBytes(name.getBytes());
                para.put(DlnaMediaRenderModule.PARA_NAME_DEVICE_UUID, uuid.toString());
            }

        }

        return nativeInit(para);
    }

    /**
     * Receives the device properties, including any uuid that initDevice filled in.
     */
    public native int nativeInit(Properties properties);

    public native void nativeFini();

    public native void nativeUpdateProp(String name, String val);

    // 根据收到的控制命令分发处理
    @Override
    public void onActionInvoke(int actionId, String value, String data) {
        // Holding the lock for the whole handler keeps actions from interleaving with each other
        // or with timer callbacks.
        synchronized (this) {
            logger.infoIfEnabled("onActionInvoke: cmd：" + actionId + " value:" + value + " data:" + data);

            // Ids 0x100 to 0x106 map to set-URI, stop, play, pause, seek, volume and mute; value
            // and data are passed on unchanged.
            switch (actionId) {
                case 0x100: {
                    setAvTransportUri(value, data);
                    break;
                }

                case 0x101: {
                    onRenderStop(value, data);
                    break;
                }

                case 0x102: {
                    onRenderPlay(value, data);
                    break;
                }

                case 0x103: {
                    onRenderPause(value, data);
                    break;
                }

                case 0x104: {
                    onRenderSeek(value, data);
                    break;
                }

                case 0x105: {
                    onRenderVolume(value, data);
                    break;
                }

                case 0x106: {
                    onRenderMute(value, data);
                    break;
                }

                default: {
                    logger.errorIfEnabled("unrognized cmd!!!");
                    break;
                }
            }
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Sends event type 3 with empty values, and only for the held channel.
     */
    public void onChannelLoaded(MediaChannel mediaChannel) {
        if (mediaChannel == channel) {
            sendGenaEvent(3, "", "");
        }
    }

    /**
     * Before the duration, also reports loaded (type 3) and the channel's current URL (type 4). A
     * duration of 0 sends no type 0 event.
     */
    public void onChannelDuration(MediaChannel mediaChannel, int duration) {
        if (mediaChannel == channel) {
            onChannelLoaded(mediaChannel);
            MediaChannelInfo ci = channel.getMediaInfo();
            onChannelUrlChanged(mediaChannel, ci.getUrlPath());
            if (duration != 0) {
                sendGenaEvent(0, MediaUtil.toTimeString(duration), "duration");
            }
        }
    }

    public void onChannelUrlChanged(MediaChannel mediaChannel, String url) {
        if (mediaChannel == channel) {
            sendGenaEvent(4, url, "");
        }
    }

    /**
     * Sends the state as event type 2 before recording it. KICKOUT goes out as STOPPED through
     * sendGenaEvent but still triggers the immediate release in setPlayState.
     */
    public void setTransportState(String state) {
        logger.infoIfEnabled("setGenaPlayState: " + state);
        sendGenaEvent(2, state, null);
        setPlayState(state);
    }

    public void setProperty(String prop, String value) {
        nativeUpdateProp(prop, value);
    }

    public void onChannelTransitioning(MediaChannel mediaChannel) {
        if (mediaChannel == channel) {
            setTransportState("TRANSITIONING");
        }
    }

    /**
     * A position of 0 is not reported.
     */
    public void onChannelPosition(MediaChannel mediaChannel, int pos) {
        if (mediaChannel == channel) {
            if (pos != 0) {
                sendGenaEvent(1, MediaUtil.toTimeString(pos), null);
            }
        }
    }

    public void setAvTransportUri(String url, String mediaInfo) {
        if (mediaInfo == null) {
            logger.errorIfEnabled("meteData = null!!!");
            return;
        }

        if (url == null || url.length() < 2) {
            logger.errorIfEnabled("url = " + url + ", it's invalid...");
            return;
        }

        if (url.equals("exit_all")) {
            releaseChannel();
            return;
        }

        if (mediaInfo != null) {
            mediaInfo = mediaInfo.trim();
        }

        DlnaMediaItem mediaItem = null;
        // Empty metadata skips the parser, and a null result from the parser also falls back to
        // the URL.
        if (!mediaInfo.equals("")) {
            mediaItem = MediaItemParser.parse(mediaInfo);
        }

        if (mediaItem == null) {
            URL parsedUrl = null;
            try {
                parsedUrl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                logger.errorIfEnabled("onRenderAvTransport:createFromMetaData failed data:" + mediaInfo + " value:" + url);
            }

            if (parsedUrl != null) {
                //如果没有uri以外的信息，那么根据文件扩展名创建一个默认类型的媒体信息，防止未解析空指针
                String file = parsedUrl.getPath();
                if (file != null) {
                    // Only fully lower-case or fully upper-case extensions match, so ".Jpg" falls
                    // through to the video default.
                    if (file.endsWith(".jpg") || file.endsWith(".png") || file.endsWith(".bmp") || file.endsWith(".jpeg") || file.endsWith(".JPG") || file.endsWith(".PNG") || file.endsWith(".BMP") || file.endsWith(".JPEG")) {
                        mediaItem = new DlnaMediaItem();
                        mediaItem.setObjectClass("object.item.imageItem");
                    } else if (file.endsWith(".mp4") || file.endsWith(".mov") || file.endsWith(".flv") || file.endsWith(".avi") || file.endsWith(".mkv")
                            || file.endsWith(".MP4") || file.endsWith(".MOV") || file.endsWith(".FLV") || file.endsWith(".AVI") || file.endsWith(".MKV")
                            || file.endsWith(".m3u8")) {
                        mediaItem = new DlnaMediaItem();
                        mediaItem.setObjectClass("object.item.videoItem");
                    }
                }
            }
        }

        if (mediaItem == null) {
            mediaItem = new DlnaMediaItem();
            mediaItem.setObjectClass("object.item.videoItem");
        }

        mediaItem.setUri(url);
        // Storing the item does not start playback, which waits for a play action. An object class
        // of no known kind leaves mediaType and the stored items unchanged.
        if (MediaUtil.isMusicItem(mediaItem)) {
            musicItem = mediaItem;
            setMediaType(1);
        } else if (MediaUtil.isVideoItem(mediaItem)) {
            videoItem = mediaItem;
            setMediaType(2);
        } else if (MediaUtil.isImageItem(mediaItem)) {
            imageItem = mediaItem;
            setMediaType(3);
        } else {
            logger.errorIfEnabled("unknow media type!!! mediainfo.objectclass = \n" + mediaItem.getObjectClass());
        }
    }

    /**
     * Nulls become "" and KICKOUT becomes STOPPED, so the native side never receives KICKOUT;
     * returns the native result.
     */
    public boolean sendGenaEvent(int type, String data1, String data2) {
        if (data1 == null) {
            data1 = "";
        }

        if (data2 == null) {
            data2 = "";
        }

        if (data1.equals("KICKOUT")) {
            data1 = "STOPPED";
        }

        return nativeResponseGenaEvent(type, data1, data2);
    }

    public void onChannelPlaying(MediaChannel mediaChannel) {
        if (mediaChannel == channel) {
            setTransportState("PLAYING");
        }
    }

    /**
     * Play right after set-URI starts the stored item; play with nothing stored resumes the held
     * channel.
     */
    public void onRenderPlay(String value, String data) {
        synchronized (this) {
            switch (mediaType) {
                case 1: {
                    if (musicItem != null) {
                        logger.infoIfEnabled("start Music video:" + musicItem.toString());
                        MediaChannelInfo ci = new MediaChannelInfo(musicItem.getUri());
                        ci.setChannelPlayType(5);
                        ci.setMediaModel(createMediaModel(musicItem));
                        // Releasing first also cancels the idle task when a channel was held; the
                        // explicit cancel below covers the case where none was.
                        releaseChannel();

                        if (idleTask != null) {
                            idleTask.cancel();
                            idleTask = null;
                        }

                        channel = module.reqMediaChannel(ci);
                        if (channel != null) {
                            channel.play();
                        }
                    } else {
                        logger.infoIfEnabled("play Music:" + videoItem);
                        if (channel != null) {
                            channel.play();
                        }
                    }

                    clearMediaItems();
                    break;
                }

                case 2: {
                    // A stored video whose URI equals the held channel's URL path counts as a
                    // resume, so sending the same URL again does not restart playback.
                    boolean newVideo = true;
                    if (channel != null) {
                        if (videoItem != null) {
                            if (channel.getMediaInfo().getUrlPath().equals(videoItem.getUri())) {
                                newVideo = false;
                            }
                        }
                    }

                    if (videoItem != null && newVideo) {
                        logger.infoIfEnabled("start play video:" + videoItem);

                        if (videoStopTask != null) {
                            videoStopTask.cancel();
                            videoStopTask = null;
                        }

                        if (idleTask != null) {
                            idleTask.cancel();
                            idleTask = null;
                        }

                        MediaChannelInfo ci = new MediaChannelInfo(videoItem.getUri());
                        ci.setChannelPlayType(4);
                        ci.setMediaModel(createMediaModel(videoItem));
                        releaseChannel();
                        channel = module.reqMediaChannel(ci);
                        if (channel != null) {
                            channel.play();
                        } else {
                            // A failed request reports STOPPED, which in turn starts the 8 s idle
                            // timer.
                            setTransportState("STOPPED");
                        }
                    } else {
                        logger.infoIfEnabled("play video:" + videoItem);
                        // A play within 2 s of stop cancels the delayed release, so the video
                        // channel is kept.
                        if (videoStopTask != null) {
                            videoStopTask.cancel();
                            videoStopTask = null;
                        }

                        if (idleTask != null) {
                            idleTask.cancel();
                            idleTask = null;
                        }

                        if (channel != null) {
                            channel.play();
                        }
                    }

                    clearMediaItems();
                    break;
                }

                case 3: {
                    logger.infoIfEnabled("onRenderPlay mCurMediaInfoType:" + mediaType + " mImageMediaInfo:" + imageItem);
                    // An existing channel is reused to show the new picture. Only when none is
                    // held, and a picture is stored, is a channel of play type 6 requested.
                    if (channel != null) {
                        // Cancelling here stops a release scheduled by an earlier stop from
                        // removing the channel that now shows the new picture.
                        if (imageStopTask != null) {
                            imageStopTask.cancel();
                            imageStopTask = null;
                        }

                        if (imageItem != null) {
                            channel.showPicture(imageItem.getUri());
                        }
                    } else if (imageItem != null) {
                        if (imageStopTask != null) {
                            imageStopTask.cancel();
                            imageStopTask = null;
                        }

                        // The image channel gets no media model, and play is not called on it.
                        MediaChannelInfo ci = new MediaChannelInfo(6);
                        ci.setUrlPath(imageItem.getUri());
                        channel = module.reqMediaChannel(ci);
                    }

                    clearMediaItems();
                    break;
                }

                default: {
                    break;
                }
            }
        }
    }

    public void onChannelPaused(MediaChannel mediaChannel) {
        if (mediaChannel == channel) {
            setTransportState("PAUSED_PLAYBACK");
        }
    }

    /**
     * Pauses the held channel; the state change is reported later through onChannelPaused.
     */
    public void onRenderPause(String value, String data) {
        if (channel != null) {
            logger.infoIfEnabled("onRenderPause");
            channel.pause();
        }
    }

    public void onChannelStopped(MediaChannel mediaChannel) {
        if (mediaChannel == channel) {
            setTransportState("STOPPED");
        }
    }

    /**
     * Music releases at once. Video and image schedule a release 2 s later, replacing any earlier
     * pending one, so a play inside that window keeps the channel.
     */
    public void onRenderStop(String value, String data) {
        logger.infoIfEnabled("onRenderStop");
        switch (mediaType) {
            case 1: {
                if (channel != null) {
                    module.relMediaChannel(channel);
                    channel = null;
                }
                break;
            }

            case 2: {
                if (checkTimer != null) {
                    if (videoStopTask != null) {
                        videoStopTask.cancel();
                        videoStopTask = null;
                    }
                    videoStopTask = new TimerTask() {

                        @Override
                        public void run() {
                            onVideoStopTimeout(this);
                        }
                    };
                    checkTimer.schedule(videoStopTask, 2 * 1000);
                }
                break;
            }

            case 3: {
                if (checkTimer != null) {
                    if (imageStopTask != null) {
                        imageStopTask.cancel();
                        imageStopTask = null;
                    }

                    imageStopTask = new TimerTask() {

                        @Override
                        public void run() {
                            onImageStopTimeout(this);
                        }
                    };
                    checkTimer.schedule(imageStopTask, 2 * 1000);
                }
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * KICKOUT is reported as STOPPED and releases a music or video channel immediately.
     */
    public void onChannelKickedOut(MediaChannel mediaChannel) {
        if (mediaChannel == channel) {
            setTransportState("KICKOUT");
        }
    }

    /**
     * Joins data and value as "data=value", so "A" and "B" become "A=B". MediaUtil.parseTime reads
     * that string, and its result divided by 1000 goes to seek. A parse error is printed and the
     * seek is skipped.
     */
    public void onRenderSeek(String value, String data) {
        if (channel != null) {
            int seekPos = 0;
            if (data == null) {
                data = "";
            }
            data += "=" + value;
            try {
                seekPos = MediaUtil.parseTime(data);
                logger.infoIfEnabled("onRenderSee seekPos:" + seekPos + " value:" + data);
                channel.seek(seekPos / 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * "1" mutes and "0" unmutes; any other value, null included, is ignored.
     */
    public void onRenderMute(String value, String data) {
        if ("1".equals(value)) {
            mute();
        } else if ("0".equals(value)) {
            unmute();
        }
    }

    /**
     * Values of 101 or more are ignored, and a non-numeric value throws NumberFormatException,
     * which is printed and ignored.
     */
    public void onRenderVolume(String value, String data) {
        try {
            int volume = Integer.valueOf(value);
            if (volume < 101) {
                setVolume(volume);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sendGenaEvent calls this after normalising its arguments and returns its result.
     */
    public native boolean nativeResponseGenaEvent(int eventType, String value1, String value2);
}
