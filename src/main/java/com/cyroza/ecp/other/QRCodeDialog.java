/*
 * Dialog that only sets the dialog_qr_code layout as its content; the view and data setup hooks do
 * nothing.
 */
package com.cyroza.ecp.other;

import android.content.Context;

import com.cyroza.ecp.R;
import com.bradania.library.develop.base.BaseDialog;

public class QRCodeDialog extends BaseDialog {

    public QRCodeDialog(Context context) {
        super(context);
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.dialog_qr_code);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }
}
