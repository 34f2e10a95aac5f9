/*
 * Sends a Data request over a per-attachment file connection and delivers the reply to an
 * IRequestCallback, either by blocking or through a listener. Both paths look up the connection by
 * attachId and fail with error code 1 when none exists. Both match the reply to the request by its
 * trace id. The sync path waits on a queue keyed by trace id and releases it afterwards; the async
 * path registers a listener that unregisters itself once it fires.
 */
package com.cyroza.im.filetransmit.realtransmit.request;

import com.cyroza.im.data.Data;
import com.cyroza.im.filetransmit.realtransmit.connect.IMFileConnect;
import com.cyroza.im.filetransmit.realtransmit.connect.IMFileConnectManager;
import com.cyroza.im.filetransmit.realtransmit.connect.response.asnc.AsyncResponseDataMangerInstance;
import com.cyroza.im.filetransmit.realtransmit.connect.response.sync.SyncResponseDataBlockManagerInstance;
import com.cyroza.im.filetransmit.realtransmit.interfaze.DataRequestCallback;
import com.cyroza.im.filetransmit.realtransmit.interfaze.IRequestCallback;
import com.cyroza.im.filetransmit.realtransmit.model.RequestError;
import com.cyroza.im.utils.Logger;

public class IMNettyRequestUtils {
    private static final String TAG = "IMNettyRequestUtils---";
    /**
     * Wait limit passed to getResponseData; 10 * 1000 = 10000, which the timeout error reports as
     * 10s.
     */
    private static long MAX_TIMEOUT = 10 * 1000;


    /**
     * Blocks the calling thread until the reply arrives or the wait limit runs out, then calls the
     * callback on that same thread.
     */
    public static void syncRequest(Data requestData, String attachId, IRequestCallback<Data> callback) {
        IMFileConnect imFileConnect = IMFileConnectManager.SYNC_INSTANCE.getIMFileConnect(attachId);
        if (imFileConnect == null) {
            Logger.d(TAG + "syncRequest----connect is null");
            callback.onError(new RequestError(1, "connect is null"));
            return;
        }

        long traceId = requestData.getTraceid();
        try {
            Logger.d(TAG + "syncRequest----traceId=" + traceId);
            // The queue for this trace id is created before the message goes out, so a reply that
            // comes back quickly already has a place to land.
            SyncResponseDataBlockManagerInstance.INSTANCE.initMsgQueue(traceId);
            imFileConnect.tryToSendMessage(requestData);
            Data responseData = SyncResponseDataBlockManagerInstance.INSTANCE.getResponseData(traceId, MAX_TIMEOUT);
            if (responseData != null) {
                // The callback receives responseData, the reply from the server.
                callback.onSuccess(responseData);
            } else {
                // A null result means no reply matched the trace id within MAX_TIMEOUT, reported
                // as error code 5.
                callback.onError(new RequestError(5, "not get response data in 10s"));
            }
        } catch (Exception e) {
            callback.onError(new RequestError(1, "catch exception:" + e.getMessage()));
            e.printStackTrace();
            Logger.e("syncRequest Failed to send request or process response:", e);

        } finally {
            // Runs on success, timeout and exception alike, so the trace id's queue is released
            // whichever way the request ends.
            SyncResponseDataBlockManagerInstance.INSTANCE.cancel(traceId);
        }
    }


    public static void asyncRequest(Data requestData, String attachId, final IRequestCallback<Data> requestCallback) {
        Logger.e("asyncRequest:attachId=" + attachId + "data=" + requestData.toString());
        IMFileConnect imFileConnect = IMFileConnectManager.ASYNC_INSTANCE.getIMFileConnect(attachId);
        if (imFileConnect == null) {
            Logger.d(TAG + "asyncRequest----connect is null");
            if (requestCallback != null) {
                requestCallback.onError(new RequestError(1, "connect is null"));
            }
            return;
        }

        final long traceId = requestData.getTraceid();
        try {
            Logger.e(TAG + "asyncRequest----traceId=" + traceId);
            // Registered before sending for the same reason as the queue in syncRequest; it
            // forwards the result and then unregisters itself by trace id.
            AsyncResponseDataMangerInstance.INSTANCE.registerResponseDataListener(new DataRequestCallback(requestData.getTraceid()) {
                @Override
                public void onSuccess(Data result) {
                    requestCallback.onSuccess(result);
                    AsyncResponseDataMangerInstance.INSTANCE.unRegisterResponseDataListener(traceId);
                }

                @Override
                public void onError(RequestError error) {
                    requestCallback.onError(error);
                    AsyncResponseDataMangerInstance.INSTANCE.unRegisterResponseDataListener(traceId);
                }
            });
            imFileConnect.tryToSendMessage(requestData);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("asyncRequest Failed to send request or process response:", e);
            if (requestCallback != null) {
                requestCallback.onError(new RequestError(1, "catch exception:" + e.getMessage()));
            }
        }
    }

    /**
     * Removes the connection from both the sync and async managers, since one attachment id can
     * have a connection in each.
     */
    public static void removeConnect(String attatchId) {
        IMFileConnectManager.SYNC_INSTANCE.removeFileConnect(attatchId);
        IMFileConnectManager.ASYNC_INSTANCE.removeFileConnect(attatchId);
    }

}
