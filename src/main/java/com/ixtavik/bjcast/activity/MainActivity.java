/*
 * Main screen of a cast receiver. It shows a wallpaper, the device name and a QR code that points
 * at the device's local HTTP service. onCreate registers on EventBus, starts the socket server,
 * the HTTP service and the cast SDK with this activity as listener. onResume rescales the layout,
 * detects an eth0 or wlan0 address, starts PIN mode and redraws the QR code, which depends on the
 * address checkNet found just before it. SDK callbacks and EventBus events keep the network
 * banner, wallpaper, device name, orientation and a license popup current; that popup polls
 * CastManager until the license is verified.
 */
package com.ixtavik.bjcast.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavik.bj60Box.activity.BaseActivity;
import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.core.SocketServ;
import com.ixtavik.bj60Box.event.LicenseFailEvent;
import com.ixtavik.bj60Box.event.PastDueEvent;
import com.ixtavik.bj60Box.event.ToastEvent;
import com.ixtavik.bj60Box.event.VerifyLicenseSucessEvent;
import com.ixtavik.bj60Box.log.DLog;
import com.ixtavik.bj60Box.pay.BillingManager;
import com.ixtavik.bj60Box.util.DataUtil;
import com.ixtavik.bj60Box.util.QRCodeUtil;
import com.ixtavik.bj60Box.util.SharedPreferenceHelper;
import com.ixtavik.bj60Box.util.UtilTool;
import com.ixtavik.bj60Box.util.ViewHelper;
import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.event.DisplayEvent;
import com.ixtavik.bjcast.event.PortraitEvent;
import com.ixtavik.bjcast.http.HTTPService;
import com.ixtavik.bjcast.utils.DialogUtil;
import com.ixtavik.bjcast.view.listitem.model.ContainerTable;
import com.ixtavik.bjcastsdk.BJCastListener;
import com.ixtavik.bjcastsdk.BJCastParams;
import com.ixtavik.bjcastsdk.BJCastSdk;
import com.ixtavik.cbox.util.Log;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives the cast SDK's callbacks as its BJCastListener; bjSdk, bjParams and isPortrait are
 * inherited from BaseActivity.
 */
public class MainActivity extends BaseActivity implements BJCastListener {
    public static final int OVERLAY_PERMISSION_REQ_CODE = 123;
    public static boolean showName = false;
    private static final String TAG = MainActivity.class.getSimpleName();
    private static final int REQUEST_PERMISSION_CODE = 1;
    /**
     * Both storage permissions are requested together under REQUEST_PERMISSION_CODE, though only
     * the write permission is checked before asking.
     */
    private static final String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    protected ImageView backImage;
    protected TextView deviceName;
    protected ImageView qrcodeImage;
    protected LinearLayout llnetDisable;
    private ImageView iv_setting;
    /**
     * Read from bjParams on every resume. A value of 1 with PIN enabled triggers a PIN refresh,
     * and any nonzero value makes setQrcodeImage draw the code even without a device code.
     */
    protected int mode;
    /**
     * checkNet clears this and ethernetConnected on each call and sets at most one of them.
     */
    protected boolean wifiConnected;
    protected boolean ethernetConnected;
    protected String ipAddress;
    /**
     * When true, a Wi-Fi address alone does not start or re-register the socket server in
     * onEthernetChange; only a wired address does.
     */
    protected boolean isAP;
    protected SocketServ socketServ;
    protected ViewHelper viewHelper = bjSdk.getViewHelper();
    /**
     * When non-null, onDestroy removes this view through windowManager, so both must be set
     * together.
     */
    private RelativeLayout relativeLayout = null;
    private WindowManager.LayoutParams params;
    private WindowManager windowManager;

    private BillingManager mBillingManager;
    private TextView tv_errorinfo;
    private LinearLayout ll_title;
    private RelativeLayout rl_panel;
    private RelativeLayout rl_setting;
    /**
     * Created once by showPopup and reused after that. tv_errorinfo lives inside its view, so
     * handlers check mPop before touching tv_errorinfo.
     */
    private PopupWindow mPop;
    boolean hasshowDialog = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The socket server is created before onResume runs, because startCastPinMode and
        // onEthernetChange use it without a null check.
        socketServ = new SocketServ(this);
        startService(new Intent(this, HTTPService.class));
        bjSdk.setListener(this);

