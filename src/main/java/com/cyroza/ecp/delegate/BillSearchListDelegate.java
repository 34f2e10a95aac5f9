/*
 * Holds the views of the bill result screen. The xUtils @ViewInject annotations fill them from the
 * layout named by getRootLayoutId, and they are public so the presenting activity can set the
 * title, adapter and listeners directly.
 */
package com.cyroza.ecp.delegate;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.bradania.library.mvp.view.AppDelegate;

import org.xutils.view.annotation.ViewInject;

/**
 * Bill (开票清单) result list with pull-to-refresh and load-more around the ListView.
 */
public class BillSearchListDelegate extends AppDelegate {

    public
    @ViewInject(R.id.title_bar_back)
    View title_bar_back; //返回按钮

    public
    @ViewInject(R.id.title_bar_name)
    TextView title_bar_name;

    public
    @ViewInject(R.id.bill_search_list_lv)
    ListView bill_search_list_lv;

    public
    @ViewInject(R.id.smart_refresh_layout)
    SmartRefreshLayout smartRefreshLayout; //刷新控件

    /**
     * The layout must contain every id injected above, or the matching field stays null.
     */
    @Override
    public int getRootLayoutId() {
        return R.layout.activity_bill_search_list;
    }
}
