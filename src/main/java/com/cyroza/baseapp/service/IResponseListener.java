package com.cyroza.baseapp.service;

/**
 * <p/>
 * 功能说明 响应监听器
 */

public interface IResponseListener<T> {
    /**
     * 成功处理
     *
     * @param data 实体数据
     */
    void onSuccess(T data);

    /**
     * 异常处理
     *
     * @param errCode 错误ID
     * @param errMsg  错误信息
     */
    void onError(String errCode, String errMsg);

    /**
     * 进程响应接口
     *
     * @param <T>
     */
    interface IResponseProgressListener<T> extends IResponseListener<T> {
        /**
         * 开始
         */
        void onStart();

        /**
         * 进程处理
         *
         * @param bytesRead     当前读取长度
         * @param contentLength 总长度
         * @param done          是否完成
         */
        void onProgress(long bytesRead, long contentLength, boolean done);

        /**
         * 结束
         */
        void onFinish();
    }

}
