/*
 * Stand-in for the Alibaba cloud push SDK (com.alibaba.sdk.android.push, not served here): a local
 * push service with no network. Registration gives a device id kept in the app's preferences, and
 * the bound account is kept in memory; every call reports success at once.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {

    private static LocalPushService service;

    public static synchronized void init(Context context) {
        if (service == null) {
            service = new LocalPushService(context.getApplicationContext());
        }
    }

    /** The service set up by init(), or null before it. */
    public static synchronized CloudPushService getCloudPushService() {
        return service;
    }

    private static class LocalPushService implements CloudPushService {
        private final Context context;
        private String deviceId;
        private String account;

        LocalPushService(Context context) {
            this.context = context;
        }

        @Override
        public void register(Context ctx, CommonCallback callback) {
            String id;
            synchronized (this) {
                SharedPreferences prefs = context.getSharedPreferences("push_service", Context.MODE_PRIVATE);
                deviceId = prefs.getString("device_id", null);
                if (deviceId == null) {
                    deviceId = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString("device_id", deviceId).apply();
                }
                id = deviceId;
            }
            // Always succeeds at once with a locally kept id; the real SDK registers over the
            // network and can fail.
            callback.onSuccess(id);
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            synchronized (this) {
                this.account = account;
            }
            callback.onSuccess(account);
        }
    }
}
