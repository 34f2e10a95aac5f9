/*
 * Reports whether the device has a connected active network, asking the platform
 * ConnectivityManager through the application context.
 */
package com.bradania.library.develop.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bradania.library.develop.base.UtilsBase;

/**
 * Network state.
 */
public class NetUtils extends UtilsBase {

    /**
     * True when an active network is connected (needs ACCESS_NETWORK_STATE).
     */
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // With no active network this is null, which counts as not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
