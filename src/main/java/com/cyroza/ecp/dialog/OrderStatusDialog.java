/*
 * Shows an order code and an order item code in the shared dialog frame, and confirm closes it and
 * then calls OnDialogConfirmListener.onConfirm. The setters return this so calls can be chained.
 * The text views are looked up in initView during onCreate, which runs on the first show, so the
 * code setters work only after the dialog has been shown, e.g. showDialog().setOrderCode(c).
 */
package com.cyroza.ecp.dialog;

import android.content.Context;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.cyroza.ecp.listener.OnDialogConfirmListener;

public class OrderStatusDialog extends BaseDialog {

    private TextView tvOrderCode;
    private TextView tvOrderItemCode;
    public OnDialogConfirmListener confirmListener;

    public void setConfirmListener(OnDialogConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public OrderStatusDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_order_status;
    }

    @Override
    protected void initView() {
        super.initView();
        tvOrderCode = findViewById(R.id.tv_order_code);
        tvOrderItemCode = findViewById(R.id.tv_order_item_code);
    }

    @Override
    protected void ConfirmData() {
        // Closes first, then notifies the listener, so setConfirmListener must have been called
        // before the user confirms.
        super.ConfirmData();
        confirmListener.onConfirm();
    }

    /**
     * A public, chainable wrapper around BaseDialog's protected setTitle, which writes the custom
     * title view.
     */
    public OrderStatusDialog setOrderTitle(String title) {
        setTitle(title);
        return this;
    }

    public OrderStatusDialog setOrderCode(String orderCode) {
        // tvOrderCode is null until the dialog has been shown once.
        tvOrderCode.setText(orderCode);
        return this;
    }

    public OrderStatusDialog setOrderItemCode(String orderItemCode) {
        tvOrderItemCode.setText(orderItemCode);
        return this;
    }

    public OrderStatusDialog showDialog() {
        show();
        return this;
    }
}
