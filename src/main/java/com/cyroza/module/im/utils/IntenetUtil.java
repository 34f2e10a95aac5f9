/*
 * Reduces the system's active network to one of four int codes, the status that NetChangeListener
 * carries; callers compare against the constants below rather than the platform's network types.
 */
package com.cyroza.module.im.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Current network state.
 */
public class IntenetUtil {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_MOBILE = 1;
    public static final int NETWORK_WIFI = 2;
    public static final int NETWORK_OTHER = 3;

    /**
     * @return 0 no network, 1 mobile, 2 wifi, 3 other connected network
     */
    @SuppressWarnings("deprecation")
    public static int getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return NETWORK_NONE;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is still connecting or has dropped counts as none, so only a
        // connected network yields 1 to 3.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return NETWORK_MOBILE;
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            // Any other connected type, such as ethernet, reports 3.
            default:
                return NETWORK_OTHER;
        }
    }
}
