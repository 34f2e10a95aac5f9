/*
 * Provides activity_pay_suggest and exposes its title bar, two code inputs, two date text fields
 * and their close views as public @ViewInject fields. controlView attaches a MyTextWatcher to each
 * date field and hands it the matching close view.
 */
package com.cyroza.ecp.delegate;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.cyroza.ecp.other.MyTextWatcher;
import com.bradania.library.mvp.view.AppDelegate;

import org.xutils.view.annotation.ViewInject;

public class PaySuggestAyDelegate extends AppDelegate {

    public
    @ViewInject(R.id.title_bar_back)
    View title_bar_back; //返回按钮

    public
    @ViewInject(R.id.title_bar_name)
    TextView title_bar_name;

    public
    @ViewInject(R.id.pay_suggestion_code)
    EditText pay_suggestion_code;
    public
    @ViewInject(R.id.pay_suggestion_goufang_code)
    EditText pay_suggestion_goufang_code;

    public
    @ViewInject(R.id.create_time)
    TextView create_time;
    public
    @ViewInject(R.id.finish_time)
    TextView finish_time;

    public
    @ViewInject(R.id.begin_date_close)
    View begin_date_close;
    public
    @ViewInject(R.id.end_date_close)
    View end_date_close;

    @Override
    public void controlView() {
        // Pairs create_time with begin_date_close and finish_time with end_date_close. Swapping
        // them would hand each watcher the other field's close view.
        create_time.addTextChangedListener(new MyTextWatcher(begin_date_close));
        finish_time.addTextChangedListener(new MyTextWatcher(end_date_close));

    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_pay_suggest;
    }
}
