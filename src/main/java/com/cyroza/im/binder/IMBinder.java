/*
 * Exposes the IM service to bound clients over AIDL: clients register a callback, cache login and
 * address parameters, request a connection and send Data, while the service pushes Data and
 * Protocol objects back through that callback. connect() reads its parameters back from
 * IMServiceCache and hands network work to the shared IMConnect instance on a background executor.
 */
package com.cyroza.im.binder;

import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyroza.im.IMAidlCallback;
import com.cyroza.im.IMRemote;
import com.cyroza.im.IMService;
import com.cyroza.im.cache.IMServiceCache;
import com.cyroza.im.data.Data;
import com.cyroza.im.manager.thread.XExecutorFactory;
import com.cyroza.im.net.IMConnect;
import com.cyroza.im.net.ReconnectAlarmBroadcastReceiver;
import com.cyroza.im.protobuf.Protocol;
import com.cyroza.im.utils.Logger;

public class IMBinder extends IMRemote.Stub {

    private static final String TAG = "IMBinder";

    /**
     * Static, so all IMBinder instances share one callback and each registration replaces the
     * last.
     */
    private static IMAidlCallback callback;

    private IMConnect connect;

    private long connectTime;

    public IMBinder(IMService IMService) {
        Logger.d("注册AIDL_IMBinder init");
        this.connect = IMConnect.getInstance(IMService);
    }

    @Override
    public void registerCallback(IMAidlCallback cb) {
        // Resets command log output from the cached lock, overriding any earlier setAidlLogState
        // choice.
        Logger.setIsToCommand(IMServiceCache.getLoggerLock());
        IMBinder.callback = cb;
        Logger.d("注册AIDL回调");
    }

    @Override
    public void unregisterCallback(IMAidlCallback cb) {
        // Clears the callback whatever cb is passed; sendRemoteMessage and sendRemoteProtocol then
        // find no callback and drop replies until the next registration.
        IMBinder.callback = null;
        Logger.d("取消注册AIDL回调");
    }

    @Override
    public void initLoginParam(Data data) {
        // A payload without uid or appid unboxes null and throws NullPointerException before
        // anything is cached.
        JSONObject json = JSON.parseObject(data.getData());
        long uid = json.getLong("uid");
        int appid = json.getInteger("appid");
        String token = json.getString("token");
        Logger.e("initLoginParam uid=" + uid + " appid=" + appid);
        // Stays empty if reading ANDROID_ID throws; the empty value is still cached below.
        String deviceId = "";
        try {
            deviceId = Settings.Secure.getString(IMServiceCache.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        IMServiceCache.putIMUid(uid);
        IMServiceCache.putAppId(appid);
        IMServiceCache.putToken(token);
        IMServiceCache.putDeviceid(deviceId);

    }

    @Override
    public void connect(Data data) {
        // Ignores calls within one second of the last accepted one: with connectTime 5000, a call
        // at 5600 returns here (600 < 1000); connectTime starts at 0, so the first call passes.
        if ((System.currentTimeMillis() - connectTime) < (1 * 1000)) {
            return;
        }
        // Set before validation, so a call rejected below still blocks the next second of calls.
        connectTime = System.currentTimeMillis();
        // Null data keeps the cached address.
        if (null != data) {
            JSONObject json = JSON.parseObject(data.getData());
            String imIp = json.getString("imIp");
            int imPort = json.getInteger("imPort");
            String imLoadFileUrl = json.getString("imLoadFileUrl");
            IMServiceCache.setImIp(imIp);
            IMServiceCache.setImPort(imPort);
            IMServiceCache.setImLoadFileUrl(imLoadFileUrl);
            Logger.d("initImUrl imIp=" + imIp + " imPort=" + imPort + " imLoadFileUrl=" + imLoadFileUrl);
        }

        // Zero uid and zero port are the cache defaults, so this stops connects until login
        // parameters and an address are stored, including after disConnectAndClear wipes them.
        if (IMServiceCache.getIMUid() == 0 || TextUtils.isEmpty(IMServiceCache.getImIp()) || IMServiceCache.getIMPort() == 0) {
            Logger.d("连接失败，参数为空");
            return;
        }
        if (ReconnectAlarmBroadcastReceiver.isStop()) {
            ReconnectAlarmBroadcastReceiver.startAlarm(IMServiceCache.getContext(), this);
        }
        // connect() returns before the socket connects, so isConnected() can still be false right
        // after.
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                connect.connect();
            }
        });
    }

    @Override
    public void disConnectAndClear() {
        IMServiceCache.clearAll();
        ReconnectAlarmBroadcastReceiver.stopAlarm();
        this.connect.disconnect();
    }

    @Override
    public boolean isConnected() {
        return this.connect.isConnect();
    }

    @Override
    public boolean send(Data data) {
        return connect.sendMessage(data);
    }

    public void disconnect() {
        this.connect.disconnect();
    }

    public void sendHeartBeat() {
        this.connect.sendHeartBeat();
    }

    public void setConnectState(boolean isConnected) {
        this.connect.setConnectState(isConnected);
    }

    @Override
    public void setAidlLogState(boolean isAidlLog) {
        // Picks logger level 0 or 8; the flag is not cached, so the next registerCallback resets
        // command output from the stored lock.
        Logger.setCurrentLevel(isAidlLog ? 0 : 8);
        Logger.setIsToCommand(isAidlLog);
    }

    public synchronized void sendRemoteMessage(Data data) {
        Logger.d("sendRemoteMessage data:" + data.getData());
        // Reading the static field once means an unregisterCallback on another thread between the
        // check and the call cannot cause a NullPointerException.
        IMAidlCallback cb = callback;
        if (cb == null) {
            return;
        }
        // A RemoteException is logged and dropped, and the callback stays registered;
        // sendRemoteProtocol does the same.
        try {
            cb.onMessage(data);
        } catch (RemoteException e) {
            Logger.d("sendRemoteMessage error:" + e.toString());
            e.printStackTrace();
        }
    }

    public synchronized void sendRemoteProtocol(Protocol protocol) {
        IMAidlCallback cb = callback;
        if (cb == null) {
            return;
        }
        try {
            cb.onProtocol(protocol);
        } catch (RemoteException e) {
            Logger.d("sendRemoteProtocol error:" + e.toString());
            e.printStackTrace();
        }
    }

}
