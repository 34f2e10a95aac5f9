/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, not served here): what a refresh layout offers
 * to its listeners and header/footer creators.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public interface RefreshLayout {

    /** Colour resources for the header and footer: background first, then the foreground. */
    RefreshLayout setPrimaryColorsId(int... primaryColorId);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener);

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    /** Starts a refresh at once, as if the user had pulled; false if one cannot start now. */
    boolean autoRefresh();

    /** Starts a refresh after {@code delayed} milliseconds. */
    boolean autoRefresh(int delayed);

    /** Ends a running refresh and hides the header. */
    RefreshLayout finishRefresh();

    /** Ends a running load-more and hides the footer. */
    RefreshLayout finishLoadMore();
}
