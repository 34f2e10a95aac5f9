package com.cyroza.ecp.presenter;

import android.widget.EditText;
import android.widget.TextView;

import com.cyroza.ecp.Host;
import com.cyroza.ecp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /** A wrong password is refused with the server's message; the right one opens the main screen logged in. */
    @Test
    public void logIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_ay_account_et)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_ay_pw_et)).setText("654321");
        // The login reply arrives asynchronously, so the test waits on the toast text below.
        login.findViewById(R.id.login_ay_login_btn).performClick();
        Host.until(() -> "登录失败:用户名或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // After a refusal the screen must stay open and must not count as logged in.
        assertFalse(login.isFinishing());
        assertFalse(login.isLogin());

        // "123456" is the password the seed account logs in with.
        MainActivity main = Host.logIn("13800000001", "123456");
        // the 我 tab shows the account and offers to log out
        assertEquals("13800000001", ((TextView) main.findViewById(R.id.tv_my_user)).getText().toString());
        assertEquals("退出登录", ((TextView) main.findViewById(R.id.tv_login)).getText().toString());
    }
}
