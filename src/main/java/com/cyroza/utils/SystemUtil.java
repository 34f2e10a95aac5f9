package com.cyroza.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.bradania.library.develop.utils.main.SystemUtils;

/**
 * Device facts.
 */
public class SystemUtil {

    /**
     * ANDROID_ID of the device (needs no permission); the installation UUID when that is unset.
     */
    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null or empty on some devices and emulators; the library's UUID is
        // used then.
        return TextUtils.isEmpty(id) ? SystemUtils.getUUID() : id;
    }
}
