package com.cyroza.module.im.listener;

/**
 * Network state changes from NetBroadcastReceiver; status as IntenetUtil.getNetworkState (0 = no network).
 */
public interface NetChangeListener {
    /**
     * status is one of IntenetUtil's NETWORK_ constants, 0 to 3.
     */
    void onChangeListener(int status);
}
