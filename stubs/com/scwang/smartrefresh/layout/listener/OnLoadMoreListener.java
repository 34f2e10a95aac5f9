/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, not served here): called when the user pulls
 * the end of the content up far enough; the listener ends it with finishLoadMore().
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshlayout);
}
