/*
 * Asks the gateway for the report page of the stored login account, sending an empty string if
 * none is stored, and shows that page in a WebView with JavaScript turned on. A progress dialog
 * covers the request. If the reply has status "0" and a non-empty reportUrl, that address is
 * loaded; any other reply shows an error toast. Back walks through the WebView history first,
 * while the title-bar back button closes the screen at once.
 */
package com.cyroza.ecp.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyroza.ecp.R;
import com.cyroza.ecp.delegate.ReportQueryAyDelegate;
import com.cyroza.ecp.mode.ReportQueryBean;
import com.cyroza.ecp.other.net.OnRequestCallBack;
import com.cyroza.utils.GsonUtil;
import com.bradania.library.develop.utils.file.PreferenceUtil;
import com.bradania.library.ui.utils.ToastUtils;

/**
 * "报表查询": asks the gateway for the user's report page and shows it in the WebView.
 */
public class ReportQueryActivity extends BaseActivityPresenter<ReportQueryAyDelegate> {

    @Override
    protected void initViewOther() {
        viewDelegate.title_bar_name.setText("报表查询");
        viewDelegate.title_bar_back.setVisibility(View.VISIBLE);
        viewDelegate.setOnClickListener(this, R.id.title_bar_back);
        WebView webView = viewDelegate.webview;
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen, not in a browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Shown before the request and dismissed first thing in the callback, whatever the
        // outcome.
        showProgressDlg();
        ReportQueryBean.request(new OnRequestCallBack() {
            @Override
            public void callBack(String result, int state, String errorMsg) {
                dismissProgressDlg();
                // Also returns when the screen is closing, so a late reply neither loads the page
                // nor shows a toast.
                if (state != STATE_SUCCESS || isFinishing()) {
                    return;
                }
                ReportQueryBean bean = GsonUtil.jsonToObject(ReportQueryBean.class, result);
                if (bean != null && bean.response != null && "0".equals(bean.response.status)
                        && bean.response.data != null && bean.response.data.result != null
                        && !TextUtils.isEmpty(bean.response.data.result.reportUrl)) {
                    viewDelegate.webview.loadUrl(bean.response.data.result.reportUrl);
                } else {
                    // A message such as "超时" gives "获取报表失败:超时"; with no message, or a reply that
                    // cannot be parsed, only "获取报表失败" is shown.
                    ToastUtils.showTextToast("获取报表失败" + (bean == null || bean.response == null
                            || TextUtils.isEmpty(bean.response.message) ? "" : ":" + bean.response.message));
                }
            }
        }, PreferenceUtil.getInstance().getString("login.account", ""));
    }

    @Override
    public void onBackPressed() {
        // Page history comes first; the screen closes only from the first page loaded.
        if (viewDelegate.webview.canGoBack()) {
            viewDelegate.webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onClick(int vId, View v) {
        switch (vId) {
            // Closes the screen directly, whatever page history the WebView has.
            case R.id.title_bar_back:
                finish();
                break;
        }
    }
}
