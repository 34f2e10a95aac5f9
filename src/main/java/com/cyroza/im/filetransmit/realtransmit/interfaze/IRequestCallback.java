/*
 * Reports a request's outcome: the result value on success, or a RequestError on failure.
 */
package com.cyroza.im.filetransmit.realtransmit.interfaze;

import com.cyroza.im.filetransmit.realtransmit.model.RequestError;

/**
 * 请求结果回调，成功时返回结果，失败时返回错误信息
 */
public interface IRequestCallback<T> {
    void onSuccess(T data);
    void onError(RequestError error);
}
