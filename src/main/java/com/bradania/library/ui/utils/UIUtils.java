/*
 * Reads screen and system-bar measurements from the context's resources, theme and window manager.
 * It also converts between dp, sp and pixels using the current DisplayMetrics.
 */
package com.bradania.library.ui.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.bradania.library.develop.base.UtilsBase;

public class UIUtils extends UtilsBase {
    public static Display getWindowDisplay(){
        return ((WindowManager)(getContext().getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
    }
    /**
     * getSize fills the Point with the display width in x and the height in y.
     */
    public static Point getWindowSize() {
        Point p=new Point();
        getWindowDisplay().getSize(p);
        return p;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return getContext().getResources().getDisplayMetrics();
    }

    public static int dp2px(float dpVal) {
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: 10 dp
        // at density 2.75 gives 27.5 + 0.5, which becomes 28.
        return (int) (dpVal * getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(float pxVal) {
        // Same rounding in reverse: 100 px at density 3.0 gives 33.33 + 0.5, which truncates to
        // 33.
        return (int) ((pxVal) / (getDisplayMetrics().density) + 0.5f);
    }

    /**
     * scaledDensity includes the user's font scale, so sp conversions follow the system text size.
     */
    public static int px2sp(float pxVal) {
        return (int) ((pxVal) / (getDisplayMetrics().scaledDensity) + 0.5f);
    }

    public static int sp2px(float spVal) {
        return (int) ((spVal) * (getDisplayMetrics().scaledDensity) + 0.5f);
    }

    public static int getScreenHeightWithStatusBar() {
        return getDisplayMetrics().heightPixels;
    }

    public static int getNavigationBarHeight() {
        int resourceId = getContext().getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        int height = 0;
        // getIdentifier returns 0 when the platform defines no such dimension, and the height then
        // stays 0.
        if (resourceId > 0) {
            height = getContext().getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    public static int getStatusBarHeight() {
        int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = getContext().getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    public static int getActionBarHeight() {
        int actionbarHeight;
        TypedValue tv = new TypedValue();
        // resolveAttribute returns false when the theme lacks actionBarSize, which gives 0.
        // Otherwise the complex dimension is converted to whole pixels.
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionbarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getContext().getResources().getDisplayMetrics());
            return actionbarHeight;
        }
        return 0;
    }


}
