package com.cyroza.applibrary.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Base activity: loading dialog, soft-keyboard and toolbar helpers, and the report context
 * (module, sub-menu, region and category codes) taken from the intent and passed on by
 * generateIntent.
 */
public class GomeBaseActivity extends AppCompatActivity {

    /** Intent extra keys of the report context. */
    private static final String EXTRA_MODULE = "main.module";
    /**
     * Each screen reads these keys from what the previous screen wrote in generateIntent.
     */
    private static final String EXTRA_SUB_MENU = "sub.menu";
    private static final String EXTRA_DQDM = "dqdm";
    private static final String EXTRA_PLDM = "pldm";

    /** 报表模块 ("unsalable.report" / "defect.report") */
    protected String mModuleName;
    /** 子菜单 ("da.qu", "fen.bu", "pin.lei", "pin.pai", "xing.hao") */
    protected String mSubMenuName;
    /** 大区代码 */
    protected String mDqdm;
    /** 品类代码 */
    protected String mPldm;
    /**
     * Set 300 ms after creation, so spinner selections fired while the views are set up are
     * ignored.
     */
    protected boolean isSpinnerListenerEnable = false;

    private final Handler mHandler = new Handler();
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Any field is null when the starting intent lacks its extra, and is passed on as null.
        mModuleName = intent.getStringExtra(EXTRA_MODULE);
        mSubMenuName = intent.getStringExtra(EXTRA_SUB_MENU);
        mDqdm = intent.getStringExtra(EXTRA_DQDM);
        mPldm = intent.getStringExtra(EXTRA_PLDM);
        // Removed in onDestroy, so this task never runs after the activity is destroyed.
        mHandler.postDelayed(() -> isSpinnerListenerEnable = true, 300);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message of this handler.
        mHandler.removeCallbacksAndMessages(null);
        // Dismissed before super.onDestroy so the dialog window does not outlive the activity.
        dismissProgressDlg();
        super.onDestroy();
    }

    public String getMoudleName() {
        return mModuleName;
    }

    /**
     * Intent for target that carries this screen's extras forward; null when target is null.
     */
    protected Intent generateIntent(Class<?> target) {
        if (target == null) {
            return null;
        }
        Intent intent = new Intent(this, target);
        // All incoming extras are copied first; the four report fields written after them then
        // win.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_MODULE, mModuleName);
        intent.putExtra(EXTRA_SUB_MENU, mSubMenuName);
        intent.putExtra(EXTRA_DQDM, mDqdm);
        intent.putExtra(EXTRA_PLDM, mPldm);
        return intent;
    }

    /**
     * Hides the action bar (toolbar) that the theme gives the window, if any.
     */
    protected void hideToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public void showProgressDlg() {
        showProgressDlg("加载中…", true);
    }

    public void showProgressDlg(String message, boolean cancelable) {
        // A finishing activity cannot show a dialog; showing one then can fail with a bad window
        // token.
        if (isFinishing()) {
            return;
        }
        // One dialog per activity, reused; later calls only change its message and cancelable.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(cancelable);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void dismissProgressDlg() {
        // Does nothing when no dialog was ever made or it is already closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Closes the soft keyboard that the focused view (or the window) has open.
     */
    public void dismissInputMethod() {
        View focus = getCurrentFocus();
        // Without a focused view the decor view is used, which gives a token of the same window.
        View view = focus != null ? focus : getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 put no limit on hiding, so the keyboard closes however it was opened.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Keeps the soft keyboard hidden when this window gets the focus back.
     */
    public void hideSoftInput() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
