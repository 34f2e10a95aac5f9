/*
 * Builds the two kinds of download requests as Data objects and sends them asynchronously through
 * IMNettyRequestUtils, keyed by the attachment hash. requestDownloadFileInfo sends a type 120
 * request, accepts only a type 35 reply and turns its JSON data into a FileInfo. downloadFile
 * sends a type 121 request for a byte range given by offset and limit, and passes a type 36 reply
 * through unparsed. Null replies, wrong reply types and parse failures all reach the caller's
 * onError as RequestError code 1.
 */
package com.cyroza.im.filetransmit.realtransmit.download.impl.tools;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.cyroza.im.data.Data;
import com.cyroza.im.filetransmit.realtransmit.interfaze.IRequestCallback;
import com.cyroza.im.filetransmit.realtransmit.model.FileInfo;
import com.cyroza.im.filetransmit.realtransmit.model.RequestError;
import com.cyroza.im.filetransmit.realtransmit.request.IMNettyRequestUtils;
import com.cyroza.im.model.BaseMsg;
import com.cyroza.im.utils.Logger;
import com.cyroza.im.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class DownloadRequestService {
    private static final String TAG = "DownloadRequestService---";

    public static void requestDownloadFileInfo(BaseMsg msg, final IRequestCallback<FileInfo> requestCallback){
        Logger.e("requestDownloadFileInfo");
        Data data = new Data();
        data.setType(120);
        data.setTraceid(Utils.getPBTraceId());
        // The request body is a raw map that Data carries as its payload, with the attachId sent
        // under the key hashValue.
        Map map = new HashMap();
        map.put("hashValue", msg.getAttachId());
        map.put("extra", "");
        data.setData(map);
        // The attachId is also the connection key, so IMNettyRequestUtils.removeConnect(attachId)
        // in the task manager drops the connection this request used.
        IMNettyRequestUtils.asyncRequest(data, msg.getAttachId(), new IRequestCallback<Data>() {
            @Override
            public void onError(RequestError e) {
                requestCallback.onError(e);
            }

            @Override
            public void onSuccess(Data response) {
                if (response==null){
                    requestCallback.onError(new RequestError(1,"response is null"));
                    return;
                }
                if (response.getType()==35){
                    if (TextUtils.isEmpty(response.getData())){
                        requestCallback.onError(new RequestError(1,"response data is empty"));
                        return;
                    }
                    FileInfo info = null;
                    try{
                        // A parse exception is only printed, and a null result from the parser is
                        // treated the same way. Both fall through to the parse error below.
                        info = JSON.parseObject(response.getData(), FileInfo.class);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    if (info!=null){
                        requestCallback.onSuccess(info);
                    }else{
                        requestCallback.onError(new RequestError(1,"response data parse json exception "));
                    }
                }else{
                    requestCallback.onError(new RequestError(1,"response type error response type is "+response.getType()));
                }
            }
        });
    }



    /**
     * offset is the number of bytes already saved locally, and limit is the most bytes wanted in
     * this reply. DownloadTask sends at most 30 KiB per call.
     */
    public static void downloadFile(String hashValue, long offset, long limit, final IRequestCallback<Data> callback){
        Logger.e("downloadFile111");
        Data data = new Data();
        data.setType(121);
        data.setTraceid(Utils.getPBTraceId());
        Map map = new HashMap();
        map.put("hashValue", hashValue);
        map.put("offset", offset);
        map.put("limit", limit);
        map.put("extra", "");
        data.setData(map);
        IMNettyRequestUtils.asyncRequest(data, hashValue, new IRequestCallback<Data>() {
            @Override
            public void onError(RequestError e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(Data response) {
                if (response==null){
                    callback.onError(new RequestError(1,"response is null"));
                    return;
                }

                // Only the reply type is checked here. DownloadTask reads the result code, the
                // length and the content from the returned Data itself.
                if (response.getType()==36){
                    callback.onSuccess(response);
                }else{
                    callback.onError(new RequestError(1,"response type error response type is "+response.getType()));
                }
            }
        });
    }



}
