/*
 * Filter dialog for searching orders. The order status and order type spinners are filled from
 * JSON asset files, and two text fields open date pickers for the start and end time. The spinner
 * listeners and the pickers store their choices in fields, and confirm closes the dialog and hands
 * status, type, start and end to the OnConfirmListener. The start and end time stay null unless a
 * date was picked.
 */
package com.cyroza.ecp.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.cyroza.ecp.adapter.SpinnerAdapter;
import com.cyroza.ecp.bean.SpinnerDataEntity;
import com.cyroza.ecp.utils.DatePickerFactory;
import com.cyroza.module.im.utils.DateUtils;
import com.cyroza.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.bradania.library.develop.utils.file.FileUtil;

import java.util.List;

public class SearchDAOrderFilterDialog extends BaseDialog {

    private Spinner spOrderType;
    private Spinner spOrderStatus;

    private OnConfirmListener onConfirmListener;
    private TextView tvStartTime;
    private TextView tvEndTime;

    private String orderType;
    private String orderStatus;
    private String startTime;
    private String endTime;

    public SearchDAOrderFilterDialog(Context context) {
        super(context);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_da_order_search;
    }

    @Override
    protected void initData() {
        {//订单状态
            String json = FileUtil.getFromAssets("order_status.json");
            List<SpinnerDataEntity> list = GsonUtil.jsonToList(new TypeToken<List<SpinnerDataEntity>>() {
            }.getType(), json);
            // An "all" entry with an empty value goes first, so the status filter can be left
            // open. The type list gets no such entry, so its first asset entry becomes the
            // default.
            list.add(0, new SpinnerDataEntity("全部", ""));
            SpinnerAdapter adapter = new SpinnerAdapter(context, list);
            spOrderStatus.setAdapter(adapter);
            spOrderStatus.setSelection(0, false);
        }

        {//订单类型
            String json = FileUtil.getFromAssets("order_type.json");
            List<SpinnerDataEntity> list = GsonUtil.jsonToList(new TypeToken<List<SpinnerDataEntity>>() {
            }.getType(), json);
            SpinnerAdapter adapter = new SpinnerAdapter(context, list);
            spOrderType.setAdapter(adapter);
            spOrderType.setSelection(0, false);
        }

    }

    @Override
    protected void initView() {
        super.initView();
        spOrderType = (Spinner) findViewById(R.id.sp_order_type);
        spOrderStatus = (Spinner) findViewById(R.id.sp_order_status);
        tvStartTime = (TextView) findViewById(R.id.order_start_time);
        tvEndTime = (TextView) findViewById(R.id.order_end_time);
        setTitle("带安订单查询");
    }


    @Override
    protected void initEvent() {
        super.initEvent();
        spOrderType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item is a SpinnerDataEntity, and the listener later receives its
                // value, not its label.
                SpinnerDataEntity o = (SpinnerDataEntity) parent.getAdapter().getItem(position);

                orderType = o.value;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spOrderStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SpinnerDataEntity o = (SpinnerDataEntity) parent.getAdapter().getItem(position);
                orderStatus = o.value;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The picked time is shown as yyyy-MM-dd HH:mm, but ":00" is appended to the stored value,
        // so the listener gets seconds too; a pick shown ending in 14:05 is sent ending in
        // 14:05:00.
        tvStartTime.setOnClickListener(v -> {
            DatePickerFactory.get(context, (date, v1) -> {
                startTime = DateUtils.format(date, "yyyy-MM-dd HH:mm");
                tvStartTime.setText(startTime);
                startTime = startTime + ":00";
            }).setTitleText("开始日期").build().show();
        });
        // Same as the start time: the field shows minutes and the stored value gets ":00" for
        // seconds.
        tvEndTime.setOnClickListener(v -> {
            DatePickerFactory.get(context, (date, v1) -> {
                endTime = DateUtils.format(date, "yyyy-MM-dd HH:mm");
                tvEndTime.setText(endTime);
                endTime = endTime + ":00";
            }).setTitleText("截止日期").build().show();
        });
    }


    @Override
    protected void ConfirmData() {
        // Closes first, then reports the current choices in the order status, type, start, end;
        // setOnConfirmListener must have been called before the user confirms.
        super.ConfirmData();
        onConfirmListener.resultData(orderStatus, orderType, startTime, endTime);
    }

    public interface OnConfirmListener {
        void resultData(String orderStatus, String orderType, String startTime, String endTime);
    }

}
