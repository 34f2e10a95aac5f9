/*
 * Payment-suggestion search form. Date pickers fill the creation start and end fields, the close
 * buttons clear them, and the back button finishes the screen. Search checks the inputs, then
 * opens PaySuggestListActivity with the buyer code, suggestion code and both dates.
 */
package com.cyroza.ecp.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cyroza.ecp.R;
import com.cyroza.ecp.delegate.PaySuggestAyDelegate;
import com.bradania.library.ui.dialog.DialogUtils;
import com.bradania.library.ui.utils.ToastUtils;

public class PaySuggestActivity extends BaseActivityPresenter<PaySuggestAyDelegate> {

    @Override
    protected void initViewOther() {
        viewDelegate.title_bar_name.setText("付款建议查询");
        viewDelegate.title_bar_back.setVisibility(View.VISIBLE);
        // Each clickable view is registered here; a field tap and its icon share one case in
        // onClick.
        viewDelegate.setOnClickListener(this, R.id.title_bar_back, R.id.search,
                R.id.create_time_pic, R.id.finish_time_pic, R.id.finish_time, R.id.create_time, R.id.begin_date_close, R.id.end_date_close);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onClick(int v, View view) {
        switch (v) {
            case R.id.begin_date_close:
                viewDelegate.create_time.setText("");
                break;
            case R.id.end_date_close:
                viewDelegate.finish_time.setText("");
                break;
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.create_time:
            case R.id.create_time_pic:
                // The picker writes the chosen date into the field in yyyy-MM-dd form, which the
                // search comparison depends on.
                DialogUtils.showDatePickerDialog(mCurrentContext, "yyyy-MM-dd", viewDelegate.create_time);
                break;
            case R.id.finish_time:
            case R.id.finish_time_pic:
                DialogUtils.showDatePickerDialog(mCurrentContext, "yyyy-MM-dd", viewDelegate.finish_time);
                break;
            case R.id.search:
                final String begin = viewDelegate.create_time.getText().toString().trim();
                final String end = viewDelegate.finish_time.getText().toString().trim();
                final String code = viewDelegate.pay_suggestion_code.getText().toString().trim();
                final String goufang_code = viewDelegate.pay_suggestion_goufang_code.getText().toString().trim();
                // At least one of the four inputs must be filled in.
                if (TextUtils.isEmpty(begin) && TextUtils.isEmpty(end)
                        && TextUtils.isEmpty(code) && TextUtils.isEmpty(goufang_code)) {
                    ToastUtils.showTextToast("创建日期、购方代码和付款建议号不可同时为空");
                    return;
                }
                // Without either code, both dates are required; e.g. only a start date and no
                // codes fails here.
                if (TextUtils.isEmpty(code) && TextUtils.isEmpty(goufang_code)
                        && (TextUtils.isEmpty(begin) || TextUtils.isEmpty(end))
                        ) {
                    ToastUtils.showTextToast("创建日期的起始时间和截止时间不可为空");
                    return;
                }
                // Removing the dashes turns yyyy-MM-dd into an eight-digit number whose numeric
                // order matches calendar order. A parse failure is only logged, and the search
                // goes ahead.
                if (!TextUtils.isEmpty(begin) && !TextUtils.isEmpty(end)) {
                    try {
                        int beginDate = Integer.parseInt(begin.replaceAll("-", ""));
                        int endDate = Integer.parseInt(end.replaceAll("-", ""));
                        if (beginDate > endDate) {
                            ToastUtils.showTextToast("截止时间不能小于起始时间");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Empty fields are passed as empty strings; the final argument is null.
                PaySuggestListActivity.actionStartWithData(mCurrentContext, goufang_code, code, begin, end, null);

                break;
        }
    }
}
