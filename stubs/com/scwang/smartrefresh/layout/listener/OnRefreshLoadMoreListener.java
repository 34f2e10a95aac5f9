/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, not served here): one listener for both the
 * refresh and the load-more gesture.
 */
package com.scwang.smartrefresh.layout.listener;

public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
