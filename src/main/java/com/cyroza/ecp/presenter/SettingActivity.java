/*
 * Settings screen that shows the installed version name. The title bar back button closes it, and
 * tapping the version row starts an update check.
 */
package com.cyroza.ecp.presenter;

import android.os.Bundle;
import android.view.View;

import com.cyroza.ecp.R;
import com.cyroza.ecp.delegate.SettingAyDelegate;
import com.bradania.library.develop.utils.main.AppUtils;

/**
 * Settings of the old main screen: shows the installed version; tapping it checks for an update.
 */
public class SettingActivity extends BaseActivityPresenter<SettingAyDelegate> {

    @Override
    protected void initViewOther() {
        viewDelegate.title_bar_name.setText("设置");
        viewDelegate.title_bar_back.setVisibility(View.VISIBLE);
        viewDelegate.setOnClickListener(this, R.id.title_bar_back, R.id.setting_ay_current_version);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The version name comes from AppUtils, e.g. "1.2.0" is shown as "当前版本V 1.2.0".
        viewDelegate.setting_ay_current_version.setText(String.format("当前版本V %s", AppUtils.getAppVersionName()));
    }

    @Override
    protected void onClick(int vId, View v) {
        switch (vId) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.setting_ay_current_version:
                // The progress dialog is shown before checkUpdate runs; the text handed to it
                // reads "already the latest version".
                showProgressDlg();
                checkUpdate("当前已是最新版本");
                break;
        }
    }
}
