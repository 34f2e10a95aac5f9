/*
 * Holds the views of the order-confirm list screen: a title bar, a ListView for the rows and a
 * SmartRefreshLayout, all bound by @ViewInject. It adds no setup logic of its own, so any wiring
 * of these views happens elsewhere.
 */
package com.cyroza.ecp.delegate.order;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.bradania.library.mvp.view.AppDelegate;

import org.xutils.view.annotation.ViewInject;

public class OrderConfirmListAyDelegate extends AppDelegate {

    @ViewInject(R.id.title_bar_name)
    public TextView title_bar_name;
    @ViewInject(R.id.title_bar_back)
    public View title_bar_back;
    @ViewInject(R.id.order_confirm_list_lv)
    public ListView order_confirm_list_lv;
    @ViewInject(R.id.smart_refresh_layout)
    public SmartRefreshLayout smartRefreshLayout;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_order_confirm_list;
    }
}
