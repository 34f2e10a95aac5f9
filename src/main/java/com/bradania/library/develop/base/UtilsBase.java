package com.bradania.library.develop.base;

import android.content.Context;

import com.bradania.library.GlobalConfig;

/**
 * Base of the static utilities: gives them the application context, which the application
 * registers with GlobalConfig.setApp().
 */
public class UtilsBase {

    protected static Context getContext() {
        // Null until the application calls GlobalConfig.setApp; helpers used earlier cannot work.
        return GlobalConfig.getApp();
    }
}
