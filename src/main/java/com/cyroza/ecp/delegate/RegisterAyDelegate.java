/*
 * Returns activity_register as the root layout and exposes the account, verification code,
 * password, password confirmation and key inputs, along with the get-code button and the title
 * bar, as public @ViewInject fields.
 */
package com.cyroza.ecp.delegate;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.bradania.library.mvp.view.AppDelegate;

import org.xutils.view.annotation.ViewInject;

public class RegisterAyDelegate extends AppDelegate {
    public
    @ViewInject(R.id.title_bar_back)
    View title_bar_back; //返回按钮
    public
    @ViewInject(R.id.title_bar_name)
    TextView title_bar_name;

    public
    @ViewInject(R.id.register_ay_account_et)
    EditText register_ay_account_et;

    public
    @ViewInject(R.id.register_ay_identifying_code)
    EditText register_ay_identifying_code;

    /**
     * Uses the forgetpw_pageone_getcode id, so activity_register must contain a view with that id
     * for this field to be injected.
     */
    public
    @ViewInject(R.id.forgetpw_pageone_getcode)
    TextView forgetpw_pageone_getcode;

    public
    @ViewInject(R.id.register_ay_pw)
    EditText register_ay_pw;
    public
    @ViewInject(R.id.register_ay_pw_confirm)
    EditText register_ay_pw_confirm;

    public
    @ViewInject(R.id.register_ay_key)
    EditText register_ay_key;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_register;
    }
}
