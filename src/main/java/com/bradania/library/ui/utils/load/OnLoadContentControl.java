package com.bradania.library.ui.utils.load;

/**
 * Each callback runs before the overlay visibility changes for the matching state, and only when a
 * control was given.
 */
public interface OnLoadContentControl {
    public void refreshControl(); // load state : SHOW_REFRESH
    public void emptyControl(); // load state : SHOW_EMPTY
    public void haveDataControl(); // load state : SHOW_CONTENT
    public void failNetControl(); // load state : SHOW_FAIL_NET
    public void failServerControl(); // load state : SHOW_FAIL_SERVER
}
