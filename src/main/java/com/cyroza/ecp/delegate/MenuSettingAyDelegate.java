/*
 * Returns activity_menu_setting as the root layout and exposes the back, name and right-hand
 * button views of its title bar, plus a ListView, as public @ViewInject fields. The class itself
 * attaches no listeners or adapter.
 */
package com.cyroza.ecp.delegate;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.bradania.library.mvp.view.AppDelegate;

import org.xutils.view.annotation.ViewInject;

public class MenuSettingAyDelegate extends AppDelegate {
    public
    @ViewInject(R.id.title_bar_back)
    View title_bar_back; //返回按钮
    public
    @ViewInject(R.id.title_bar_name)
    TextView title_bar_name; //title
    public
    @ViewInject(R.id.title_bar_right_btn)
    TextView title_bar_right_btn; //确定

    public
    @ViewInject(R.id.listview)
    ListView listview;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_menu_setting;
    }
}
