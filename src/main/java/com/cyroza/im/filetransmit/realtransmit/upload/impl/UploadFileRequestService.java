/*
 * Builds and sends two upload requests through IMNettyRequestUtils.asyncRequest. The first is a
 * query of type 118 that describes an attachment by its hash, name and size. The second is a byte
 * transfer of type 119 that carries the file content. A reply is accepted only if it has the
 * expected type, 33 for the query and 34 for the bytes. Its data is then parsed with fastjson into
 * FileInfo and passed to the caller's callback. A wrong reply type or a failed parse becomes a
 * RequestError with code 1. Each request gets a fresh trace id from Utils.getPBTraceId.
 */
package com.cyroza.im.filetransmit.realtransmit.upload.impl;

import com.alibaba.fastjson.JSON;
import com.cyroza.im.data.Data;
import com.cyroza.im.filetransmit.realtransmit.interfaze.DataRequestCallback;
import com.cyroza.im.filetransmit.realtransmit.interfaze.IRequestCallback;
import com.cyroza.im.filetransmit.realtransmit.model.FileInfo;
import com.cyroza.im.filetransmit.realtransmit.model.RequestError;
import com.cyroza.im.filetransmit.realtransmit.request.IMNettyRequestUtils;
import com.cyroza.im.model.BaseMsg;
import com.cyroza.im.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class UploadFileRequestService {
    private static final String TAG = "UploadFileRequestService---";

    public static void sendUploadRequestRealTime(BaseMsg msg, final IRequestCallback<FileInfo> callback) {
        Data data = new Data();
        data.setType(118);
        data.setTraceid(Utils.getPBTraceId());
        Map<String, Object> dataParams = new HashMap<>();
        // The attach id is the hash value and also the key given to asyncRequest below. For an
        // attachment with id h, name a.pdf and size 2048, the map is {hashValue: h, fileName:
        // a.pdf, fileSize: 2048, extra: ""}.
        dataParams.put("hashValue", msg.getAttachId());
        dataParams.put("fileName", msg.getAttachName());
        dataParams.put("fileSize", msg.getAttachSize());
        dataParams.put("extra", "");
        data.setData(dataParams);
        // 发送
        IMNettyRequestUtils.asyncRequest(data, msg.getAttachId(), new IRequestCallback<Data>() {
            @Override
            public void onSuccess(Data msg) {
                // 33: upload query result
                if (msg.getType() == 33) {
                    FileInfo fileInfo = null;
                    try {
                        // An exception here is printed and swallowed, leaving fileInfo null, so it
                        // reaches the caller only as the code 1 parse error.
                        fileInfo = JSON.parseObject(msg.getData(), FileInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        if (fileInfo != null) {
                            callback.onSuccess(fileInfo);
                        } else {
                            callback.onError(new RequestError(1, "parse json for FileInfo exception"));
                        }
                    }
                } else {
                    callback.onError(new RequestError(1, "response type is not UPLOAD_QUERY_RESULT"));
                }
            }

            @Override
            public void onError(RequestError errorMsg) {
                callback.onError(errorMsg);
            }
        });
    }

    /**
     * Sends file content for the hash. contentLength goes both into the parameter map and into the
     * file-length field.
     */
    public static void uploadFileBytes(final String hashValue, final long contentLength, final byte[] fileContent, final IRequestCallback<FileInfo> callback) {
        Data data = new Data();
        data.setType(119);
        data.setTraceid(Utils.getPBTraceId());
        Map<String, Object> dataParams = new HashMap<>();
        dataParams.put("hashValue", hashValue);
        dataParams.put("contentLength", contentLength);
        dataParams.put("extra", "");
        // 设置文件数据
        data.setData(dataParams);
        // The bytes travel in their own field of Data, not inside the JSON parameter map.
        data.setFileContent(fileContent);
        data.setFileLength(contentLength);

        // Unlike the query, this callback is built as a DataRequestCallback given the request's
        // trace id.
        IMNettyRequestUtils.asyncRequest(data, hashValue, new DataRequestCallback(data.getTraceid()) {
            @Override
            public void onSuccess(Data msg) {
                // 34: upload file result
                if (msg.getType() == 34) {
                    FileInfo fileInfo = null;
                    try {
                        // As in the query path, both a thrown exception and a null parse result
                        // end in the code 1 parse error.
                        fileInfo = JSON.parseObject(msg.getData(), FileInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        if (fileInfo != null) {
                            callback.onSuccess(fileInfo);
                        } else {
                            callback.onError(new RequestError(1, "parse json for FileInfo exception"));
                        }
                    }
                } else {
                    callback.onError(new RequestError(1, "response type is not UPLOAD_FILE_RESULT"));
                }
            }

            @Override
            public void onError(RequestError errorMsg) {
                callback.onError(errorMsg);
            }
        });
    }
}
