/*
 * Returns activity_main_new as the root layout and exposes a ViewPager and a BottomNavigationBar
 * as public @ViewInject fields. The delegate does not connect the two.
 */
package com.cyroza.ecp.delegate;

import android.support.v4.view.ViewPager;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.cyroza.ecp.R;
import com.bradania.library.mvp.view.AppDelegate;

import org.xutils.view.annotation.ViewInject;

public class NMainAyDelegate extends AppDelegate {

    public
    @ViewInject(R.id.vp_main)
    ViewPager viewpager;

    public
    @ViewInject(R.id.bottom_navigation_bar_container)
    BottomNavigationBar bottomNavigationBar;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_main_new;
    }
}
