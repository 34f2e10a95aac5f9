/*
 * Holds the views of a web page screen, filled by xUtils @ViewInject from the layout named below.
 * The fields are public so the activity can show or hide the title bar and drive the WebView.
 */
package com.cyroza.ecp.delegate;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.bradania.library.mvp.view.AppDelegate;

import org.xutils.view.annotation.ViewInject;

/**
 * Full-screen web page under an optional title bar.
 */
public class CommonWebDelegate extends AppDelegate {
    /**
     * The whole title bar as one view, so it can be hidden as a unit.
     */
    public
    @ViewInject(R.id.common_web_title_bar)
    View common_web_title_bar;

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
        return R.layout.activity_common_web;
    }
}
