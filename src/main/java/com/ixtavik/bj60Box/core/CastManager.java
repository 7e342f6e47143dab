/*
 * Keeps the app's single cast-session state: it sets up the Airplay and DLNA receiver modules,
 * tracks open media channels and decides whether another cast may start. Both prepare paths first
 * choose a license key, reusing a stored key or applying for a new one, and then call the module's
 * init. On a -106 result they retry once with a freshly applied key. Channels are tracked in two
 * ways: by numeric id in channelCtxMap, which holds a bit mask per channel, and by client IP in
 * map, which also keys the fullScreen status table. initManager must supply a Context before the
 * prepare methods, isChannelAvailable or initScreen_count run.
 */
package com.ixtavik.bj60Box.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;

import com.ixtavik.bj60Box.airplay.imp.AirplayAudioChannel;
import com.ixtavik.bj60Box.airplay.imp.AirplayMirrorChannel;
import com.ixtavik.bj60Box.airplay.imp.AirplayModuleImp;
import com.ixtavik.bj60Box.airplay.imp.AirplayPicViewChannel;
import com.ixtavik.bj60Box.airplay.imp.AirplayUrlPlayChannel;
import com.ixtavik.bj60Box.base.MediaChannelCtx;
import com.ixtavik.bj60Box.dlna.DlnaModuleImp;
import com.ixtavik.bj60Box.event.DlnaVideoChannelEvent;
import com.ixtavik.bj60Box.event.RefreshPinEvent;
import com.ixtavik.bj60Box.event.RenameEvent;
import com.ixtavik.bj60Box.event.ToastEvent;
import com.ixtavik.bj60Box.event.VerifyLicenseSucessEvent;
import com.ixtavik.bj60Box.log.DLog;
import com.ixtavik.bj60Box.util.DataUtil;
import com.ixtavik.bj60Box.util.SharedPreferenceHelper;
import com.ixtavik.bj60Box.util.UtilTool;
import com.ixtavik.bjcastsdk.BJCastParams;
import com.ixtavik.cbox.module.AirplayModule;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.UserInfo;
import com.ixtavik.cbox.util.Log;
import com.ixtavik.dlna.mediarender.DlnaMediaRenderModule;
import com.ixtavik.licensev3.apply.ApplyLicenseRetInfo;
import com.ixtavik.licensev3.apply.BJLicenseMoudle;
import com.ixtavik.licenseverify.BJLicenseVerifyMoudle;
import com.ixtavik.licenseverify.LicenseVerifyInfo;
import com.blankj.utilcode.util.LogUtils;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CastManager  {

    private static final String TAG = CastManager.class.getSimpleName();

    protected Context context;
    /**
     * Each flag is cleared on its module's first -106 init result, so that module re-applies for a
     * license at most once; nothing in this class sets it back to true.
     */
    private boolean DLNApass = true;
    private boolean AirPlaypass = true;
    private boolean BJCastpass = true;
    /**
     * Upper bound for active channels in landscape, compared in isChannelAvailable;
     * initScreen_count sets it to 0, 1 or 3, and a portrait configuration change sets it to 0.
     */
    private int screen_count = 0;
    private String pincode = "";
    private boolean isEnablePin = false;
    /**
     * Set true when either module's init returns 0, and set false just before a -106 retry.
     */
    public boolean isVerifyLicense = false;
    private String AirPlayUserCode;
    private String DLNAUserCode;
    /**
     * When false, both prepare paths skip licensing, pass an empty key and send no secretkey
     * property.
     */
    private boolean IsNeedLicense;


    private AirplayModule airplayModule = null;



    private DlnaMediaRenderModule dlnaMediaRenderModule = null;
    /**
     * Client IP to channel, filled by putChannel and DLNA video events and emptied one entry at a
     * time by close.
     */
    private ConcurrentMap< String, MediaChannel >  map = new ConcurrentHashMap<String,MediaChannel>();
    private boolean isClickable = true;
    /**
     * Keyed by the IP that map holds for a channel, so putFullScreen has no effect for a channel
     * not yet in map.
     */
    private ConcurrentMap<String, Integer> fullScreen = new ConcurrentHashMap<String, Integer>();

    public AirplayModule getAirplayModule() {
        return airplayModule;
    }

    public DlnaMediaRenderModule getDlnaMediaRenderModule() {
        return dlnaMediaRenderModule;
    }

    /**
     * Does nothing until prepareDlnaMediaRender has created the module.
     */
    public void CloseDlnaMediaRender(){
        if (dlnaMediaRenderModule!=null) {
            Log.i(TAG, "CloseDlnaMediaRender");
            dlnaMediaRenderModule.fini();
        }
    }

    /**
     * Channel id to its context, which holds the flag mask that updateChannelFlag and
     * isChannelAvailable read.
     */
    private ConcurrentMap<Integer, MediaChannelCtx> channelCtxMap = new ConcurrentHashMap<Integer, MediaChannelCtx>();

    public MediaChannelCtx getChannelCtxById(int channelId) {
        if (channelCtxMap.containsKey(channelId))
            return channelCtxMap.get(channelId);
        return null;
    }
    /**
     * Returns null for an id that was never registered or has been unregistered.
     */
    public MediaChannel getChannelById(int channelId) {
        if (channelCtxMap.containsKey(channelId))
            return channelCtxMap.get(channelId).getChannel();
        return null;
    }

    /**
     * Each constant takes the next seed value, so the ids run from 0 to 5 and MSG_VIP_CAN_USE is
     * 5; adding a line in the middle renumbers every constant after it.
     */
    private static int MSG_NO_SEED = 0;
    public static final int MSG_START_MIRROR_DISPLAY = MSG_NO_SEED++;
    public static final int MSG_SURFACE_READY = MSG_NO_SEED++;
    public static final int MSG_SURFACE_DESTROYED = MSG_NO_SEED++;
    public static final int MSG_UI_SURFACE_CREATED = MSG_NO_SEED++;
    public static final int MSG_UI_SURFACE_DESTROYED = MSG_NO_SEED++;

    public static final int MSG_VIP_CAN_USE = MSG_NO_SEED++;

    /**
     * Static, so ids count up from 0 across all instances and are never handed out twice.
     */
    static private int idSeed = 0;
    private int generateChannelID() {
        return idSeed++;
    }
    /**
     * A channel whose id is -1 gets a fresh id. A channel that already has an id keeps it and
     * replaces any context stored under that id.
     */
    public void registerChannel(MediaChannel channel) {
        if (channel.getChannelId() == -1) {
            int id = generateChannelID();
            channel.setChannelId(id);
        }
        MediaChannelCtx ctx = new MediaChannelCtx(channel);
        channelCtxMap.put(channel.getChannelId(), ctx);
        Log.d(TAG,"registerChannel id = " + channel.getChannelId());
    }
    /**
     * ORs the flag into the channel's mask and unregisters the channel once bits 2 and 8 are both
     * set. For example, mask 2 with flag 8 gives 10, so the channel is removed, while mask 2 with
     * flag 1 gives 3 and the channel stays. Unknown ids are ignored. Locking the map makes
     * concurrent updates to one mask happen one after another.
     */
    public void updateChannelFlag(int channelId,int flag) {
        Log.d(TAG,"updateChannelFlag id = " + channelId + " flag=" + flag);
        synchronized (channelCtxMap) {
            if (channelCtxMap.containsKey(channelId)) {
                MediaChannelCtx ctx = channelCtxMap.get(channelId);
                if (ctx != null) {
                    int mask = ctx.getChannelMask();
                    int newMask = mask | flag;
                    ctx.setChannelMask(newMask);

                    Log.d(TAG,"updateChannelFlag id = " + channelId + " newMask=" + newMask);
                    if ((newMask & 0xa) == 10)
                        unregisterChannel(ctx.getChannel());
                }
            }
        }
    }
    public void unregisterChannel(MediaChannel channel) {
        Log.d(TAG,"unregisterChannel id = " + channel.getChannelId());
        channelCtxMap.remove(channel.getChannelId());
    }


    private static CastManager instance = null;

    /**
     * Creates the instance on first use; the constructor registers it with EventBus, so the first
     * call also subscribes the manager to events.
     */
    public static CastManager getMgr() {
        if (instance == null) {
            instance = new CastManager();
        }
        return instance;
    }

    public void initManager(Context context) {
        this.context = context;
    }

    /**
     * Counts channels whose mask lacks bit 2. With no channels at all it returns true. In
     * landscape the count may reach screen_count: with screen_count 1, one such channel still
     * gives true and two give false. In portrait it returns true only when the count is 0.
     */
    public boolean isChannelAvailable() {
        if (channelCtxMap.isEmpty()) return true;
        int channelAva = 0;
        Set<Integer> keys = channelCtxMap.keySet();
        for (int k : keys) {
            MediaChannelCtx ctx = channelCtxMap.get(k);
            if ((ctx.getChannelMask() & 2)==0)
                channelAva ++;
        }
        final Configuration mConfiguration = context.getResources().getConfiguration();

        if (mConfiguration.orientation==Configuration.ORIENTATION_LANDSCAPE)
            return channelAva<=screen_count;
        else // portrait mode
            return channelAva<=0;
    }

    /**
     * Builds the renderer properties, adding the key only when licensing is on, and runs init. A
     * result of 0 marks the license as verified and posts the success events.
     */
    protected void
    prepareDlnaMediaRender(Context context, String deviceName,String key) {
        dlnaMediaRenderModule = DlnaMediaRenderModule.getInstance();
        dlnaMediaRenderModule.setImp(new DlnaModuleImp());

        Properties prop = new Properties();
        prop.put("name", deviceName);
        prop.put("uuid", UtilTool.getInstance().get32UUID(context));
        prop.put("manufacturer", "Example Networks Co.,Ltd");
        prop.put("manufacturerurl", "https://www.vendor.example/");
        prop.put("modeldescription", "Example Media Renderer Device");
        prop.put("model_name", "Example MediaRenderer Device");
        prop.put("model_url", "https://www.vendor.example/");
        if (IsNeedLicense) {
            prop.put("secretkey", key);
        }
        prop.put("enable_cast_whitelist", "1");
        int code = dlnaMediaRenderModule.init(context, prop);
        Log.i("dlna_code","prepareDlnaMediaRender: "+code);
        if (code == 0) {
            BJCastParams.getInstance().setLicenseStatus(context,"授权成功");
            DLog.d(TAG, "dlnaMediaRenderModule init success");
            EventBus.getDefault().post(new ToastEvent(""));
            isVerifyLicense = true;
            EventBus.getDefault().post(new VerifyLicenseSucessEvent());

        } else {
            DLog.d(TAG, "dlnaMediaRenderModule init failed" + code);
            EventBus.getDefault().post(new ToastEvent("Dlna 初始化失败，错误码：" + code));
            // On -106, the first time only, this goes back through the public overload with code
            // -106, which forces a new license application before init runs again.
            if (code == -106&&DLNApass) {
                DLNApass = false;
                isVerifyLicense = false;
                prepareDlnaMediaRender(deviceName,code);
            }
        }
    }

    /**
     * Chooses the DLNA key: it applies for a new one when none is stored or when called with -106,
     * and otherwise reuses the stored key. It then hands the key to the init overload.
     */
    public void prepareDlnaMediaRender(String deviceName, int code) {
        String key = "";
        if (IsNeedLicense) {
            BJLicenseMoudle moudle = BJLicenseMoudle.getInstance();
            StringBuffer licenseKeyBufs = new StringBuffer();
            int errorCode = 0;
            // Passing -106 bypasses the stored key, so a key the module has just rejected is not
            // offered again.
            if (TextUtils.isEmpty(BJCastParams.getInstance().getDlnaKey(context)) || code == -106) {
                ApplyLicenseRetInfo info = moudle.applyLicense(DLNAUserCode, DataUtil.getMacAdds(), 0, "");
                if (info.getRetcode() == 0) {
                    key = info.getLicenseKey();
                    BJCastParams.getInstance().setDlnaKey(context, key);
                    Log.i(TAG, "initLicense errorCode :" + errorCode);
                    EventBus.getDefault().post(new ToastEvent(""));
                } else {
                    // When the application fails, a fixed key string is used, and the failure text
                    // is stored as the license status and shown as a toast.
                    key = "BJ_TEST_KEY";
                    BJCastParams.getInstance().setLicenseStatus(context,"Dlna License 申请失败，错误码：" + errorCode);
                    EventBus.getDefault().post(new ToastEvent("Dlna License 申请失败，错误码：" + errorCode));
                    Log.e(TAG, "initLicense limit node errorCode :" + errorCode + " : " + key);
                }
            } else {
                key = BJCastParams.getInstance().getDlnaKey(context);
            }
            DLog.d(TAG, "prepareBJLicenseMoudle");
        }
        prepareDlnaMediaRender(context, deviceName,key);
    }
    /**
     * Creates a new Airplay module on every call, sets its properties and runs init. A result of 0
     * marks the license as verified, and -106 retries once through the public overload.
     */
    protected void prepareAirplayModule(Context context, String deviceName,String key) {
        airplayModule = new AirplayModule();
        airplayModule.setImp( new AirplayModuleImp( ));
        Properties paras = new Properties();
        paras.setProperty("name", deviceName);
        paras.setProperty("framerate", Integer.toString(30));

        final Configuration mConfiguration = context.getResources().getConfiguration();
       // The resolution value is fixed by the orientation at init time; a later rotation does not
       // change it here.
       if (mConfiguration.orientation==Configuration.ORIENTATION_LANDSCAPE)
            paras.setProperty("resolution",Integer.toString(0));
        else
            paras.setProperty("resolution",Integer.toString(1000));

        paras.setProperty("rotation", "0");
        paras.setProperty("mdnsd_enable", "1");
        if (IsNeedLicense) {
            paras.setProperty("secretkey", key);
        }
        // App mode 1 makes the device discoverable and mode 0 hides it; any other mode leaves the
        // property unset.
        int modeInt = SharedPreferenceHelper.getInstance().getAPPMode(context);
        if (modeInt == 1) {
            paras.setProperty("enable_discoverable", "1");
        } else if (modeInt == 0) {
            paras.setProperty("enable_discoverable", "0");
        }
        paras.setProperty("force_republish", "1");
        paras.setProperty("disable_mbnaul", "1");
        paras.setProperty("enable_cast_whitelist", "1");
        // Three fixed consecutive ports, 65000 to 65002, so all three must be free on the device.
        paras.setProperty("airplay_port","65000");
        paras.setProperty("mirror_port","65001");
        paras.setProperty("airtunes_port","65002");
        int code = airplayModule.init(paras);
        if (code==0) {
            LogUtils.dTag(TAG,"airplayModule init success");
            EventBus.getDefault().post(new ToastEvent(""));
            isVerifyLicense = true;

        } else {
            LogUtils.eTag(TAG,"airplayModule init failed"+code);
            EventBus.getDefault().post(new ToastEvent("Airplay 初始化失败，错误码：" + code));
            // The first -106 result clears AirPlaypass and re-enters with -106, which forces a new
            // license application; any later -106 only shows the toast.
            if (code == -106&&AirPlaypass) {
                AirPlaypass = false;
                isVerifyLicense = false;
                prepareAirplayModule(deviceName,code);
            }
        }
    }

    /**
     * Chooses the Airplay key the same way as the DLNA overload, then runs init and reads the
     * license details for that same key.
     */
    public void prepareAirplayModule(String deviceName,int code) {
        String key = "";
        if (IsNeedLicense) {
            BJLicenseMoudle moudle = BJLicenseMoudle.getInstance();
            StringBuffer licenseKeyBufs = new StringBuffer();
            int errorCode = 0;
            if (TextUtils.isEmpty(BJCastParams.getInstance().getAirPlayKey(context)) || code == -106) {
                ApplyLicenseRetInfo info = moudle.applyLicense(AirPlayUserCode, DataUtil.getMacAdds(), 0, "");
                if (info.getRetcode() == 0) {
                    key = info.getLicenseKey();
                    BJCastParams.getInstance().setAirPlayKey(context, key);
                    Log.i(TAG, "initLicense errorCode :" + errorCode);
                    EventBus.getDefault().post(new ToastEvent(""));
                } else {
                    key = "BJ_TEST_KEY";
                    BJCastParams.getInstance().setLicenseStatus(context,"Airplay License 申请失败，错误码：" + errorCode);
                    EventBus.getDefault().post(new ToastEvent("Airplay License 申请失败，错误码：" + errorCode));
                    Log.e(TAG, "initLicense limit node errorCode :" + errorCode + " : " + key);
                }
            } else {
                key = BJCastParams.getInstance().getAirPlayKey(context);
            }
        }
        prepareAirplayModule(context, deviceName,key);
        // Runs after init, so the stored deadline and device id follow whichever key was just
        // used.
        prepareLicenseInfo(key);
    }

    /**
     * Copies the deadline and licensed device id from the verifier into BJCastParams; any
     * exception is printed and the stored values stay unchanged.
     */
    private void prepareLicenseInfo(String key) {
        Log.i(TAG, "prepareLicenseInfo");
        try {
            BJLicenseVerifyMoudle verifymoudle =  BJLicenseVerifyMoudle.getInstance();
            LicenseVerifyInfo licenseVerifyInfo = verifymoudle.getLicenseVerifyInfo(key);
            BJCastParams.getInstance().setDeadLine(context,licenseVerifyInfo.getDeadLine());
            BJCastParams.getInstance().setMacAddress(context,licenseVerifyInfo.getLicensedeviceId());
            Log.i(TAG, "prepareLicenseInfo: "+licenseVerifyInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on an EventBus background thread; a rename that arrives before the Airplay module
     * exists is dropped.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onRenameEvent(RenameEvent e) {
        Log.i("Rename", "onRenameEvent: name:" + e.getName());
        if(airplayModule!=null)
            airplayModule.rename(e.getName());
    }
    /**
     * Makes a new four-digit pin when pins are enabled and an empty one when they are not, then
     * pushes it to the Airplay module as its password.
     */
    public void refreshPin(){
        if(isEnablePin()){
            String pincode = "";
            SecureRandom r = new SecureRandom();
            for(int i=0;i<4;i++){
                // nextInt()%10 lies in -9..9 and negatives are flipped, so each digit is 0..9. For
                // example, -7, 3, 0, 9 gives "7309", and leading zeros are kept because the digits
                // are joined as text.
                int n = r.nextInt()%10;
                if(n<0){
                    n *= -1;
                }
                pincode += n;
            }
            setPincode(pincode);
        }else{
            setPincode("");
        }
        if(getMgr().getAirplayModule()!=null) {
            getMgr().getAirplayModule().setPassword(getMgr().getPincode());
        }else{
            // module may not be ready yet, retry once later
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(getMgr().getAirplayModule()!=null)
                        getMgr().getAirplayModule().setPassword(getMgr().getPincode());
                }
            },5000);
        }
    }
    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public boolean isEnablePin() {
        return isEnablePin;
    }

    /**
     * Acts only on a real change; the pin is refreshed before RefreshPinEvent is posted, so
     * listeners read the new value.
     */
    public void setEnablePin(boolean enablePin) {
        if(isEnablePin!=enablePin) {
            Log.i("CONF", "setEnablePin: " + enablePin);
            isEnablePin = enablePin;
            refreshPin();
            EventBus.getDefault().post(new RefreshPinEvent());
        }
    }

    /**
     * The four Airplay channel types are disconnected through the Airplay module; any other
     * channel is closed directly.
     */
    public void kickout(MediaChannel channel){
        if(channel instanceof AirplayMirrorChannel){
            getAirplayModule().kickOut(channel);
        }else  if(channel instanceof AirplayAudioChannel){
            getAirplayModule().kickOut(channel);
        }else if(channel instanceof AirplayPicViewChannel){
            getAirplayModule().kickOut(channel);
        }else if(channel instanceof AirplayUrlPlayChannel){
            getAirplayModule().kickOut(channel);
        }else{
            channel.close();
        }
    }

    public MediaChannel queryfromIP(String IP){
        return map.get(IP);
    }

    /**
     * Compares by identity and returns the last matching IP, or null when the channel is not in
     * map.
     */
    public String queryfromMediaChannel(MediaChannel channel){
        String ip = null;
            for (String IP:map.keySet()) {
            if (map.get(IP) == channel) {
                ip = IP;
            }
        }
        return ip;
    }

    /**
     * Channels without a client IP are not tracked by IP, so queries and full-screen status for
     * them find nothing.
     */
    public void putChannel(MediaChannel mediaChannel,UserInfo userInfo){
        if (userInfo.ip!=null){
            map.put(userInfo.ip, mediaChannel);
        }
    }

    /**
     * Full-screen status is removed first, because removeFullScreen finds the IP through map and
     * close then deletes that entry.
     */
    public void removeChannel(int channelId){
        removeFullScreen(channelId);
        close(channelId);
    }

    /**
     * Removes only the first IP whose channel has this id.
     */
    private void  close(int channelID){
        for (String IP:map.keySet()) {
            if (map.get(IP).getChannelId()==channelID){
                map.remove(IP);
                break;
            }
        }
    }


    public void setScreen_count(int count) {
        Log.d(TAG, "onConfigurationChanged: "+count );
        screen_count=count;
    }

    /**
     * Maps the stored "screen_count" preference, which defaults to "1", as follows: "1" gives 0,
     * "2" gives 1 and any other value, such as "4", gives 3.
     */
    public void initScreen_count(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("device",
                Context.MODE_PRIVATE);
        String count = sharedPreferences.getString("screen_count","1");
        if(count.equals("1")){
            setScreen_count(0);
        }else if(count.equals("2")){
            setScreen_count(1);
        }else{
            setScreen_count(3);
        }

    }

    public boolean isClickable() {
        return isClickable;
    }

    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }

    public  void putFullScreen(Integer status,MediaChannel channel){
        String ip = queryfromMediaChannel(channel);
        if (ip != null) fullScreen.put(ip, status);
    }

    /**
     * If the channel is unregistered or has no IP in map, ip is null, no key matches and nothing
     * is removed.
     */
    private void removeFullScreen(int channelId){
        MediaChannel channel = getChannelById(channelId);
        String ip = queryfromMediaChannel(channel);

        for(Map.Entry<String,Integer> entry:fullScreen.entrySet()){
            if(entry.getKey().equals(ip)){
                fullScreen.remove(entry.getKey());
                break;
            }
        }
    }

    /**
     * Returns 0 for an IP that has no stored status.
     */
    public int queryFullstatue(String ip){
        int status = 0;
        if(!fullScreen.isEmpty()){
            if(fullScreen.get(ip)!=null){
                    status = fullScreen.get(ip);
            }
        }
        return status;
    }

    /**
     * Delivered on the main thread; a new event from the same IP replaces that IP's earlier
     * channel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDlnaVideoChannelEvent(DlnaVideoChannelEvent event) {
        map.put(event.userInfo.ip,event.mediaChannel);
    }

    public void setDLNAUserCode(String DLNAUserCode){
        this.DLNAUserCode = DLNAUserCode;
    }

    public void setAirPlayUserCode(String airPlayUserCode) {
        AirPlayUserCode = airPlayUserCode;
    }

    public void setIsNeedLicense(boolean isneed){
        this.IsNeedLicense = isneed;
    }

    /**
     * Registering here makes onRenameEvent and onDlnaVideoChannelEvent receive events as soon as
     * the singleton exists.
     */
    public CastManager() {
        EventBus.getDefault().register(this);

    }
}
