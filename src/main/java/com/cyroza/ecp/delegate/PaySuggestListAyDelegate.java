/*
 * Returns activity_pay_suggest_list as the root layout and exposes its title bar, the
 * order_confirm_list_lv ListView and a SmartRefreshLayout as public @ViewInject fields. It
 * attaches no adapter or refresh listener itself.
 */
package com.cyroza.ecp.delegate;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.bradania.library.mvp.view.AppDelegate;

import org.xutils.view.annotation.ViewInject;

public class PaySuggestListAyDelegate extends AppDelegate {

    public
    @ViewInject(R.id.title_bar_back)
    View title_bar_back; //返回按钮

    public
    @ViewInject(R.id.title_bar_name)
    TextView title_bar_name;

    public
    @ViewInject(R.id.order_confirm_list_lv)
    ListView order_confirm_list_lv; //代审列表

    public
    @ViewInject(R.id.smart_refresh_layout)
    SmartRefreshLayout smartRefreshLayout; //刷新控件

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_pay_suggest_list;
    }
}