        bjSdk.startService(this);
        //init sdk info
        BJCastParams.getInstance().setScreenCount(this, 4);
        //first run app...
        setFirstRun();
        // Runs last, so the storage permission prompt appears only after the services and SDK have
        // been started.
        requestMyPermissions();
    }


    @Override
    protected int layoutId() {
        return R.layout.main_activity_2;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so the sizes follow the current display metrics, including after a
        // rotation.
        initLayout();
        View decorView = getWindow().getDecorView();
        // The system clears this flag when the activity loses focus, so it is reapplied on every
        // resume.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        mode = bjParams.getCastMode(this);
        setBackImage(bjParams.getWallPagerUrl(this));
        // Must come before setQrcodeImage, which builds its URL from the ipAddress set here.
        checkNet();
        setModeForLang();
        startCastPinMode();

        findViewById(R.id.big_image).requestFocus();
        // When showName is set, the device name is refreshed from the stored parameters on resume.
        if(MainActivity.showName){
            deviceName.setText(bjParams.getDeviceName(this));
        }

        if (!CastManager.getMgr().isVerifyLicense) {
            // The popup is opened 500 ms later from a Timer thread and posted back through
            // runOnUiThread, because views may only be touched on the UI thread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPopup();
                        }
                    });
                }
            }, 500);
        }

        boolean qrcodeEnable = bjParams.getQRcodeEnable(this);
        if (qrcodeEnable){
            qrcodeImage.setVisibility(View.VISIBLE);
        }else {
            qrcodeImage.setVisibility(View.GONE);
        }
        // Runs even when the QR image is hidden, so the bitmap is ready if the setting is turned
        // on again.
        setQrcodeImage();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloads the background so the bundled fallback is scaled to the new screen width.
        setBackImage(bjParams.getWallPagerUrl(this));
    }

    /**
     * Scales fixed sizes from a 1920-wide landscape or 1080-wide portrait design. On a 1280x720
     * screen, size = 1280/1920 ≈ 0.667, so title padding is 13 px, the QR code is 200x200 px and
     * its top margin 200 px. The casts assume each view's parent layout type and throw
     * ClassCastException if the XML changes.
     */
    private void initLayout() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float size;
        //Get horizontal and vertical
        if (dm.widthPixels > dm.heightPixels) {
            size = dm.widthPixels / 1920f;
        } else {
            size = dm.widthPixels / 1080f;
        }
        //Padding of the title, scaled by the proportion
        ll_title.setPadding(0, (int) (20 * size), 0, (int) (20 * size));

        //Adjust the width and height of the control according to the proportion
        RelativeLayout.LayoutParams rl_panellp = (RelativeLayout.LayoutParams) rl_panel.getLayoutParams();
        rl_panellp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rl_panel.setLayoutParams(rl_panellp);
        rl_panel.setPadding((int) (50 * size), (int) (40 * size), (int) (30 * size), (int) (30 * size));

        LinearLayout.LayoutParams deviceNameLp = (LinearLayout.LayoutParams) deviceName.getLayoutParams();
        deviceNameLp.setMargins((int) (90 * size), (int) (30 * size), 0, 0);
        deviceName.setLayoutParams(deviceNameLp);

        LinearLayout.LayoutParams qrcodeImagelp = (LinearLayout.LayoutParams) qrcodeImage.getLayoutParams();
        qrcodeImagelp.width = (int) (300 * size);
        qrcodeImagelp.height = (int) (300 * size);
        qrcodeImagelp.setMargins((int) (90 * size), (int) (300 * size), 0, 0);
        qrcodeImage.setLayoutParams(qrcodeImagelp);
        qrcodeImage.setPadding((int) (5 * size), (int) (5 * size), (int) (5 * size), (int) (5 * size));

        RelativeLayout.LayoutParams iv_settinglp = (RelativeLayout.LayoutParams) iv_setting.getLayoutParams();
        iv_settinglp.width = (int) (80 * size);
        iv_settinglp.height = (int) (80 * size);
        iv_settinglp.setMargins((int) (50 * size), 0, 0, (int) (30 * size));
        iv_setting.setLayoutParams(iv_settinglp);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops the PIN mode that startCastPinMode began on resume.
        socketServ.cancelCastPinMode();


        if (relativeLayout != null) {
            windowManager.removeView(relativeLayout);
            // The overlay flag is reset only when an overlay view was actually attached.
            hasshowDialog = false;
        }

        if (mPop != null) {
            mPop.dismiss();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVerifyLicenseSucessEvent(VerifyLicenseSucessEvent event) {

        if (mPop != null) {
            tv_errorinfo.setText(getResources().getString(R.string.verify_license_success));
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPop.dismiss();
                        }
                    });
                }
            }, 1000);

        }
    }

    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing, so the receiver and its services
        // stay alive.
        moveTaskToBack(true);
    }

    /**
     * Time of the last back press. Starting at 0 means the first press always shows the toast
     * rather than exiting.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DLog.d(TAG, "keycode: " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                settings(null);
                break;
            case KeyEvent.KEYCODE_BACK:

                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime < 2000) {
                    System.exit(0);
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.backTwice), Toast.LENGTH_SHORT).show();
                    firstTime = System.currentTimeMillis();
                }

                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void initViews() {
        backImage = findViewById(R.id.big_image);
        iv_setting = findViewById(R.id.iv_setting);
        rl_setting = findViewById(R.id.rl_setting);
        ll_title = findViewById(R.id.ll_title);
        llnetDisable = findViewById(R.id.ll_network_disable);
        deviceName = findViewById(R.id.tv_device);
        qrcodeImage = findViewById(R.id.iv_qr_code);
        rl_panel = findViewById(R.id.rl_panel);
        iv_setting.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ViewCompat.animate(v).scaleX(1.3f).scaleY(1.3f).translationZ(1).start();
                } else {
                    ViewCompat.animate(v).scaleX(1).scaleY(1).translationZ(1).start();
                }
            }
        });
    }


    /**
     * The View parameter suits an XML click handler; onKeyDown calls it with null. The extra tells
     * SettingsActivity which container table to show.
     */
    public void settings(View v) {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra("arg_table_key", ContainerTable.Settings);
        startActivity(intent);
    }

    protected void checkNet() {
        // Both flags are cleared first so a previous network's state does not linger.
        wifiConnected = false;
        ethernetConnected = false;
        try {
            // eth0 takes precedence, and wlan0 is only checked when eth0 has no IPv4 address. On a
            // SocketException, or when neither interface has an address, ipAddress is null and
            // neither flag is set.
            NetworkInterface networkInterface = NetworkInterface.getByName("eth0");
            String ip = DataUtil.getIP4NetworkInterface(networkInterface);
            if (!TextUtils.isEmpty(ip)) {
                ipAddress = ip;
                ethernetConnected = true;
                return;
            }
            networkInterface = NetworkInterface.getByName("wlan0");
            ip = DataUtil.getIP4NetworkInterface(networkInterface);
            if (!TextUtils.isEmpty(ip)) {
                ipAddress = ip;
                wifiConnected = true;
                return;
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        ipAddress = null;
    }

    protected void setBackImage(String wallPager) {
        // The bundled background is decoded once per call and downscaled to the screen width,
        // keeping its aspect ratio. A 3840x2160 image on a 1920-wide screen becomes 1920x1080;
        // narrower images stay as they are.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.background, null);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        if (bm.getWidth() > screenWidth) {
            bm = Bitmap.createScaledBitmap(bm, screenWidth, (bm.getHeight() * screenWidth / bm.getWidth()), true);
        }
        // The asset configuration value is the default source, used when no wallpaper URL is
        // given.
        String backgroundImage = UtilTool.getAssetsValue(BJCastSdk.getInstance().getContext(), "conf.ui.backgroundImage");
        if (!TextUtils.isEmpty(wallPager)) {
            backgroundImage = wallPager;
        }
        // A wallpaper URL takes the asset URL's place. The bundled background is both the
        // placeholder and the error image, so an empty or failing URL still shows it. Caching is
        // skipped so a changed image is loaded fresh on each call.
        RequestOptions options = new RequestOptions()

                .placeholder(new BitmapDrawable(bm))
                .error(new BitmapDrawable(bm))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        Glide.with(this)
                .load(backgroundImage)
                .apply(options)
                .into(backImage);
    }


    /**
     * Delegates first-run bookkeeping to SharedPreferenceHelper and uses no result.
     */
    public void setFirstRun() {

       SharedPreferenceHelper mSPreferenceHelper = SharedPreferenceHelper.getInstance();
       mSPreferenceHelper.isFirstRun(this);

    }


    /**
     * Only logs the default locale's language code.
     */
    protected void setModeForLang() {
        DLog.d(TAG, "Lang: " + Locale.getDefault().getLanguage());
    }


    /**
     * Asks the SDK for a new PIN, then logs the PIN now held in the params.
     */
    protected void refreshPin() {
        bjSdk.refreshPin();
        DLog.i(TAG, "refreshPin: pincode:" + bjParams.getPinCode());
    }


    /**
     * Builds the popup once, sized with the same 1920/1080 scale factor as initLayout, and shows
     * it again on later calls. It is neither focusable nor closed by outside touches, so the
     * remote cannot dismiss it. It is not shown while the activity is finishing, since a window
     * cannot attach to a finishing activity.
     */
    private void showPopup() {
        if (mPop == null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float size;
            //Get horizontal and vertical
            if (dm.widthPixels > dm.heightPixels) {
                size = dm.widthPixels / 1920f;
            } else {
                size = dm.widthPixels / 1080f;
            }


            View view = getLayoutInflater().inflate(R.layout.layout_pop, null);
            tv_errorinfo = view.findViewById(R.id.tv_errorinfo);
            TextView popu_tv_title = view.findViewById(R.id.popu_tv_title);
            ProgressBar popu_pb_loading = view.findViewById(R.id.popu_pb_loading);

            LinearLayout.LayoutParams popu_tv_titlelp = (LinearLayout.LayoutParams) popu_tv_title.getLayoutParams();
            popu_tv_titlelp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            popu_tv_titlelp.height = (int) (80 * size);
            popu_tv_title.setLayoutParams(popu_tv_titlelp);
            // setTextSize takes sp and the value is truncated to an int: at a scale of 0.667 the
            // title becomes 13 sp and the error text 6 sp.
            popu_tv_title.setTextSize((int) (20 * size));

            LinearLayout.LayoutParams popu_pb_loadinglp = (LinearLayout.LayoutParams) popu_pb_loading.getLayoutParams();
            popu_pb_loadinglp.width = (int) (130 * size);
            popu_pb_loadinglp.height = (int) (130 * size);
            popu_pb_loadinglp.setMargins(0, (int) (10 * size), 0, 0);
            popu_pb_loading.setLayoutParams(popu_pb_loadinglp);


            tv_errorinfo.setTextSize((int) (10 * size));
            mPop = new PopupWindow(view, (int) (500 * size), (int) (400 * size));
            mPop.setOutsideTouchable(false);
            mPop.setFocusable(false);

            if (!MainActivity.this.isFinishing()) {
                mPop.showAtLocation(backImage, Gravity.CENTER, 0, 0);
            }

        } else {
            if (!MainActivity.this.isFinishing()) {
                mPop.showAtLocation(backImage, Gravity.CENTER, 0, 0);
            }
        }
        Timer timer = new Timer();

        // Polls every 500 ms on the Timer thread. Once the license is verified, it runs the
        // success handler on the UI thread and cancels this task, so the popup closes even if no
        // event was posted.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (CastManager.getMgr().isVerifyLicense) {
                            MainActivity.this.onVerifyLicenseSucessEvent(new VerifyLicenseSucessEvent());
                            cancel();
                        }
                    }
                });
            }
        }, 500, 500);
    }


    protected void setQrcodeImage() {
        if (mode != 0 || !TextUtils.isEmpty(bjParams.getDeviceCode())) {
            int size = (int) getResources().getDimension(R.dimen.qrcode_size);
            String url = "http://" + ipAddress + ":" + HTTPService.PORT;
            Bitmap bitmap = QRCodeUtil.createQRCodeBitmap(url, size, size);
            if (ipAddress != null) {
                DLog.i(TAG, "qrcode: " + url);
                qrcodeImage.setBackground(null);
                qrcodeImage.setImageBitmap(bitmap);
            } else {

                Drawable drawable = new BitmapDrawable(bitmap);
                qrcodeImage.setBackground(drawable);
                qrcodeImage.setImageResource(R.drawable.no_network);
                DLog.i(TAG, "qrcode: " + url);
            }
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToastEvent(ToastEvent event) {
        if (!event.info.isEmpty()) {
            if (mPop != null) {
                tv_errorinfo.setText(event.info);
            }
        }
    }


    protected void startCastPinMode() {
        // A PIN refresh happens only in mode 1 with PIN enabled, but the socket server's PIN mode
        // is started in every case.
        if (mode == 1 && bjParams.isEnablePin()) {
            refreshPin();
        }
        socketServ.startCastPinMode();

    }


    // event for bjSdk
    @Override
    public void onCreateChannelFailed(String reason) {
        DLog.d(TAG, "onCreateChannelFailed");
        Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWifiConnectError() {
        DLog.d(TAG, "onWifiConnectError");
        Toast.makeText(this, R.string.failed_messages, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called when the network changes. It re-detects the address and redraws the QR code. With a
     * wired address, or Wi-Fi while not in AP mode, it starts the socket server if it is stopped,
     * or re-registers it otherwise.
     */
    @Override
    public void onEthernetChange() {
        DLog.d(TAG, "onEthernetChange");
        checkNet();
        setQrcodeImage();
        if (ethernetConnected || (!isAP && wifiConnected)) {
            if (!socketServ.isStarted()) {
                socketServ.startCastPinMode();
            } else {
                socketServ.toRegistToWs();
            }
        }
    }

    @Override
    public void onRefreshPin() {
        DLog.d(TAG, "onRefreshPin");
    }

    @Override
    public void onRefreshDeviceCode() {
        DLog.d(TAG, "onRefreshDeviceCodeEvent");
    }

    @Override
    public void onRename() {
        DLog.d(TAG, "onRenameEvent");
    }

    @Override
    public void onWebSocketDisCon() {
        DLog.d(TAG, "onWebSocketDisconEvent");
        // The disconnected banner stays visible until onWebSocketOnCon hides it.
        llnetDisable.setVisibility(View.VISIBLE);
    }

    @Override
    public void onWebSocketOnCon() {
        DLog.d(TAG, "WebSocketOnconEvent");
        llnetDisable.setVisibility(View.GONE);
    }

    @Override
    public void onReStart() {
        DLog.d(TAG, "onReStartEvent");

        // Only cancels PIN mode; it starts again when startCastPinMode runs on the next resume.
        socketServ.cancelCastPinMode();
    }

    @Override
    public void onWallPagerChange(String wallPagerUrl) {
        DLog.d(TAG, "onWallPagerChange");
        setBackImage(wallPagerUrl);
    }

    @Override
    public void onActiveState(String expireDate, int activeState, int remainDate) {
        DLog.d(TAG, "onActiveState " + expireDate + ", " + activeState + ", " + remainDate);

        if (activeState == -1 || activeState == -2) {
            String.format(getString(R.string.remain_date), 0);
        } else if (activeState == 1 && remainDate < 15) {
            String.format(getString(R.string.remain_date), remainDate);
        } else if (activeState == 0) {
            getString(R.string.test_tip);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPastDueEvent(PastDueEvent event) {
        initPastDue(event.probation);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLicenseFailEvent(LicenseFailEvent event) {
        String info = "";
        if (event.type == 0) {
            info += "Bjcast license fail ";
        } else if (event.type == 1) {
            info += "Dlna license fail ";
        } else if (event.type == 2) {
            info += "Airplay license fail ";
        } else if (event.type == 3) {
            info += "ChromeCast license fail ";
        }
        info += "code = " + event.code;
        Toast.makeText(this, info, Toast.LENGTH_LONG).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("SourceLockedOrientationActivity")
    public void onPortraitEvent(PortraitEvent event) {
        if (isPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isPortrait = false;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isPortrait = true;
        }
    }

    /**
     * When the probation period ends, probation is stopped in preferences before the purchase
     * dialog opens. An expired membership opens the same dialog with a different message.
     */
    public void initPastDue(boolean isProbation) {
        if (isProbation) {
            SharedPreferenceHelper.getInstance().StopProbation(this);
            DialogUtil.getInstance().showPurchaseMembershipDialog(this, getResources().getString(R.string.Purchase_membership_title),
                    getResources().getString(R.string.Probation_end_to_buy_message));
        } else {
            DialogUtil.getInstance().showPurchaseMembershipDialog(this, getResources().getString(R.string.Purchase_membership_title),
                    getResources().getString(R.string.Member_end_to_buy_message));
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisplayEvent(DisplayEvent event) {
        Log.d(TAG, "onDisplayEvent: " + event.isShow());
        if (event.isShow()) {
            deviceName.setText(bjParams.getDeviceName(this));
        } else {
            deviceName.setText(null);
        }
    }

    private void requestMyPermissions(){
        // The check runs only above API 21, that is on API 22 and later.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            //检测权限
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //申请权限
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                Log.i("MainActivity","The permission to apply is：" + permissions[i] + ",Application result：" + grantResults[i]);
            }
        }
    }

}
