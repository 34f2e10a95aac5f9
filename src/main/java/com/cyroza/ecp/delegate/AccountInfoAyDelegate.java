/*
 * Supplies activity_account_info as the root layout and exposes its user name label and title bar
 * views as public fields, which xUtils @ViewInject fills by view id.
 */
package com.cyroza.ecp.delegate;

import android.view.View;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.bradania.library.mvp.view.AppDelegate;

import org.xutils.view.annotation.ViewInject;

public class AccountInfoAyDelegate extends AppDelegate {
    public
    @ViewInject(R.id.user_name)
    TextView user_name;

    public
    @ViewInject(R.id.title_bar_back)
    View title_bar_back; //返回按钮
    public
    @ViewInject(R.id.title_bar_name)
    TextView title_bar_name;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_account_info;
    }
}
