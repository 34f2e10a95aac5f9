package com.cyroza.ecp.presenter;

import android.content.Intent;
import android.view.View;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgetPWActivityTest {

    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
    }

    /**
     * From the login screen: the texted code is accepted, the new password is set, the login screen opens again and
     * the new password logs in. (The screen works through its delegate's views, so they must be injected.)
     */
    @Test
    public void recoverPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_ay_forget_pw).performClick();
        // Robolectric only records started activities, so the recorded intent is used to build the
        // next screen by hand.
        Intent next = shadowOf(login).getNextStartedActivity();
        ForgetPWActivity forget = Robolectric.buildActivity(ForgetPWActivity.class, next).setup().get();

        Host.setText(forget, R.id.forgetpw_pageone_phonenum, "13800000001");
        forget.findViewById(R.id.forgetpw_pageone_getcode).performClick();
        // The code request is answered asynchronously, so the test waits for the success toast
        // before reading the code.
        Host.until(() -> "验证码发送成功,请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        // The code is taken from the gateway's record for this number, standing in for the user
        // reading the text message.
        Host.setText(forget, R.id.forgetpw_pageone_code, standIn.gateway.lastCode("13800000001"));
        forget.findViewById(R.id.forgetpw_pageone_next).performClick();
        // Page two becomes visible only once the code is accepted, so the wait also proves the
        // check passed.
        Host.until(() -> forget.findViewById(R.id.forgetpw_page_two).getVisibility() == View.VISIBLE);

        Host.setText(forget, R.id.forgetpw_pagetwo_newpw, "654321");
        Host.setText(forget, R.id.forgetpw_pagetwo_confirm_newpw, "654321");
        forget.findViewById(R.id.forgetpw_pagetwo_commit).performClick();
        Host.until(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful change, the screen's next started activity must be the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(forget).getNextStartedActivity().getComponent().getClassName());

        // The new password "654321" must now log in.
        assertTrue(Host.logIn("13800000001", "654321").isLogin());
    }
}
