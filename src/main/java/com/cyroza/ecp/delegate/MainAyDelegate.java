/*
 * Returns activity_main as the root layout and exposes its title bar, a ViewPager with a
 * CircleIndicator, and a GridView as public @ViewInject fields. The pager and the indicator are
 * separate fields here, and this class makes no link between them.
 */
package com.cyroza.ecp.delegate;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.cyroza.ecp.other.CircleIndicator;
import com.bradania.library.mvp.view.AppDelegate;

import org.xutils.view.annotation.ViewInject;

public class MainAyDelegate extends AppDelegate {
    public
    @ViewInject(R.id.title_bar_back)
    View mBackBtn; //返回按钮
    public
    @ViewInject(R.id.title_bar_name)
    TextView mTitleBarName; //title
    public
    @ViewInject(R.id.title_bar_right_btn)
    TextView title_bar_right_btn; //扫一扫

    public
    @ViewInject(R.id.viewpager)
    ViewPager viewpager;

    public
    @ViewInject(R.id.indicator)
    CircleIndicator indicator;

    public
    @ViewInject(R.id.main_ay_gv)
    GridView main_ay_gv;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_main;
    }
}
