/*
 * Holds the views of the order search detail screen. It binds the same order_confirm_modify ids as
 * the modify delegate, but against the activity_order_search_detail layout, so that layout must
 * contain views with those ids.
 */
package com.cyroza.ecp.delegate.order;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.bradania.library.mvp.view.AppDelegate;

import org.xutils.view.annotation.ViewInject;

public class OrderSearchDetailAyDelegate extends AppDelegate {
    @ViewInject(R.id.title_bar_name)
    public TextView title_bar_name;
    @ViewInject(R.id.title_bar_back)
    public View title_bar_back;
    @ViewInject(R.id.order_confirm_modify_order_code)
    public TextView order_confirm_modify_order_code;
    @ViewInject(R.id.order_confirm_modify_order_num)
    public TextView order_confirm_modify_order_num;
    @ViewInject(R.id.order_confirm_modify_lv)
    public ListView order_confirm_modify_lv;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_order_search_detail;
    }
}
