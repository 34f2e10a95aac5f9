/*
 * Returns activity_important_message as the root layout and exposes its title bar, a ViewPager and
 * a TabLayout as public @ViewInject fields. No pager adapter or tab link is set up in this class.
 */
package com.cyroza.ecp.delegate;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.bradania.library.mvp.view.AppDelegate;

import org.xutils.view.annotation.ViewInject;

public class ImportantMessageDelegate extends AppDelegate {

    public
    @ViewInject(R.id.title_bar_back)
    View title_bar_back; //返回按钮
    public
    @ViewInject(R.id.title_bar_name)
    TextView title_bar_name;
    public
    @ViewInject(R.id.vp_message)
    ViewPager vpMessage;
    public
    @ViewInject(R.id.tab_message)
    TabLayout tabMessage;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_important_message;
    }
}
