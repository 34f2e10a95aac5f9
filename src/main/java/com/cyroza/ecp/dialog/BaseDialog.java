/*
 * Base class for the app's custom dialogs. It wraps each subclass layout in a shared frame that
 * holds a title and cancel and confirm buttons, then onCreate runs initView, initData and
 * initEvent in that order. Subclasses supply the layout through getLayoutRes and override
 * ConfirmData to check and report their input. The default confirm just cancels the dialog.
 */
package com.cyroza.ecp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyroza.applibrary.activity.GomeBaseActivity;
import com.cyroza.ecp.R;

abstract class BaseDialog extends Dialog {

    /**
     * Cast from the constructor argument, so every dialog must be built with a GomeBaseActivity;
     * any other Context throws ClassCastException.
     */
    protected GomeBaseActivity context;
    private TextView tvCancel;
    private TextView tvConfirm;
    private TextView tvTitle;


    public BaseDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = (GomeBaseActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass layout is inflated with no parent, then setMyContentView places it inside
        // the shared frame.
        setMyContentView(LayoutInflater.from(context).inflate(getLayoutRes(), null));
        setCanceledOnTouchOutside(false);
        // The order matters: initData and initEvent use the views that initView looks up, and
        // overriding subclasses call super.initView first so the shared buttons and title exist.
        initView();
        initData();
        initEvent();
    }


    private void setMyContentView(View View) {
        // The shared frame must be set first so that findViewById can find dialog_view_root to
        // host the subclass view.
        super.setContentView(R.layout.dialog_custom);
        FrameLayout dialog_view_root = findViewById(R.id.dialog_view_root);
        dialog_view_root.addView(View);
    }

    protected abstract int getLayoutRes();


    protected void initView() {
        tvCancel = findViewById(R.id.btn_dialog_cancel);
        tvConfirm = findViewById(R.id.btn_dialog_confirm);
        tvTitle = findViewById(R.id.dialog_title_text);
    }

    protected void initData() {

    }

    /**
     * Writes the custom title view, not the window title; it works only after onCreate has run
     * initView, because tvTitle is null before that.
     */
    protected void setTitle(String title) {
        tvTitle.setText(title);
    }

    protected void initEvent() {
        // Cancel simply closes the dialog. Confirm goes through ConfirmData, so a subclass can
        // check its input first and decide whether to close.
        tvCancel.setOnClickListener(v -> cancel());
        tvConfirm.setOnClickListener(v -> ConfirmData());
    }

    /**
     * Subclasses that check input call this only after their checks pass.
     */
    protected void ConfirmData() {
        cancel();
    }


    /**
     * Shows a plain message box whose one button dismisses it; ExKDDialog uses it for server
     * messages.
     */
    protected void showMessageDlg(String message) {
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(R.string.confirm, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Opens a new OrderStatusDialog with the given codes, separate from this dialog.
     */
    public void showOrderCodeDialog(String orderCode, String orderItemCode) {
        OrderStatusDialog dialog = new OrderStatusDialog(context);
        dialog.setTitle("发货");
        dialog.setOrderCode(orderCode);
        dialog.setOrderItemCode(orderItemCode);
        dialog.show();
    }
}
