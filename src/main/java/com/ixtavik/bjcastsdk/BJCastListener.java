package com.ixtavik.bjcastsdk;

/** What the cast SDK tells the app, always on the main thread. */
public interface BJCastListener {
    void onCreateChannelFailed(String reason);

    void onWifiConnectError();

    void onEthernetChange();

    void onRefreshPin();

    void onRefreshDeviceCode();

    void onRename();

    void onWebSocketDisCon();

    void onWebSocketOnCon();

    void onReStart();

    void onWallPagerChange(String wallPagerUrl);

    void onActiveState(String expireDate, int activeState, int remainDate);
}
