/*
 * Returns activity_setting as the root layout and exposes its title bar views and the
 * setting_ay_current_version TextView as public @ViewInject fields. No text is set on them in this
 * class.
 */
package com.cyroza.ecp.delegate;

import android.view.View;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.bradania.library.mvp.view.AppDelegate;

import org.xutils.view.annotation.ViewInject;

public class SettingAyDelegate extends AppDelegate {
    public
    @ViewInject(R.id.title_bar_back)
    View title_bar_back; //返回按钮

    public
    @ViewInject(R.id.title_bar_name)
    TextView title_bar_name;
    public
    @ViewInject(R.id.setting_ay_current_version)
    TextView setting_ay_current_version;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_setting;
    }
}
