/*
 * Collects the search criteria for order confirmation (a start date, an end date and an order
 * number) and opens the result list. The date fields are filled by a date-picker dialog in
 * yyyy-MM-dd form, and their close buttons clear them. The search click checks the three inputs
 * and, if they pass, hands them to OrderConfirmListActivity.actionStartWithData.
 */
package com.cyroza.ecp.presenter.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cyroza.ecp.R;
import com.cyroza.ecp.delegate.order.OrderConfirmAyDelegate;
import com.cyroza.ecp.presenter.BaseActivityPresenter;
import com.bradania.library.ui.dialog.DialogUtils;
import com.bradania.library.ui.utils.ToastUtils;

/** 订单确认 */

public class OrderConfirmActivity extends BaseActivityPresenter<OrderConfirmAyDelegate> {


    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViewOther() {
        viewDelegate.title_bar_name.setText("订单确认");

        viewDelegate.title_bar_back.setVisibility(View.VISIBLE);

        // The calendar icon and the text field of each date both open the same picker, so all four
        // ids are registered along with the back, search and two clear buttons.
        viewDelegate.setOnClickListener(this, R.id.title_bar_back, R.id.order_confirm_search,
                R.id.order_confirm_ay_create_time_pic, R.id.order_confirm_ay_finish_time_pic,
                R.id.order_confirm_ay_finish_time, R.id.order_confirm_ay_create_time,
                R.id.begin_date_close, R.id.end_date_close);
    }

    @Override
    protected void onClick(int viewId, View view) {
        switch (viewId) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.begin_date_close:
                viewDelegate.order_confirm_ay_create_time.setText("");
                break;
            case R.id.end_date_close:
                viewDelegate.order_confirm_ay_finish_time.setText("");
                break;
            case R.id.order_confirm_ay_create_time_pic:
            case R.id.order_confirm_ay_create_time:
                // The yyyy-MM-dd pattern passed here is what the search step relies on when it
                // strips the dashes to compare the two dates.
                DialogUtils.showDatePickerDialog(mCurrentContext, "yyyy-MM-dd",
                        viewDelegate.order_confirm_ay_create_time);
                //创建时间
                break;
            case R.id.order_confirm_ay_finish_time_pic:
            case R.id.order_confirm_ay_finish_time:
                DialogUtils.showDatePickerDialog(mCurrentContext, "yyyy-MM-dd",
                        viewDelegate.order_confirm_ay_finish_time);
                break;
            case R.id.order_confirm_search:
                String startTime = viewDelegate.order_confirm_ay_create_time.getText().toString()
                        .trim();
                String endTime = viewDelegate.order_confirm_ay_finish_time.getText().toString()
                        .trim();
                String orderNum = viewDelegate.order_confirm_ay_order_num.getText().toString()
                        .trim();
                // Together the two checks require at least one criterion. Without an order number
                // both dates are required. With an order number, the dates may be blank or only
                // one may be filled.
                if (TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime) && TextUtils
                        .isEmpty(orderNum)) {
                    ToastUtils.showTextToast("创建日期和订单编号不可同时为空");
                    return;
                }
                if (TextUtils.isEmpty(orderNum) && (TextUtils.isEmpty(startTime) || TextUtils
                        .isEmpty(endTime))) {
                    ToastUtils.showTextToast("创建日期的起始时间和截止时间不可为空");
                    return;
                }
                // The range check runs only when both dates are present. Removing the dashes turns
                // yyyy-MM-dd into an eight-digit yyyyMMdd integer, so numeric order matches
                // calendar order. A parse failure is only logged, and the search still goes ahead.
                if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                    try {
                        String start = startTime.replaceAll("-", "");
                        String end = endTime.replaceAll("-", "");
                        int intStart = Integer.parseInt(start);
                        int intEnd = Integer.parseInt(end);
                        if (intStart > intEnd) {
                            ToastUtils.showTextToast("截止时间不能小于起始时间");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The arguments go in the order order number, end date, start date, which matches
                // the parameter order of actionStartWithData.
                OrderConfirmListActivity.actionStartWithData(mCurrentContext,orderNum,endTime,startTime );
                break;
        }
    }
}
