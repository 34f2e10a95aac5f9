/*
 * Search form for billing lists. Three spinners are filled from paired string arrays: one holds
 * the labels, and the other holds the values sent at the same index. Two date fields are filled
 * through date pickers, and their clear buttons empty them. On search, isValidInput checks the
 * dates first; the form is then copied into a BillSearchBean.RequestParams and passed to
 * BillSearchListActivity as the "extra.query.params" extra.
 */
package com.cyroza.ecp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.cyroza.ecp.R;
import com.cyroza.ecp.delegate.BillSearchDelegate;
import com.cyroza.ecp.mode.BillSearchBean;
import com.bradania.library.ui.dialog.DialogUtils;
import com.bradania.library.ui.utils.ToastUtils;

public class BillSearchActivity extends BaseActivityPresenter<BillSearchDelegate> {
    /**
     * Each label array is indexed in step with its value array, so position i in a spinner maps to
     * value i; the value array must be at least as long.
     */
    private String[] billCheckStatus;
    private String[] billCheckStatusValue;

    private String[] billConfirmStatus;
    private String[] billConfirmStatusValue;
    private String[] billType;
    private String[] billTypeValue;

    @Override
    protected void initViewOther() {
        viewDelegate.title_bar_name.setText("开票清单查询");
        viewDelegate.title_bar_back.setVisibility(View.VISIBLE);
        // Both the calendar icon and the text field of each date open the same picker.
        viewDelegate.setOnClickListener(this, R.id.title_bar_back, R.id.order_confirm_search, R.id.order_confirm_ay_create_time_pic,R.id.order_confirm_ay_finish_time_pic,
                R.id.order_confirm_ay_finish_time,R.id.order_confirm_ay_create_time,R.id.order_confirm_ay_create_time,R.id.begin_date_close,R.id.end_date_close);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        billCheckStatus = getResources().getStringArray(R.array.bill_check_state);
        billCheckStatusValue = getResources().getStringArray(R.array.bill_check_state_value);
        ArrayAdapter<String> mAdapter_model = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, billCheckStatus);
        mAdapter_model.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        viewDelegate.spinner_bill_check_state.setAdapter(mAdapter_model);
        // Both callbacks are empty; selections are read only at search time through
        // getSelectedItemPosition.
        viewDelegate.spinner_bill_check_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        billCheckStatus = getResources().getStringArray(R.array.bill_check_state);
        billCheckStatusValue = getResources().getStringArray(R.array.bill_check_state_value);
        ArrayAdapter<String> specAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, billCheckStatus);
        specAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        viewDelegate.spinner_bill_check_state.setAdapter(specAdapter);

        // Confirm-state labels and values, used with the same index pairing as the check state.
        billConfirmStatus = getResources().getStringArray(R.array.bill_confirm_state);
        billConfirmStatusValue = getResources().getStringArray(R.array.bill_confirm_state_value);

        ArrayAdapter<String> confirmAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, billConfirmStatus);
        confirmAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        viewDelegate.spinner_bill_confirm_state.setAdapter(confirmAdapter);

        // Bill-type labels and values, again paired by index.
        billType = getResources().getStringArray(R.array.bill_type);
        billTypeValue = getResources().getStringArray(R.array.bill_type_value);

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, billType);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        viewDelegate.spinner_bill_type.setAdapter(typeAdapter);
    }

    @Override
    protected void onClick(int id, View v) {
        switch (id) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.order_confirm_search:
                // Nothing is sent unless both dates are filled and in order.
                if (isValidInput()) {
                    String startTime = viewDelegate.order_confirm_ay_create_time.getText().toString().trim();
                    String endTime = viewDelegate.order_confirm_ay_finish_time.getText().toString().trim();

                    String billCode = viewDelegate.edit_bill_id.getText().toString().trim();
                    String buyerCode = viewDelegate.edit_buyer_code.getText().toString().trim();

                    BillSearchBean.RequestParams requestParams = new BillSearchBean.RequestParams();
                    // Blank text filters are left at their defaults rather than set to empty
                    // strings.
                    if (!TextUtils.isEmpty(billCode)) {
                        requestParams.billId = billCode;
                    }
                    if (!TextUtils.isEmpty(buyerCode)) {
                        requestParams.buyerCode = buyerCode;
                    }
                    int index = viewDelegate.spinner_bill_check_state.getSelectedItemPosition();
                    // Position 0 is skipped, so choosing the first entry adds no check-state
                    // filter; for example, position 2 sends billCheckStatusValue[2].
                    if (index > 0) {
                        requestParams.checkState = billCheckStatusValue[index];
                    }

                    index = viewDelegate.spinner_bill_confirm_state.getSelectedItemPosition();
                    if (index > 0) {
                        requestParams.confirmState = billConfirmStatusValue[index];
                    }

                    index = viewDelegate.spinner_bill_type.getSelectedItemPosition();
                    // Unlike the two state spinners, position 0 is also mapped here; the value is
                    // skipped only at -1, which the spinner reports when it has no selected item.
                    if (index >= 0) {
                        requestParams.type = billTypeValue[index];
                    }
//                  创建时间和截止时间  为必传
                    requestParams.startTime = startTime;

                    requestParams.endTime = endTime;

                    //跳转到结果页
                    Intent intent = new Intent(getBaseContext(), BillSearchListActivity.class);
                    // putExtra accepts this object only as a Serializable or Parcelable, so
                    // RequestParams must stay one of them.
                    intent.putExtra("extra.query.params", requestParams);

                    startActivity(intent);
                }
                break;
                //起始时间的 日期图标
            case R.id.order_confirm_ay_create_time_pic:
                //起始时间的日期输入框
            case R.id.order_confirm_ay_create_time:
                // The icon case falls through to the field case, so both open the picker, which
                // writes a yyyy-MM-dd date into the field.
                DialogUtils.showDatePickerDialog(mCurrentContext, "yyyy-MM-dd", viewDelegate.order_confirm_ay_create_time);
                break;
            //截止时间的日期图标
            case R.id.order_confirm_ay_finish_time_pic:
            case R.id.order_confirm_ay_finish_time:
                DialogUtils.showDatePickerDialog(mCurrentContext, "yyyy-MM-dd", viewDelegate.order_confirm_ay_finish_time);
                break;
            case R.id.begin_date_close:
                // After clearing, the next search fails the empty-date check until a new date is
                // picked.
                viewDelegate.order_confirm_ay_create_time.setText("");
                break;
            case R.id.end_date_close:
                viewDelegate.order_confirm_ay_finish_time.setText("");
                break;
        }
    }

    //输入合法性检查
    boolean isValidInput() {
        //起始时间必须填
        String timeStr = viewDelegate.order_confirm_ay_create_time.getText().toString().trim();
        //截止时间必须填
        String finishTimeStr = viewDelegate.order_confirm_ay_finish_time.getText().toString().trim();

        // Both dates must be non-empty before any other check runs.
        if (!TextUtils.isEmpty(timeStr) && !TextUtils.isEmpty(finishTimeStr)) {
            try {
                // Removing the dashes turns yyyy-MM-dd into an eight-digit yyyyMMdd number, so
                // numeric order matches calendar order; equal dates pass.
                String time = timeStr.replaceAll("-", "");
                String finishTime = finishTimeStr.replaceAll("-", "");
                if (Integer.parseInt(time) > Integer.parseInt(finishTime)) {
                    ToastUtils.showTextToast("截止时间不能小于起始时间");
                    return false;
                }
            } catch (Exception e) {
                // If either text does not parse as a number, the exception is only logged and the
                // dates are accepted without the order check.
                e.printStackTrace();
            }
            //检查开票清单类型
            if (viewDelegate.spinner_bill_type.getSelectedItemPosition() < 0) {
                ToastUtils.showTextToast("请选择开票清单类型");
            }
            return true;
        } else {
            // Reached when either date is empty; the search is blocked.
            ToastUtils.showTextToast("创建日期的起始时间和截止时间不可为空");
            return false;
        }
    }
}
