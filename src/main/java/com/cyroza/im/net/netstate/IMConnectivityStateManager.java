/*
 * Enum singleton that keeps a concurrent set of listeners and sends network state codes 0 to 3 to
 * them. ConnectivityChangeReceiver calls notifyNetStateChange, and each listener runs on the
 * caller's thread. WiFi, mobile and disconnect each map to one callback, unknown is only logged,
 * and any other value logs an error.
 */
package com.cyroza.im.net.netstate;

import com.cyroza.im.utils.Logger;

import io.netty.util.internal.ConcurrentSet;

public enum IMConnectivityStateManager{
	INSTANCE;
    public static final int STATE_DISCONNECT= 0;
    public static final int STATE_CONNECTED_MOBILE=1;
    public static final int STATE_CONNECTED_WIFI=2;
    public static final int STATE_CONNECTED_UNKNOWN=3;
    /**
     * A concurrent set, so listeners can be added or removed from other threads while notify
     * iterates.
     */
    private ConcurrentSet<INetStateChangeListener> set = new ConcurrentSet<>();

    /**
     * 注册网络状态监听器
     * @param netStateChangeListener
     */
    public void   registerNetStateChangeListener(INetStateChangeListener netStateChangeListener){
        // A null listener is logged and ignored.
        if(checkParamError(netStateChangeListener)){
            return ;
        }
        if(!set.contains(netStateChangeListener)){
            set.add(netStateChangeListener);
        }
    }
    public void unRegisterNetStateChangeListener(INetStateChangeListener netStateChangeListener){
        if(checkParamError(netStateChangeListener)){
            return ;
        }
        if(set.contains(netStateChangeListener)){
            set.remove(netStateChangeListener);
        }
    }

    /**
     * 通知网络状态变化
     * @param netState
     */
    public void notifyNetStateChange(int netState) {
        // With no listeners the change is dropped and not kept, so a listener registered later
        // misses it.
        if(set==null||set.isEmpty()){
        	Logger.e("set is null or empty");
            return ;
        }
        for(INetStateChangeListener lis:set){
            if(lis==null){
                continue;
            }
            switch (netState){
                case STATE_CONNECTED_WIFI:
                    lis.onNetToWiFi();
                    break;
                case STATE_CONNECTED_MOBILE:
                    lis.onNetToMobile();
                    break;
                case STATE_DISCONNECT:
                    lis.onNetDisconnect();
                    break;
                case STATE_CONNECTED_UNKNOWN:
                    Logger.e("connect to unknown net");
                    break;
                default:
                	Logger.e("netState param error netState="+netState);
            }
        }

    }
    /**
     * Returns true when the listener is null, meaning the caller should reject it.
     */
    private boolean checkParamError( INetStateChangeListener netStateChangeListener){
        if(netStateChangeListener==null){
            Logger.e("netStateChangeListener is null");
            return true ;
        }
        return false ;
    }
}
