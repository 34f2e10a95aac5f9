/*
 * Provides activity_bill_search and exposes its search inputs, two date fields with their close
 * views and three filter spinners as public fields filled by xUtils @ViewInject. controlView ties
 * each date field to its close view through a MyTextWatcher, pairing the create time with
 * begin_date_close and the finish time with end_date_close.
 */
package com.cyroza.ecp.delegate;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.cyroza.ecp.other.MyTextWatcher;
import com.bradania.library.mvp.view.AppDelegate;

import org.xutils.view.annotation.ViewInject;

public class BillSearchDelegate extends AppDelegate {

    public
    @ViewInject(R.id.title_bar_back)
    View title_bar_back; //返回按钮

    public
    @ViewInject(R.id.title_bar_name)
    TextView title_bar_name;

    public
    @ViewInject(R.id.edit_buyer_code)
    TextView edit_buyer_code;
    public
    @ViewInject(R.id.edit_bill_id)
    TextView edit_bill_id;

    public
    @ViewInject(R.id.order_confirm_ay_create_time)
    TextView order_confirm_ay_create_time;
    public
    @ViewInject(R.id.order_confirm_ay_finish_time)
    TextView order_confirm_ay_finish_time;

    public
    @ViewInject(R.id.begin_date_close)
    View begin_date_close;
    public
    @ViewInject(R.id.end_date_close)
    View end_date_close;

    public
    @ViewInject(R.id.spinner_bill_type)
    Spinner spinner_bill_type;
    public
    @ViewInject(R.id.spinner_bill_check_state)
    Spinner spinner_bill_check_state;
    public
    @ViewInject(R.id.spinner_bill_confirm_state)
    Spinner spinner_bill_confirm_state;

    @Override
    public void controlView() {
        // Both date fields must already be injected here, or addTextChangedListener is called on a
        // null field. Each listener keeps the close view it was built with.
        order_confirm_ay_create_time.addTextChangedListener(new MyTextWatcher(begin_date_close));
        order_confirm_ay_finish_time.addTextChangedListener(new MyTextWatcher(end_date_close));
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_bill_search;
    }
}
