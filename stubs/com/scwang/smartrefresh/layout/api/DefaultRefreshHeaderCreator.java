/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, not served here): makes the header of every
 * refresh layout created afterwards.
 */
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshHeaderCreator {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
