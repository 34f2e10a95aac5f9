/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, not served here): the part shared by a header
 * and a footer: the view shown while pulling and while busy, told how far it is pulled and when the
 * work starts and ends.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshInternal {

    View getView();

    /** Colours (not ids): background first, then the foreground. */
    void setPrimaryColors(int... colors);

    /** How far it is pulled out: 0 hidden, 1 at the distance that starts the work (may go beyond). */
    void onMoving(float percent);

    /** The refresh or load-more has started. */
    void onStart();

    /** The refresh or load-more has ended. */
    void onFinish();
}
