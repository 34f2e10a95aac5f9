/*
 * Callback through which a FileUploadTask reports an attachment's progress, its success, or an
 * error carrying one of the two codes.
 */
package com.cyroza.im.filetransmit.realtransmit.upload.impl.tools;

public interface ITransmitCallback {
    //参数错误，文件不存在
    int ERROR_CODE_PARAM_ERROR = 1;
    //传输错误
    int ERROR_CODE_TRANSMIT_ERROR = 2;

    void onError(String attachId, int errorCode, String errorMessage);

    void onProgress(String attachId, int progress);

    void onSuccess(String attachId);
}
