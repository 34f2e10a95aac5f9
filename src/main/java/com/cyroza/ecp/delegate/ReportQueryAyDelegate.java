/*
 * Returns activity_report_query as the root layout and exposes its title bar views and a WebView
 * as public @ViewInject fields. No WebView settings or page loading happen in this class.
 */
package com.cyroza.ecp.delegate;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.bradania.library.mvp.view.AppDelegate;

import org.xutils.view.annotation.ViewInject;

public class ReportQueryAyDelegate extends AppDelegate {
    public
    @ViewInject(R.id.title_bar_back)
    View title_bar_back; //返回按钮

    public
    @ViewInject(R.id.title_bar_name)
    TextView title_bar_name;

    public
    @ViewInject(R.id.webview)
    WebView webview;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_report_query;
    }
}
