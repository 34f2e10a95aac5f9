package com.cyroza.ecp.presenter.backlog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.cyroza.ecp.Host;
import com.cyroza.ecp.R;
import com.cyroza.ecp.presenter.MainActivity;
import com.cyroza.ecp.presenter.fragment.BackLogFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pending-work tab, the pending-install order list and detail, and the actions on an order. */
@RunWith(RobolectricTestRunner.class)
public class DaiAnOrderTest {
    /**
     * Logged in afresh before every test as supplier account 13800000001.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        main = Host.logIn("13800000001", "123456");
    }

    /** The 待办 tab shows the supplier's purchase-order count and, on its second page, the install-order count. */
    @Test
    public void backlogTabShowsCounts() throws Exception {
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar_container)).selectTab(1);
        BackLogFragment backlog = Host.fragment(main, BackLogFragment.class);
        // The 待办 tab's pages are child fragments of BackLogFragment, not of the activity.
        FragmentCxOrder cx = Host.fragment(backlog.getChildFragmentManager().getFragments(), FragmentCxOrder.class);
        // The title holds other text until the count loads, so wait for the digits before
        // asserting.
        Host.until(() -> cx.tvTitle.getText().toString().matches("采购订单数量：\\d+"));
        // seed: S001 has two purchase orders in status 10
        assertEquals("采购订单数量：2", cx.tvTitle.getText().toString());
        FragmentDAOrder da = openDaPage();
        // seed: S001 has two install orders (type 10) waiting to be shipped (status 0)
        assertEquals("带安订单数量：2", da.tvTitle.getText().toString());
    }

    /** The home page's install-order count opens the orders it counts (type 10, waiting to ship). */
    @Test
    public void homeCountOpensTheCountedOrders() throws Exception {
        TextView count = (TextView) main.findViewById(R.id.tv_da_num);
        // Wait for the home count so the list is opened only after it has loaded.
        Host.until(() -> "2".equals(count.getText().toString()));
        main.findViewById(R.id.rl_da).performClick();
        OrderDaiAnListActivity list = start(shadowOf(main).getNextStartedActivity());
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.rv_order_list);
        assertEquals(2, rv.getAdapter().getItemCount());
        // The list opened from the home count holds only status 0 orders, the ones waiting to
        // ship.
        assertEquals("0", text(rv, 0, R.id.tv_orderStatus));
        assertEquals("0", text(rv, 1, R.id.tv_orderStatus));
    }

    /** The filter (status 待发货) lists the two orders waiting to ship; a row opens its items. */
    @Test
    public void filteredListAndDetail() throws Exception {
        OrderDaiAnListActivity list = openList(1);
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.rv_order_list);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("DA1001-1", text(rv, 0, R.id.tv_orderItemCode));
        assertEquals("DA1002-1", text(rv, 1, R.id.tv_orderItemCode));
        // The buttons depend on the order's status; these are the labels for status 0, in display
        // order.
        assertEquals("[安装码重发, 发货]", buttons(rv, 1).toString());

        row(rv, 1).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        OrderDaiAnDetailActivity detail = Robolectric.buildActivity(OrderDaiAnDetailActivity.class, intent).setup().get();
        RecyclerView items = (RecyclerView) detail.findViewById(R.id.rv_order_list);
        assertEquals(2, items.getAdapter().getItemCount());
        assertEquals("海尔冰箱BCD-470", text(items, 0, R.id.tv_merName));
        assertEquals("海尔冰箱配件包", text(items, 1, R.id.tv_merName));
    }

    /**
     * More orders load at the list's end; 发货 on an order waiting to ship moves it on and the list reloads from
     * page 1; 妥投 with a wrong install code is refused and says so.
     */
    @Test
    public void actionsOnAnOrder() throws Exception {
        OrderDaiAnListActivity list = openList(0);
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.rv_order_list);
        assertEquals(5, rv.getAdapter().getItemCount()); // page 1 of S001's six install orders
        pullUp((SmartRefreshLayout) list.findViewById(R.id.smart_refresh_layout), rv);
        // The sixth order appears only after the pull-up at the list's end loads the next page.
        Host.until(() -> rv.getAdapter().getItemCount() == 6);

        click(rv, 1, "发货"); // DA1002-1, plain confirmation
        confirm(ShadowDialog.getLatestDialog());
        // Status 10 on row 1 means the rows were refreshed for DA1002-1; the count of 5 below then
        // shows the list was reloaded, not appended to the six.
        Host.until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()) && "10".equals(text(rv, 1, R.id.tv_orderStatus)));
        assertEquals(5, rv.getAdapter().getItemCount()); // reloaded from page 1, not appended
        assertEquals("[妥投, 拒收, 安装码重发]", buttons(rv, 1).toString());

        click(rv, 2, "妥投"); // DA1003-1, own delivery: asks for the customer's install code
        // The alert before the refusal is kept so the wait below can spot a new one by identity.
        // The install-code prompt is a plain Dialog, found via getLatestDialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Dialog dl = ShadowDialog.getLatestDialog();
        ((EditText) dl.findViewById(R.id.et_tt_code)).setText("000000");
        confirm(dl);
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("订单DA1003-1安装码错误", shadowOf(refused).getMessage().toString());
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A refused 妥投 leaves the order in status 10.
        assertEquals("10", text(rv, 2, R.id.tv_orderStatus));
    }

    /**
     * Shipping the last order waiting to ship, in the list the home count opened: the list empties, and the
     * 待办 and home counts read 0.
     */
    @Test
    public void shippingTheLastOrderZeroesTheCounts() throws Exception {
        TextView count = (TextView) main.findViewById(R.id.tv_da_num);
        Host.until(() -> "2".equals(count.getText().toString()));
        main.findViewById(R.id.rl_da).performClick();
        OrderDaiAnListActivity list = start(shadowOf(main).getNextStartedActivity());
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.rv_order_list);
        click(rv, 1, "发货"); // DA1002-1, plain confirmation
        confirm(ShadowDialog.getLatestDialog());
        // This list holds only status 0 orders, so a shipped order drops out and one row is left.
        Host.until(() -> rv.getAdapter().getItemCount() == 1);

        // Row 0 is the last order left; it needs delivery and install contacts, not a plain
        // confirmation.
        click(rv, 0, "发货"); // DA1001-1, own delivery: names who delivers and installs
        Dialog ship = ShadowDialog.getLatestDialog();
        ((EditText) ship.findViewById(R.id.et_ps_name)).setText("王师傅");
        ((EditText) ship.findViewById(R.id.et_ps_tel)).setText("13900000021");
        ((EditText) ship.findViewById(R.id.et_az_name)).setText("李师傅");
        ((EditText) ship.findViewById(R.id.et_az_tel)).setText("13900000022");
        confirm(ship);
        // An emptied list shows this toast instead of rows.
        Host.until(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rv.getAdapter().getItemCount());

        assertEquals("带安订单数量：0", openDaPage().tvTitle.getText().toString());
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar_container)).selectTab(0);
        // The home count refreshes only after returning to the 首页 tab.
        Host.until(() -> "0".equals(count.getText().toString()));
    }

    /**
     * Bottom tab 1 is 待办, and tab 1 of its TabLayout is the install-order page. Returns once that
     * page's count has loaded.
     */
    private FragmentDAOrder openDaPage() throws Exception {
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar_container)).selectTab(1);
        BackLogFragment backlog = Host.fragment(main, BackLogFragment.class);
        TabLayout tabs = (TabLayout) backlog.getView().findViewById(R.id.tb_back_log);
        tabs.getTabAt(1).select();
        FragmentDAOrder da = Host.fragment(backlog.getChildFragmentManager().getFragments(), FragmentDAOrder.class);
        Host.until(() -> da.tvTitle.getText().toString().matches("带安订单数量：\\d+"));
        return da;
    }

    /** Opens the list through the tab's filter dialog with the given status entry (0 = 全部, 1 = 待发货). */
    private OrderDaiAnListActivity openList(int status) throws Exception {
        FragmentDAOrder da = openDaPage();
        // Tapping the page title opens the filter dialog.
        da.tvTitle.performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((Spinner) filter.findViewById(R.id.sp_order_status)).setSelection(status);
        // The condition is already true, so this only runs whatever Host.until does before
        // checking. Spinner.setSelection reports to its listener through a posted callback, which
        // must run before the filter is confirmed.
        Host.until(() -> true);
        confirm(filter);
        return start(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Waits for at least one row, so callers must open a list that has orders.
     */
    private static OrderDaiAnListActivity start(Intent intent) throws Exception {
        OrderDaiAnListActivity list = Robolectric.buildActivity(OrderDaiAnListActivity.class, intent).setup().get();
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.rv_order_list);
        Host.until(() -> rv.getChildCount() > 0);
        return list;
    }

    /** Scrolls the list to its end and drags the finger up over it, as a user asks for more. */
    private static void pullUp(SmartRefreshLayout layout, RecyclerView rv) {
        // Brings the last row into view first, so the drag happens at the list's end where the
        // next page is loaded.
        row(rv, rv.getAdapter().getItemCount() - 1);
        Host.dragUp(layout);
    }

    private static void confirm(Dialog dialog) {
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
    }

    /** The row's view, scrolled into sight as the user would. */
    private static View row(RecyclerView rv, int row) {
        rv.scrollToPosition(row);
        // A scrolled-to row gets a view holder only after layout runs on the main looper; before
        // that the lookup below returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(row).itemView;
    }

    private static String text(RecyclerView rv, int row, int id) {
        return Host.text(row(rv, row), id);
    }

    private static List<String> buttons(RecyclerView rv, int row) {
        ViewGroup space = (ViewGroup) row(rv, row).findViewById(R.id.btn_space);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < space.getChildCount(); i++) {
            labels.add(((TextView) space.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    /**
     * Buttons are found by label because the set and order change with the order's status. A
     * missing label fails the test by name.
     */
    private static void click(RecyclerView rv, int row, String label) {
        ViewGroup space = (ViewGroup) row(rv, row).findViewById(R.id.btn_space);
        for (int i = 0; i < space.getChildCount(); i++) {
            View button = space.getChildAt(i);
            if (label.equals(((TextView) button).getText().toString())) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }
}
