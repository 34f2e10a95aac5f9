/*
 * Turns the active network into one of IMConnectivityStateManager's state codes and passes the
 * code on only when it changes. Without an active connected network the state is disconnect.
 * Mobile and WiFi get their own codes and every other type maps to unknown.
 */
package com.cyroza.im.net.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyroza.im.utils.Logger;

/**
 * 网络状态改变监听
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    /**
     * -1 matches no state code, so the first check always notifies; it is static, so it is shared
     * across receiver instances.
     */
    private static int lastState = -1;

    public ConnectivityChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager no check is made and lastState stays the same.
        if (cm != null) {
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            checkNetworkInfo(activeNetwork);
        }
    }

    /**
     * getType and the TYPE_ constants are deprecated, hence the suppressed warning.
     */
    @SuppressWarnings( "deprecation" )
    protected void checkNetworkInfo(NetworkInfo info) {
        int state = IMConnectivityStateManager.STATE_DISCONNECT ;
        if (info != null && info.isConnected()) {
            int netType = info.getType();
            switch (netType) {
                case ConnectivityManager.TYPE_MOBILE:
                    state = IMConnectivityStateManager.STATE_CONNECTED_MOBILE;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                	state = IMConnectivityStateManager.STATE_CONNECTED_WIFI;
                    break;
                default:
                	state = IMConnectivityStateManager.STATE_CONNECTED_UNKNOWN ;
                    break;
            }
        }

        Logger.e(String.format("network lastState is %d curState is %d", lastState, state));
        // For example, WiFi reported twice gives 2 both times, so the second report notifies no
        // one.
        if (lastState != state) {
            lastState = state;
            //通知所有的监听者
            Logger.e("network state change "+" cur network type is "+state);
            IMConnectivityStateManager.INSTANCE.notifyNetStateChange(state);
        }
    }
}
