/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, not served here): the view above the content
 * that is pulled down to refresh.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshInternal {
}
