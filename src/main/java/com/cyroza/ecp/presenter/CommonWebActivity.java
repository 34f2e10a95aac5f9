/*
 * Shows the page whose address comes in the intent inside a WebView that has JavaScript and DOM
 * storage turned on. initViewOther sets up the title bar, the WebView and its clients, and
 * initData loads the address. The chrome client copies each page title it receives into the title
 * bar. The system back key walks back through the WebView history before it leaves the screen,
 * while the title-bar back button closes the screen at once.
 */
package com.cyroza.ecp.presenter;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyroza.ecp.R;
import com.cyroza.ecp.delegate.CommonWebDelegate;

/**
 * Shows the web page given in "extra.url". The title bar (with the page's title) is shown unless
 * "is.has.titlebar" is false.
 */
public class CommonWebActivity extends BaseActivityPresenter<CommonWebDelegate> {

    public static final String EXTRA_URL = "extra.url";
    public static final String EXTRA_HAS_TITLE_BAR = "is.has.titlebar";

    @Override
    protected void initViewOther() {
        viewDelegate.title_bar_back.setVisibility(View.VISIBLE);
        viewDelegate.setOnClickListener(this, R.id.title_bar_back);
        // A missing extra counts as true, so only a caller that passes false hides the bar.
        boolean hasTitleBar = getIntent().getBooleanExtra(EXTRA_HAS_TITLE_BAR, true);
        viewDelegate.common_web_title_bar.setVisibility(hasTitleBar ? View.VISIBLE : View.GONE);

        WebView webView = viewDelegate.webview;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open inside this screen, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title comes in after loading starts and is written even when the bar is
                // hidden.
                viewDelegate.title_bar_name.setText(title);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Without a URL extra nothing is loaded and the WebView stays blank.
        if (url != null) {
            viewDelegate.webview.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Page history comes first, so back leaves the screen only from the first page loaded.
        if (viewDelegate.webview.canGoBack()) {
            viewDelegate.webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onClick(int vId, View v) {
        switch (vId) {
            // Unlike the system back key, this closes the screen whatever page history there is.
            case R.id.title_bar_back:
                finish();
                break;
        }
    }
}
