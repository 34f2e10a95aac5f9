package com.cyroza.ecp.presenter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyroza.ecp.Host;
import com.cyroza.ecp.R;
import com.cyroza.ecp.adapter.TabItemAdapter;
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
import static org.robolectric.Shadows.shadowOf;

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
        AccountInfoActivity info = Robolectric.buildActivity(AccountInfoActivity.class, tile(main, "icon_account")).setup().get();
        assertEquals("账户信息", ((TextView) info.findViewById(R.id.title_bar_name)).getText().toString());
        assertEquals("13800000001", ((TextView) info.findViewById(R.id.user_name)).getText().toString());
        info.findViewById(R.id.download_erweima).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof QRCodeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        View my = myTab(main).getView();
        assertEquals("13800000001", ((TextView) my.findViewById(R.id.tv_my_user)).getText().toString());
        my.findViewById(R.id.tv_qr_code).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof QRCodeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static MyFragment myTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                return (MyFragment) f;
            }
        }
        throw new AssertionError("no 我 tab");
    }

    private static android.content.Intent tile(MainActivity main, String picName) {
        RecyclerView tiles = (RecyclerView) main.findViewById(R.id.rv_tabs);
        TabItemAdapter adapter = (TabItemAdapter) tiles.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (picName.equals(adapter.getData().get(i).getPicName())) {
                tiles.findViewHolderForAdapterPosition(i).itemView.performClick();
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no tile " + picName);
    }
}
