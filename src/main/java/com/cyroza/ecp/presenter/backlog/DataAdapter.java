/*
 * Binds pending order rows into a list, filling text fields and building one tappable button per
 * action code found in the row's comma-separated executeFlag. statusMap turns each code into the
 * button label, and each button keeps its code as a tag. A tap goes to onClick, which matches the
 * tag and calls the matching method on the registered OnStatusClickListener, passing the row's
 * item.
 */
package com.cyroza.ecp.presenter.backlog;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyroza.baseapp.entity.DaiAnOrderInfo;
import com.cyroza.baseapp.utils.DensityUtil;
import com.cyroza.ecp.R;
import com.cyroza.ecp.listener.OnStatusClickListener;

public class DataAdapter extends BaseQuickAdapter<DaiAnOrderInfo.DataItem, BaseViewHolder> {
    /**
     * Maps each action code that may appear in executeFlag to the label shown on its button;
     * filled once by the constructor.
     */
    private ArrayMap<String, String> statusMap = new ArrayMap<>();
    private Context mContext;
    /**
     * Receives the button taps; onClick calls it with no null check, so set it before buttons can
     * be tapped.
     */
    private OnStatusClickListener onStatusClickListener;

    public void setOnStatusClickListener(OnStatusClickListener onStatusClickListener) {
        this.onStatusClickListener = onStatusClickListener;
    }

    /**
     * The context is kept for creating button TextViews in convert.
     */
    public DataAdapter(int layoutResId, Context context) {
        super(layoutResId);
        this.mContext = context;
        initStatus();
    }

    private void initStatus() {
        statusMap.put("SHORT", "安装码重发");
        statusMap.put("EX", "发货");
        statusMap.put("DL", "妥投");
        statusMap.put("CLA", "同意取消");
        statusMap.put("CLR", "拒绝取消");
        statusMap.put("RV", "拒收");
        statusMap.put("RT", "拒收入库");
        statusMap.put("CCO", "退单确认入库");
    }

    @Override
    protected void convert(BaseViewHolder helper, final DaiAnOrderInfo.DataItem item) {
        helper.setText(R.id.tv_saleQdCode, item.saleQdCode);
        helper.setText(R.id.tv_saleOrgCode, item.saleOrgCode);
        helper.setText(R.id.tv_orderCode, item.orderCode);
        helper.setText(R.id.tv_orderItemCode, item.orderItemCode);
        helper.setText(R.id.tv_orderStatus, item.orderStatus);
        helper.setText(R.id.tv_saleTime, item.saleTime);
        helper.setText(R.id.tv_customerName, item.customerName);
        helper.setText(R.id.tv_consigneeName, item.consigneeName);
        helper.setText(R.id.tv_consigneeTel1, item.consigneeTel1);

        LinearLayout linearLayout = helper.getView(R.id.btn_space);
        // Rows are recycled, so buttons from the item bound earlier are cleared first; without
        // this they would pile up on each rebind.
        linearLayout.removeAllViews();
        if (TextUtils.isEmpty(item.executeFlag)) return;

        // For example, "EX,DL" gives ["EX", "DL"] and two buttons, labelled from statusMap and
        // tagged "EX" and "DL".
        String[] statusArr = item.executeFlag.split(",");

        // split can still return nothing: "," split on "," gives an empty array because trailing
        // empty strings are dropped.
        if (statusArr.length <= 0) return;

        for (String status : statusArr) {
            final TextView textView = new TextView(mContext);

            textView.setBackgroundResource(R.drawable.shape_boder_gray);
            textView.setText(statusMap.get(status));

            // The raw code, not the label, is stored so onClick can choose a callback without
            // reverse lookup.
            textView.setTag(status);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // dp values are converted to pixels so spacing and padding stay the same across screen
            // densities.
            params.setMarginEnd(DensityUtil.dp2px(10));
            textView.setLayoutParams(params);

            textView.setPadding(DensityUtil.dp2px(10), DensityUtil.dp2px(3), DensityUtil.dp2px(10), DensityUtil.dp2px(3));
            textView.setOnClickListener(v -> onClick(textView, item));

            linearLayout.addView(textView);
        }
    }

    /**
     * Reads the code back from the tag and calls the matching listener method; a code with no case
     * here does nothing.
     */
    private void onClick(TextView textView, DaiAnOrderInfo.DataItem item) {
        String tag = textView.getTag().toString();
        switch (tag) {
            case "SHORT": {
                onStatusClickListener.onStatusShortClick(item);
                break;
            }
            case "EX": {
                onStatusClickListener.onStatusExClick(item);
                break;
            }
            case "DL": {
                onStatusClickListener.onStatusDLClick(item);
                break;
            }
            case "CLA": {
                onStatusClickListener.onStatusCLAClick(item);
                break;
            }
            case "CLR": {
                onStatusClickListener.onStatusCLRClick(item);
                break;
            }
            case "RV": {
                onStatusClickListener.onStatusRVClick(item);
                break;
            }
            case "RT": {
                onStatusClickListener.onStatusRTClick(item);
                break;
            }
            case "CCO": {
                onStatusClickListener.onStatusCCOClick(item);
                break;
            }
        }
    }


}
