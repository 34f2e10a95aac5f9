/*
 * Returns activity_login_new as the root layout and exposes the account field, the password field
 * and the Switch named for password visibility as public @ViewInject fields.
 */
package com.cyroza.ecp.delegate;

import android.widget.EditText;
import android.widget.Switch;

import com.cyroza.ecp.R;
import com.bradania.library.mvp.view.AppDelegate;

import org.xutils.view.annotation.ViewInject;

public class LoginAyDelegate extends AppDelegate {

    public
    @ViewInject(R.id.login_ay_account_et)
    EditText login_ay_account_et;

    public
    @ViewInject(R.id.login_ay_pw_et)
    EditText login_ay_pw_et;

    public
    @ViewInject(R.id.login_ay_pw_change_visible)
    Switch login_ay_pw_change_visible;


    @Override
    public int getRootLayoutId() {
        return R.layout.activity_login_new;
    }
}
