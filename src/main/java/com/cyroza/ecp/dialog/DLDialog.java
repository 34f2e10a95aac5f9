/*
 * Asks for a single code and passes it to the OnConfirmListener once it is non-empty. An empty
 * entry leaves the dialog open with an error on the field.
 */
package com.cyroza.ecp.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.cyroza.ecp.R;

public class DLDialog extends BaseDialog {
    private EditText etCode;
    private OnConfirmListener onConfirmListener;

    public DLDialog(Context context) {
        super(context);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_dl;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("妥投");
        etCode = (EditText) findViewById(R.id.et_tt_code);
    }


    @Override
    protected void ConfirmData() {
        // Concatenation turns the Editable into a String.
        String code = etCode.getText() + "";
        if (TextUtils.isEmpty(code)) {
            etCode.setError("请输入妥投码");
            return;
        }
        // The dialog closes before the listener runs, and setOnConfirmListener must have been
        // called by then.
        super.ConfirmData();
        onConfirmListener.resultData(code);
    }

    public interface OnConfirmListener {
        void resultData(String code);
    }

}
