package com.bradania.library.ui.utils;

import com.bradania.library.develop.base.UtilsBase;
import com.cyroza.utils.ToastUtil;

/**
 * Short toast with the application context.
 */
public class ToastUtils extends UtilsBase {

    public static void showTextToast(String msg) {
        // Needs no activity, but only works after GlobalConfig.setApp.
        ToastUtil.showToast(getContext(), msg);
    }
}
