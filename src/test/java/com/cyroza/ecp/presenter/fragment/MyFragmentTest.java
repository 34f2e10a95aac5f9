/*
 * Checks log-out from the fourth bottom tab of the main screen. After logging in, selecting tab 3
 * must show pager page 3, where the login text view opens a confirm dialog. Confirming must start
 * LoginActivity, clear the login state and reset the button label. StandIn is started before each
 * test, ahead of any login.
 */
package com.cyroza.ecp.presenter.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.cyroza.ecp.Host;
import com.cyroza.ecp.R;
import com.cyroza.ecp.presenter.LoginActivity;
import com.cyroza.ecp.presenter.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /** 我 tab → 退出登录 → 确定: the session is gone, the login screen opens and the button reads 登录 again. */
    @Test
    public void logOut() throws Exception {
        MainActivity main = Host.logIn("13800000001", "123456");
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar_container)).selectTab(3);
        // Tab index and pager index must agree, so a tab that maps to another page fails here
        // before the button is looked up.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
        TextView button = (TextView) main.findViewById(R.id.tv_login);
        button.performClick();
        // The shadow records the last dialog shown, so the click must have shown the dialog at
        // once for this to be the confirm dialog.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work posted by the positive button to the main looper runs only when it is idled, so the
        // checks below would otherwise see the old state.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(main.isLogin());
        // The label has spaces between its two characters, so the text is compared exactly.
        assertEquals("登    录", button.getText().toString());
    }
}
