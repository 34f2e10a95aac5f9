/*
 * Holds the views of the order-confirm form, which xUtils binds through @ViewInject: a title bar,
 * create and finish time fields, an order-number field and a close view for each time field.
 * controlView pairs each time field with its close view through a MyTextWatcher. The fields are
 * public so code outside the delegate can reach them directly.
 */
package com.cyroza.ecp.delegate.order;

import android.view.View;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.cyroza.ecp.other.MyTextWatcher;
import com.bradania.library.mvp.view.AppDelegate;

import org.xutils.view.annotation.ViewInject;

public class OrderConfirmAyDelegate extends AppDelegate {
    @ViewInject(R.id.title_bar_name)
    public TextView title_bar_name;
    @ViewInject(R.id.title_bar_back)
    public View title_bar_back;
    @ViewInject(R.id.order_confirm_ay_create_time)
    public TextView order_confirm_ay_create_time;
    @ViewInject(R.id.order_confirm_ay_finish_time)
    public TextView order_confirm_ay_finish_time;
    @ViewInject(R.id.order_confirm_ay_order_num)
    public TextView order_confirm_ay_order_num;
    @ViewInject(R.id.begin_date_close)
    public View begin_date_close;
    @ViewInject(R.id.end_date_close)
    public View end_date_close;

    @Override
    public void controlView() {
        // Each watcher gets the close view that belongs to its own field, so begin_date_close
        // follows the create time and end_date_close follows the finish time; swapping the
        // arguments would cross the pairs.
        order_confirm_ay_create_time.addTextChangedListener(new MyTextWatcher(begin_date_close));
        order_confirm_ay_finish_time.addTextChangedListener(new MyTextWatcher(end_date_close));
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_order_confirm;
    }
}
