/*
 * Stand-in for the Alibaba cloud push SDK (com.alibaba.sdk.android.push, not served here): the
 * result of one push-service call.
 */
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
