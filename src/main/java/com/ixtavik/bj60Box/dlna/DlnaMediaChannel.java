/*
 * The engine's commands (play, pause, seek, volume) drive one MediaPlayer, made on the first play.
 * The player's callbacks and a one-second ticker send state, duration and position back to the
 * engine. Player access is synchronized on the channel, so the engine's calls, the player's
 * callbacks and the ticker on the main looper share one state. The screen's surface comes through
 * setSurfaceHolder, before or after play. release() ends the ticker, frees the player and closes
 * the screen.
 */
package com.ixtavik.bj60Box.dlna;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.ixtavik.bj60Box.activity.RenderActivity;
import com.ixtavik.bj60Box.log.DLog;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.MediaChannelInfo;
import com.ixtavik.dlna.mediarender.DlnaMediaRenderModule;

/**
 * A DLNA session, by the play type that the engine sets: music and video play the URL with a
 * MediaPlayer and report its state to the engine, a picture shows its URL on the render screen.
 * Video and pictures open the render screen, which hands over its surface.
 */
public class DlnaMediaChannel extends MediaChannel implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = DlnaMediaChannel.class.getSimpleName();
    /**
     * AirPlay's URL channel reuses this class with type 0 or 7; open treats 0 like video and
     * isMusic treats 7 as music.
     */
    public static final int PLAY_TYPE_VIDEO = 4;
    public static final int PLAY_TYPE_MUSIC = 5;
    public static final int PLAY_TYPE_PICTURE = 6;
    /** An AirPlay URL that names an mp3 (MediaChannelInfo(String)): music too. */
    private static final int PLAY_TYPE_MP3_URL = 7;

    private final DlnaMediaRenderModule module = DlnaMediaRenderModule.getInstance();
    /**
     * The ticker runs on the main thread, whichever thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player = null;
    /**
     * Set once the player is ready; pause, seek and resume do nothing until then, and an error
     * clears it.
     */
    private boolean prepared = false;
    /**
     * Kept apart from muted, so unmuting restores the last level; it is also applied to a player
     * made later.
     */
    private float volume = 1f;
    private boolean muted = false;

    /** Reports the position about once a second while the player plays. */
    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            synchronized (DlnaMediaChannel.this) {
                // Once release has freed the player, the ticker returns without posting itself
                // again, so it stops.
                if (player == null) {
                    return;
                }
                if (player.isPlaying()) {
                    module.setPositionEvent(DlnaMediaChannel.this, player.getCurrentPosition());
                }
            }
            // Reposts even while paused, so position reports resume with playback.
            handler.postDelayed(this, 1000);
        }
    };

    public DlnaMediaChannel(MediaChannelInfo info) {
        super(info);
    }

    private boolean isMusic() {
        int type = getMediaInfo().getChannelPlayType();
        return type == PLAY_TYPE_MUSIC || type == PLAY_TYPE_MP3_URL;
    }

    @Override
    public boolean open() {
        setState(MCState.MC_OPENED);
        // The URL is stored before the screen opens, so the screen loads it in its onCreate.
        if (getMediaInfo().getChannelPlayType() == PLAY_TYPE_PICTURE) {
            RenderActivity.showPicture(this, getMediaInfo().getUrlPath());
        }
        // Music needs no surface, so only video, pictures and AirPlay URLs open a screen.
        if (!isMusic()) {
            RenderActivity.open(this);
        }
        return true;
    }

    /** What CastManager.kickout calls: the engine then releases the channel. */
    @Override
    public void close() {
        module.setKickOutEvent(this);
    }

    /** Stops and frees the player, and closes the screen. */
    public synchronized void release() {
        handler.removeCallbacks(positionTicker);
        if (player != null) {
            player.release();
            player = null;
        }
        setState(MCState.MC_DEAD);
        RenderActivity.close(this);
    }

    @Override
    public void showPicture(String path) {
        RenderActivity.showPicture(this, path);
        // A new picture also brings back a screen that BACK closed.
        RenderActivity.reopen(this);
    }

    @Override
    public synchronized void setSurfaceHolder(SurfaceHolder holder) {
        super.setSurfaceHolder(holder);
        // The surface can arrive after play began, or go away (null) while playing; the player
        // follows it.
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    /** Starts the URL the first time, then resumes. */
    @Override
    public synchronized void play() {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            applyVolume();
            // A surface handed over before play is attached now; later ones come through
            // setSurfaceHolder.
            if (surfaceHodler != null) {
                player.setDisplay(surfaceHodler);
            }
            try {
                player.setDataSource(getMediaInfo().getUrlPath());
                // onPrepared starts playback when preparing ends; the engine is told of the
                // transition right away.
                player.prepareAsync();
                module.setTranstionEvent(this);
            } catch (Exception e) {
                DLog.e(TAG, "cannot play " + getMediaInfo().getUrlPath() + ": " + e);
                // A data source that cannot be set reports the stopped state to the engine.
                module.setStopStateEvent(this);
            }
        } else if (prepared && !player.isPlaying()) {
            start();
        }
    }

    private void start() {
        player.start();
        module.setPlayStateEvent(this);
    }

    @Override
    public synchronized void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
            module.setPauseStateEvent(this);
        }
    }

    @Override
    public synchronized void seek(int timeInS) {
        if (prepared) {
            // Seconds to milliseconds: 90 becomes 90000.
            player.seekTo(timeInS * 1000);
        }
    }

    /** 0 to 100. */
    @Override
    public synchronized void setVolume(int value) {
        // Example: 50 gives 0.5 on both channels.
        volume = value / 100f;
        applyVolume();
    }

    @Override
    public synchronized void setMute() {
        muted = true;
        applyVolume();
    }

    @Override
    public synchronized void setUnmute() {
        muted = false;
        applyVolume();
    }

    private void applyVolume() {
        if (player != null) {
            float v = muted ? 0f : volume;
            player.setVolume(v, v);
        }
    }

    @Override
    public synchronized void onPrepared(MediaPlayer mp) {
        // Ignores a prepare that ends after release, or one for an earlier player.
        if (mp != player) {
            return;
        }
        prepared = true;
        module.sendDurationEvent(this, mp.getDuration());
        start();
        // The first position report comes one second after playback starts.
        handler.postDelayed(positionTicker, 1000);
    }

    @Override
    public synchronized void onCompletion(MediaPlayer mp) {
        // The player is kept, so a later play starts the finished stream again.
        module.setStopStateEvent(this);
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        DLog.e(TAG, "player error " + what + "/" + extra + " on " + getMediaInfo().getUrlPath());
        prepared = false;
        module.setStopStateEvent(this);
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }
}
