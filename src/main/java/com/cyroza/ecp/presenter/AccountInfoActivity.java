/*
 * Account screen that shows the back button, a fixed title and the account name saved under the
 * "login.account" preference (empty when none is saved), and opens a QR-code dialog from the
 * download button.
 */
package com.cyroza.ecp.presenter;

import android.os.Bundle;
import android.view.View;

import com.cyroza.ecp.R;
import com.cyroza.ecp.delegate.AccountInfoAyDelegate;
import com.cyroza.ecp.other.QRCodeDialog;
import com.bradania.library.develop.utils.file.PreferenceUtil;

public class AccountInfoActivity extends BaseActivityPresenter<AccountInfoAyDelegate> {
    private QRCodeDialog qrCodeDialog;

    @Override
    protected void initViewOther() {
        viewDelegate.title_bar_back.setVisibility(View.VISIBLE);
        viewDelegate.title_bar_name.setText("账户信息");

        viewDelegate.user_name.setText(PreferenceUtil.getInstance().getString("login.account", ""));

        viewDelegate.setOnClickListener(this, R.id.title_bar_back, R.id.download_erweima);
    }

    @Override
    protected void onClick(int id, View v) {
        switch (id) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.download_erweima:
                // The dialog is built on the first tap and then kept, so later taps show the same
                // instance again.
                if (qrCodeDialog == null) {
                    qrCodeDialog = new QRCodeDialog(mCurrentContext);
                }
                qrCodeDialog.show();
                break;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
