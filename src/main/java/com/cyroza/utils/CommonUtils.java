package com.cyroza.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * App facts.
 */
public class CommonUtils {

    /**
     * versionName of the installed package; "" when it is not set or cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            // The app's own package, so NameNotFoundException is not expected; it still maps to
            // "".
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
