package com.cyroza.im.filetransmit.realtransmit.connect;

import android.text.TextUtils;

import com.cyroza.im.data.Data;
import com.cyroza.im.filetransmit.realtransmit.connect.response.asnc.AsyncResponseDataMangerInstance;
import com.cyroza.im.filetransmit.realtransmit.connect.response.sync.SyncResponseDataBlockManagerInstance;
import com.cyroza.im.filetransmit.realtransmit.protodatahandler.ReceiveProtoMsgCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps two independent pools of file connections, one per constant, each keyed by a caller-chosen
 * string. SYNC_INSTANCE sends every received packet to the synchronous block manager and
 * ASYNC_INSTANCE queues it in the asynchronous manager; null packets are dropped. getIMFileConnect
 * creates a connection for a key on first use, and removeFileConnect disconnects it and forgets
 * the key.
 */
public enum IMFileConnectManager {
    SYNC_INSTANCE(new ReceiveProtoMsgCallback() {
        @Override
        public void onReceive(Data data) {
            if (data == null)
                return;

            SyncResponseDataBlockManagerInstance.INSTANCE.onReceiveResponseData(data);
        }
    }),
    ASYNC_INSTANCE(new ReceiveProtoMsgCallback() {
        @Override
        public void onReceive(Data data) {
            if (data == null)
                return;
            AsyncResponseDataMangerInstance.INSTANCE.addItem(data);
        }
    });
    /**
     * Each constant has its own map, so the same key in the sync and async pools refers to
     * different connections.
     */
    protected Map<String, IMFileConnect> connectMap = new ConcurrentHashMap<>();
    private ReceiveProtoMsgCallback receiveProtoMsgCallback;

    IMFileConnectManager(ReceiveProtoMsgCallback callback) {
        this.receiveProtoMsgCallback = callback;
    }

    public IMFileConnect getIMFileConnect(String key) {
        // An empty or null key yields null instead of a connection.
        if (connectMap == null || TextUtils.isEmpty(key)) {
            return null;
        }

        IMFileConnect fileConnect = connectMap.get(key);
        if (fileConnect == null) {
            // New connections use this constant's callback, which routes their responses to the
            // sync or async manager.
            fileConnect = new IMFileConnect(this.receiveProtoMsgCallback);
            connectMap.put(key, fileConnect);
        }

        return fileConnect;
    }

    public synchronized void removeFileConnect(String key) {
        if (connectMap == null || TextUtils.isEmpty(key)) {
            return;
        }

        // The connection is closed before its entry is removed, so a later lookup for the key
        // builds a fresh one.
        if (connectMap.containsKey(key)) {
            IMFileConnect conntect = connectMap.get(key);
            if (conntect != null) {
                conntect.disConnect();
            }
            connectMap.remove(key);
        }
    }
}
