/*
 * Long-running service that starts casting. On create it listens for WiFi and connectivity
 * changes, picks a device name, binds CastManager to its context and prepares Airplay and then
 * DLNA on a worker thread. It also loads the screen count, posts RefreshPinEvent, starts the
 * status query worker and runs a timer that checks every six seconds whether the device may still
 * be used. While it may not, a PastDueEvent is posted from the main thread. Orientation changes
 * update CastManager's screen count.
 */
package com.ixtavik.bj60Box.core;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.ixtavik.bj60Box.base.DeviceName;
import com.ixtavik.bj60Box.base.QueryStatusService;
import com.ixtavik.bj60Box.event.PastDueEvent;
import com.ixtavik.bj60Box.event.RefreshPinEvent;
import com.ixtavik.bj60Box.log.DLog;
import com.ixtavik.bj60Box.receiver.EthernetChangeReceiver;
import com.ixtavik.bj60Box.receiver.WiFiBroadcastReceiver;
import com.ixtavik.bj60Box.util.SharedPreferenceHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class ScreenRenderService extends Service {

    private static final String TAG = ScreenRenderService.class.getSimpleName();

    private WiFiBroadcastReceiver receiver;
    private EthernetChangeReceiver eReceiver;
    private HandlerThread handlerThread;
    private QueryStatusService queryStatusService;
    private Timer timer;
    /**
     * Created with the service on the main thread, so the timer's messages are handled on the main
     * thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CastManager.MSG_VIP_CAN_USE){
                // device is past due, let the UI show a notice
                EventBus.getDefault().post(new PastDueEvent(false));
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new WiFiBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        this.registerReceiver(receiver, intentFilter);
        eReceiver = new EthernetChangeReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(eReceiver, filter);

        // Uses the stored device name when there is one and otherwise falls back to a numbered
        // name; for example, number 3 gives "ROOM3".
        DeviceName deviceClass = new DeviceName(getApplicationContext());
        int deviceNumber = deviceClass.getNumber();
        String deviceName ;
        if (deviceClass.getDeviceName() != null) {
            deviceName = deviceClass.getDeviceName();
        } else {
            deviceName = "ROOM" + deviceNumber;
        }
        // Must run before the worker thread and initScreen_count, both of which read CastManager's
        // context.
        CastManager.getMgr().initManager(this);

        // Keeps license requests and module init off the main thread; DLNA is prepared only after
        // the Airplay call returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CastManager.getMgr().prepareAirplayModule(deviceName,0);
                CastManager.getMgr().prepareDlnaMediaRender(deviceName,0);
            }
        }).start();
        CastManager.getMgr().initScreen_count();

        EventBus.getDefault().post(new RefreshPinEvent());

        handlerThread = new HandlerThread("ScreenRenderService");
        handlerThread.start();
        if (queryStatusService == null) {
            queryStatusService = new QueryStatusService(this);
            queryStatusService.start();
        }


            // First check after 1 s, then every 6 s; a PastDueEvent is posted on each check for as
            // long as the usage flag stays false.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    boolean canUse = SharedPreferenceHelper.getInstance().isCanUse(getApplicationContext());
                    if (!canUse){
                        Message message = new Message();
                        message.what = CastManager.MSG_VIP_CAN_USE;
                        mHandler.sendMessage(message);
                    }
                }
            }, 1000, 6000);


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DLog.i(TAG, "ScreenRenderService onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed, and each start
        // republishes the pin.
        EventBus.getDefault().post(new RefreshPinEvent());
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        DLog.i(TAG, "ScreenRenderService onDestroy");
        super.onDestroy();
        unregisterReceiver(receiver);
        unregisterReceiver(eReceiver);

        // quit stops the looper and join waits for the thread to end before the reference is
        // cleared.
        if (handlerThread != null) {
            handlerThread.quit();
            try {
                handlerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handlerThread = null;
        }

        // The status worker is interrupted and then joined, so onDestroy waits for it to return.
        if (queryStatusService != null) {
            queryStatusService.interrupt();
            try {
                queryStatusService.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Portrait allows no extra active channels, while landscape reloads the count from
     * preferences.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation== Configuration.ORIENTATION_PORTRAIT){
            CastManager.getMgr().setScreen_count(0);
        }else{
            CastManager.getMgr().initScreen_count();
        }
    }

}
