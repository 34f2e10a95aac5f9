/*
 * Runs registration end to end against a StandIn server: the login screen's register click gives
 * the intent that builds RegisterActivity, and the form is filled with a phone number, the code
 * the gateway recorded for it, a matching password pair and a supplier key. The intent fired when
 * that screen finishes builds MainActivity, whose labels must show the account logged in.
 */
package com.cyroza.ecp.presenter;

import android.content.Intent;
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Kept in a field so the test can read back the code the gateway sent to the number.
     */
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
    }

    /** From the login screen: a new phone gets a code, registers with a supplier's code, and is logged in. */
    @Test
    public void register() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_ay_register).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();

        Host.setText(register, R.id.register_ay_account_et, "13900000099");
        register.findViewById(R.id.forgetpw_pageone_getcode).performClick();
        // Both parts are required: the gateway must hold a code for the number, and the screen
        // must have shown its success toast, before the code is typed.
        Host.until(() -> standIn.gateway.lastCode("13900000099") != null
                && "验证码发送成功,请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        // The code is taken from the gateway at run time, so the test never fixes its value.
        Host.setText(register, R.id.register_ay_identifying_code, standIn.gateway.lastCode("13900000099"));
        Host.setText(register, R.id.register_ay_pw, "abc123");
        Host.setText(register, R.id.register_ay_pw_confirm, "abc123");
        Host.setText(register, R.id.register_ay_key, "REG-S002");
        register.findViewById(R.id.register_ay_commit).performClick();
        // The screen finishing marks the registration as accepted, and only then is the intent for
        // MainActivity read below.
        Host.until(register::isFinishing);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(register).getNextStartedActivity()).setup().get();
        assertEquals("13900000099", ((TextView) main.findViewById(R.id.tv_my_user)).getText().toString());
        assertEquals("退出登录", ((TextView) main.findViewById(R.id.tv_login)).getText().toString());
    }
}
