/*
 * Callbacks that IMConnectivityStateManager calls when the network becomes WiFi, mobile or
 * disconnected.
 */
package com.cyroza.im.net.netstate;

public interface INetStateChangeListener{

    /**
     * 连接到wifi
     */
    public void  onNetToWiFi();

    /**
     * 连接到移动网络
     */
    public void  onNetToMobile();

    /**
     * 当前已失去连接
     */
    public void  onNetDisconnect();
}
