/*
 * Collects a delivery person's name and phone and an installer's name and phone, then hands all
 * four to the OnConfirmListener. The dialog closes only when every field is filled.
 */
package com.cyroza.ecp.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.cyroza.ecp.R;

public class ExDCDialog extends BaseDialog {

    private EditText etAZName;
    private EditText etAZTel;
    private EditText etPSName;
    private EditText etPSTel;
    private OnConfirmListener onConfirmListener;

    public ExDCDialog(Context context) {
        super(context);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_ex_dc;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("发货");
        etAZName = findViewById(R.id.et_az_name);
        etAZTel = findViewById(R.id.et_az_tel);
        etPSName = findViewById(R.id.et_ps_name);
        etPSTel = findViewById(R.id.et_ps_tel);
    }

    @Override
    protected void ConfirmData() {
        // Fields are checked in this order: delivery name, delivery phone, installer name,
        // installer phone. The first empty one gets an error and confirm stops there, so at most
        // one error shows per tap; with all four blank, only the delivery-name field is flagged.
        String psName = etPSName.getText() + "";
        if (TextUtils.isEmpty(psName)) {
            etPSName.setError("请输入配送人姓名");
            return;
        }
        String psTel = etPSTel.getText() + "";
        if (TextUtils.isEmpty(psTel)) {
            etPSTel.setError("请输入配送人电话");
            return;
        }
        // The local etAZName shadows the field, so the view is reached through this.etAZName and
        // the plain name holds the text.
        String etAZName = this.etAZName.getText() + "";
        if (TextUtils.isEmpty(etAZName)) {
            this.etAZName.setError("请输入安装人姓名");
            return;
        }
        String etAZTel = this.etAZTel.getText() + "";
        if (TextUtils.isEmpty(etAZTel)) {
            this.etAZTel.setError("请输入安装人电话");
            return;
        }
        // Only a fully filled form reaches this point. The dialog closes, then the listener gets
        // the values in delivery-then-installer order, so setOnConfirmListener must have been
        // called first.
        super.ConfirmData();
        onConfirmListener.resultData(psName, psTel, etAZName, etAZTel);
    }

    public interface OnConfirmListener {
        void resultData(String psName, String psTel, String azName, String azTel);
    }


}
