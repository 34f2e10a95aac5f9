/*
 * Logs in through Host as the seed account, then checks two places that show it: the account-info
 * screen opened from the home tile, and the 我 tab of the main screen. Each is expected to show the
 * account number and open a showing QRCodeDialog when clicked.
 */
package com.cyroza.ecp.presenter;

import android.view.View;
import android.widget.TextView;

import com.cyroza.ecp.Host;
import com.cyroza.ecp.R;
import com.cyroza.ecp.other.QRCodeDialog;
import com.cyroza.ecp.presenter.fragment.MyFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /** 账户信息 (tile) and the 我 tab show the logged-in account, and both open the QR code. */
    @Test
    public void accountInfoShowsTheLoggedInAccount() throws Exception {
        MainActivity main = Host.logIn("13800000001", "123456");
        // Host.tile gives the intent that the icon_account tile starts, so the screen is built
        // with whatever the main screen put into it.
        AccountInfoActivity info = Robolectric.buildActivity(AccountInfoActivity.class, Host.tile(main, "icon_account")).setup().get();
        assertEquals("账户信息", ((TextView) info.findViewById(R.id.title_bar_name)).getText().toString());
        assertEquals("13800000001", ((TextView) info.findViewById(R.id.user_name)).getText().toString());
        info.findViewById(R.id.download_erweima).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof QRCodeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The first dialog is dismissed so the later isShowing check can only pass for a dialog
        // that the 我 tab opens itself. A stale, dismissed QRCodeDialog would still pass the
        // instanceof check but fail the isShowing check.
        ShadowDialog.getLatestDialog().dismiss();

        // The 我 tab is the MyFragment living inside the same main screen, so its views come from
        // the fragment rather than from a separate activity.
        View my = Host.fragment(main, MyFragment.class).getView();
        assertEquals("13800000001", ((TextView) my.findViewById(R.id.tv_my_user)).getText().toString());
        my.findViewById(R.id.tv_qr_code).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof QRCodeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
