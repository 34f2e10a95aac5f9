/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, not served here): called when the user pulls
 * the content down far enough, or autoRefresh() runs; the listener ends it with finishRefresh().
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshlayout);
}
