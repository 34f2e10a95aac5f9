/*
 * Stand-in for lib_zxing (com.uuzuche.lib_zxing, not served here): library set-up; keeps the screen
 * density that the capture screen sizes itself by.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {

    static float density = 1f;

    public static void initDisplayOpinion(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }
}
