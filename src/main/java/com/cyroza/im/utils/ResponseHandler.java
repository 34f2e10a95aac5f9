package com.cyroza.im.utils;

/**
 * HTTP 业务请求的结果回调。请求方调用 sendSuccessMessage / sendFailureMessage，
 * 在调用线程上转到可覆盖的 onSuccess / onFailure。
 */
public class ResponseHandler {

    /**
     * 成功回调，result 为业务数据（可能为空）
     */
    public void onSuccess(Object result) {
        Logger.d("ResponseHandler onSuccess:" + result);
    }

    /**
     * 失败回调
     *
     * @param error     异常（可能为空）
     * @param content   错误信息
     * @param errorCode 错误码
     */
    public void onFailure(Throwable error, String content, long errorCode) {
        Logger.d("ResponseHandler onFailure code:" + errorCode + " content:" + content);
    }

    /**
     * Success without data: onSuccess receives null.
     */
    public void sendSuccessMessage() {
        sendSuccessMessage(null);
    }

    /**
     * There is no thread switch. The override runs synchronously on the caller's thread, so UI
     * work in it needs the caller on the main thread.
     */
    public void sendSuccessMessage(Object result) {
        onSuccess(result);
    }

    public void sendFailureMessage(Throwable error, String content, long errorCode) {
        onFailure(error, content, errorCode);
    }
}
