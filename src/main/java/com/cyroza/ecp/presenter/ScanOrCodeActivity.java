/*
 * Shows the text of a code read by the zxing CaptureActivity. On a fresh start the screen launches
 * the scanner for a result, and onActivityResult puts the decoded string into scan_content or
 * closes the screen when nothing came back. The shown text is saved in the instance state and
 * restored when the activity is recreated, so recreation does not open the scanner again.
 */
package com.cyroza.ecp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyroza.ecp.R;
import com.cyroza.ecp.delegate.ScanOrCodedAyDelegate;
import com.bradania.library.ui.utils.ToastUtils;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

/**
 * "扫一扫": opens the code scanner at once and shows the text of the scanned code. Leaving the
 * scanner without a result closes this screen too; "确定" closes it.
 */
public class ScanOrCodeActivity extends BaseActivityPresenter<ScanOrCodedAyDelegate> {

    private static final int REQUEST_SCAN = 1;
    private static final String STATE_CONTENT = "scan.content";

    @Override
    protected void initViewOther() {
        viewDelegate.title_bar_name.setText("扫一扫");
        viewDelegate.title_bar_back.setVisibility(View.VISIBLE);
        viewDelegate.title_bar_right_btn.setVisibility(View.VISIBLE);
        viewDelegate.title_bar_right_btn.setText("确定");
        viewDelegate.setOnClickListener(this, R.id.title_bar_back, R.id.title_bar_right_btn);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // savedInstanceState is null only on a fresh start; after recreation the scan was already
        // handled, so only the saved text is put back.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_SCAN);
        } else {
            viewDelegate.scan_content.setText(savedInstanceState.getString(STATE_CONTENT));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CONTENT, viewDelegate.scan_content.getText().toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are left to the superclass.
        if (requestCode != REQUEST_SCAN) {
            return;
        }
        Bundle bundle = data == null ? null : data.getExtras();
        // A cancelled scan (RESULT_CANCELED) or an intent without extras closes this screen, since
        // there is nothing to show.
        if (resultCode != RESULT_OK || bundle == null) {
            finish();
            return;
        }
        if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
            viewDelegate.scan_content.setText(bundle.getString(CodeUtils.RESULT_STRING));
        } else {
            ToastUtils.showTextToast("解析二维码失败");
        }
    }

    @Override
    protected void onClick(int vId, View v) {
        switch (vId) {
            case R.id.title_bar_back:
            case R.id.title_bar_right_btn:
                finish();
                break;
        }
    }
}
