package com.ixtavik.bj60Box.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bjcast.R;
import com.ixtavik.bjcastsdk.BJCastSdk;
import com.ixtavik.cbox.module.MediaChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The render screen of one channel, found by its id in CastManager's registry: a surface that
 * the channel plays or draws on, and a picture above it. BACK sets the channel's flag 0x2 (its
 * screen has closed) and kicks the sender out.
 */
public class RenderActivity extends BaseActivity implements SurfaceHolder.Callback {
    private static final String EXTRA_CHANNEL_ID = "channel_id";
    private static final String PROP_PICTURE = "picture";
    /** Set when BACK closed the channel's screen, until the screen opens again. */
    private static final String PROP_CLOSED = "closed";
    /** The open screens by channel id, for the channels' calls that come from other threads. */
    private static final Map<Integer, RenderActivity> screens = new ConcurrentHashMap<Integer, RenderActivity>();

    private MediaChannel channel;
    private ImageView pictureView;

    /** Opens the screen of a channel; the channel calls it from open(). */
    public static void open(MediaChannel channel) {
        Context context = BJCastSdk.getInstance().getContext();
        Intent intent = new Intent(context, RenderActivity.class);
        intent.putExtra(EXTRA_CHANNEL_ID, channel.getChannelId());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Shows a picture (a URL or an image's bytes) on the channel's screen, now or once it opens. */
    public static void showPicture(MediaChannel channel, Object picture) {
        channel.setProp(PROP_PICTURE, picture);
        final RenderActivity screen = screens.get(channel.getChannelId());
        if (screen != null) {
            screen.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    screen.loadPicture();
                }
            });
        }
    }

    /** Opens the channel's screen again if BACK closed it (flag 0x2), so that it shows what comes next. */
    public static void reopen(MediaChannel channel) {
        if (Boolean.TRUE.equals(channel.getProp(PROP_CLOSED))) {
            channel.setProp(PROP_CLOSED, false);
            open(channel);
        }
    }

    /** The channel has been freed: its screen, if it has one, closes (flag 0x2). */
    public static void close(MediaChannel channel) {
        CastManager.getMgr().updateChannelFlag(channel.getChannelId(), 0x2);
        final RenderActivity screen = screens.remove(channel.getChannelId());
        if (screen != null) {
            screen.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    screen.finish();
                }
            });
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_render;
    }

    @Override
    protected void initViews() {
        pictureView = findViewById(R.id.iv_picture);
        ((SurfaceView) findViewById(R.id.sv_render)).getHolder().addCallback(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int channelId = getIntent().getIntExtra(EXTRA_CHANNEL_ID, -1);
        channel = CastManager.getMgr().getChannelById(channelId);
        // Put first and checked after, so that a channel freed meanwhile still closes its screen.
        screens.put(channelId, this);
        if (channel == null || channel.getState() == MediaChannel.MCState.MC_DEAD) {
            finish();
            return;
        }
        loadPicture();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        screens.remove(getIntent().getIntExtra(EXTRA_CHANNEL_ID, -1), this);
    }

    @Override
    public void onBackPressed() {
        CastManager.getMgr().updateChannelFlag(channel.getChannelId(), 0x2);
        channel.setProp(PROP_CLOSED, true);
        CastManager.getMgr().kickout(channel);
        super.onBackPressed();
    }

    private void loadPicture() {
        Object picture = channel.getProp(PROP_PICTURE);
        if (picture != null) {
            RequestOptions options = new RequestOptions()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
            Glide.with(this)
                    .load(picture)
                    .apply(options)
                    .into(pictureView);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        channel.setSurfaceHolder(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        channel.setSurfaceHolder(null);
    }
}
