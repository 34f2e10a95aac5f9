package com.bradania.library.develop.utils.main;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bradania.library.develop.base.UtilsBase;
import com.cyroza.utils.CommonUtils;
import com.cyroza.utils.SystemUtil;

/**
 * Facts about the installed app, for the application context.
 */
public class AppUtils extends UtilsBase {

    /** 客户端类型 */
    private static final String APP_TYPE = "android";

    public static String getAppVersionName() {
        return CommonUtils.getVersionName(getContext());
    }

    /**
     * Version code of the installed package, 0 if it cannot be read.
     */
    public static int getAppVersionCode() {
        try {
            PackageInfo info = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0);
            // The int versionCode; it can still be read on newer platforms, where it is
            // deprecated.
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Not expected for the app's own package; 0 marks a code that could not be read.
            return 0;
        }
    }

    public static String getAppType() {
        // Fixed client type, the same on every device.
        return APP_TYPE;
    }

    public static String getDeviceId() {
        return SystemUtil.getDeviceID(getContext());
    }
}
