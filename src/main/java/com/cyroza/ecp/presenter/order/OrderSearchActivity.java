/*
 * Collects the search criteria for orders: a creation date range, an order number and a status
 * from a spinner. When the search button is pressed, the inputs are checked: an order number alone
 * is enough, and otherwise both dates are required and must be in order. The selected status label
 * is then turned into a status code, and the list activity is started with all criteria.
 */
package com.cyroza.ecp.presenter.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.cyroza.ecp.R;
import com.cyroza.ecp.delegate.order.OrderSearchAyDelegate;
import com.cyroza.ecp.presenter.BaseActivityPresenter;
import com.bradania.library.ui.dialog.DialogUtils;
import com.bradania.library.ui.utils.ToastUtils;

/**
 * 订单查询的输入查询条件的页面
 */

public class OrderSearchActivity extends BaseActivityPresenter<OrderSearchAyDelegate> {
    @Override
    protected void initViewOther() {
        viewDelegate.title_bar_name.setText("订单查询");
        viewDelegate.title_bar_back.setVisibility(View.VISIBLE);
        // Both the date text fields and their picker icons are registered, so tapping either one
        // opens the same date picker.
        viewDelegate.setOnClickListener(this, R.id.title_bar_back,
                R.id.order_confirm_search, R.id.order_confirm_ay_create_time_pic,
                R.id.order_confirm_ay_finish_time_pic, R.id.order_confirm_ay_finish_time,
                R.id.order_confirm_ay_create_time, R.id.order_confirm_ay_create_time,
                R.id.begin_date_close, R.id.end_date_close
        );
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The spinner shows the labels from R.array.order_status; onClick later matches the
        // selected label against fixed strings, so the array entries must match those strings
        // exactly.
        orderStatus = getResources().getStringArray(R.array.order_status);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item,
                orderStatus);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        viewDelegate.order_search_spinner.setAdapter(arrayAdapter);
        viewDelegate.order_search_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    private String[] orderStatus;
    @Override
    protected void onClick(int id, View view) {
        switch (id){
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.begin_date_close:
                // The clear buttons only empty the date fields; validation on search then treats
                // them as unset.
                viewDelegate.order_confirm_ay_create_time.setText("");
                break;
            case R.id.end_date_close:
                viewDelegate.order_confirm_ay_finish_time.setText("");
                break;
            case R.id.order_confirm_ay_create_time_pic:
            case R.id.order_confirm_ay_create_time:
                DialogUtils.showDatePickerDialog(mCurrentContext, "yyyy-MM-dd",viewDelegate.order_confirm_ay_create_time );
                break;
            case R.id.order_confirm_ay_finish_time:
            case R.id.order_confirm_ay_finish_time_pic:
                DialogUtils.showDatePickerDialog(mCurrentContext, "yyyy-MM-dd",viewDelegate.order_confirm_ay_finish_time);
                break;
            case R.id.order_confirm_search:
                //跳转到查询列表页面，其中要判断时间段的起始时间的合理性
                String createTime = viewDelegate.order_confirm_ay_create_time.getText().toString().trim();
                String finishTime = viewDelegate.order_confirm_ay_finish_time.getText().toString().trim();
                String orderNum = viewDelegate.order_confirm_ay_order_num.getText().toString().trim();
                // Rejects the search when all three inputs are empty.
                if(TextUtils.isEmpty(createTime)  && TextUtils.isEmpty(finishTime) &&
                        TextUtils.isEmpty(orderNum)){
                    ToastUtils.showTextToast("创建日期和订单编号不可同时为空");
                    return;
                }
                // Without an order number, both ends of the date range are needed; with one, a
                // partial or empty range is still accepted.
                if(TextUtils.isEmpty(orderNum) &&
                        (TextUtils.isEmpty(createTime) || TextUtils.isEmpty(finishTime))){
                    ToastUtils.showTextToast("创建日期的起始时间和截止时间不可为空");
                    return;
                }
                // Removing the dashes turns yyyy-MM-dd into an eight-digit integer, so numeric
                // order matches calendar order. If either value fails to parse, the exception is
                // printed and the search goes on without this check.
                if(!TextUtils.isEmpty(createTime) && !TextUtils.isEmpty(finishTime)){
                    try{
                        String createDate = createTime.replaceAll("-", "");
                        String finishDate = finishTime.replaceAll("-", "");
                        if(Integer.parseInt(createDate) > Integer.parseInt(finishDate)){
                            ToastUtils.showTextToast("截止时间不能小于起始时间");
                            return;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                String orderStatusValue = null;
                String currentPosition = (String) viewDelegate.order_search_spinner.getSelectedItem();
                int positionInt = -1;
                // The label is first mapped to a position and then to a code. For example, the
                // third label gives position 2, which gives "30". A label matching none of the
                // cases leaves orderStatusValue null.
                switch (currentPosition){
                    case "已发布":
                        positionInt = 0;
                        break;
                    case "提交中":
                        positionInt = 1;
                        break;
                    case "已确认":
                        positionInt = 2;
                        break;
                    case "已注销":
                        positionInt = 3;
                        break;
                    default:
                        break;
                }
                switch (positionInt){
                    case 0:
                        orderStatusValue = "10";
                        break;
                    case 1:
                        orderStatusValue = "21";
                        break;
                    case 2:
                        orderStatusValue = "30";
                        break;
                    case 3:
                        orderStatusValue = "60";
                        break;
                    default:
                        break;
                }
                // The finish time is passed before the create time, in the order the list
                // activity's parameters take them.
                OrderSearchListActivity.actionStartWithData(mCurrentContext, orderNum,
                        finishTime, createTime, orderStatusValue);
                break;
        }
    }
}
