/*
 * Mutable per-field header settings; new instances start idle, clickable, black and valid, while
 * DEFAULT_SORT_TYPE is up.
 */
package com.cyroza.ecp.mode;

import android.graphics.Color;

public class HeadViewConfig {

    public enum SortType {
        up, down, idle
    }

    public static final SortType DEFAULT_SORT_TYPE = SortType.up;

    public String fieldName;
    public SortType sortType = SortType.idle;
    public boolean isClickable = true;
    public int textColor = Color.BLACK;
    public boolean isValid = true;

}
