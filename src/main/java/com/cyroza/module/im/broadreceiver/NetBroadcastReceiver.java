/*
 * Forwards each network-change broadcast to the one listener set on it, passing the state read
 * through IntenetUtil.
 */
package com.cyroza.module.im.broadreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyroza.module.im.listener.NetChangeListener;
import com.cyroza.module.im.utils.IntenetUtil;

/**
 * Registered at run time for CONNECTIVITY_ACTION; passes the new network state to its listener.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {
    private NetChangeListener netChangeListener;

    public void setNetChangeListener(NetChangeListener netChangeListener) {
        this.netChangeListener = netChangeListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener set, the broadcast is dropped.
        if (netChangeListener != null) {
            netChangeListener.onChangeListener(IntenetUtil.getNetworkState(context));
        }
    }
}
