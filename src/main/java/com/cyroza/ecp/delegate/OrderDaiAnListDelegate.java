/*
 * Returns activity_daian_order_list as the root layout and exposes its title bar views, a
 * RecyclerView and a SmartRefreshLayout as public @ViewInject fields. Unlike the other delegates,
 * it types the back view as ImageView rather than View.
 */
package com.cyroza.ecp.delegate;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.bradania.library.mvp.view.AppDelegate;

import org.xutils.view.annotation.ViewInject;

public class OrderDaiAnListDelegate extends AppDelegate {
    public
    @ViewInject(R.id.title_bar_back)
    ImageView title_bar_back; //返回按钮

    public
    @ViewInject(R.id.title_bar_name)
    TextView title_bar_name;

    public
    @ViewInject(R.id.rv_order_list)
    RecyclerView rvListView; //待安列表

    public
    @ViewInject(R.id.smart_refresh_layout)
    SmartRefreshLayout smartRefreshLayout; //刷新控件

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_daian_order_list;
    }
}
