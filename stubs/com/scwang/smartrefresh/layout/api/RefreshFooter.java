/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, not served here): the view below the content
 * that is pulled up to load more.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
}
