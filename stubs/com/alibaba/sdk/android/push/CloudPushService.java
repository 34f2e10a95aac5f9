/*
 * Stand-in for the Alibaba cloud push SDK (com.alibaba.sdk.android.push, not served here): the push
 * channel of this device: register it, and bind the account (alias) pushes are sent to.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {

    /** Registers this device with the push service; onSuccess gets the device id. */
    void register(Context context, CommonCallback callback);

    /** Binds the account pushes for it are delivered to; replaces an earlier one. */
    void bindAccount(String account, CommonCallback callback);
}
