/*
 * Asks ConnectivityManager whether there is an active network that is connected. A null context, a
 * missing service or no active network each answer false.
 */
package com.cyroza.im.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetUtils {

    /**
     * 是否有已连接的网络
     */
    public static boolean isNetAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Requires isConnected, so a network that is still connecting counts as absent.
        return info != null && info.isConnected();
    }
}
