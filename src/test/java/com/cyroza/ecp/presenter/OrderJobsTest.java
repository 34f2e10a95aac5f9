package com.cyroza.ecp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradania.library.GlobalConfig;
import com.cyroza.ecp.Host;
import com.cyroza.ecp.R;
import com.cyroza.ecp.mode.OrderSearchBean;
import com.cyroza.ecp.presenter.order.OrderConfirmActivity;
import com.cyroza.ecp.presenter.order.OrderConfirmListActivity;
import com.cyroza.ecp.presenter.order.OrderConfirmModifyActivity;
import com.cyroza.ecp.presenter.order.OrderSearchActivity;
import com.cyroza.ecp.presenter.order.OrderSearchDetailActivity;
import com.cyroza.ecp.presenter.order.OrderSearchListActivity;
import com.cyroza.utils.GsonUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import server.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Purchase orders, payment suggestions and invoices, each started from its home tile (seed: seed-orders.json). */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        main = Host.logIn("13800000001", "123456");
    }

    /** Supplier S001 has 13 orders since 2026-09-01 (any status): the first page shows 10, newest first; a row opens its lines. */
    @Test
    public void orderSearchListsAPageAndOpensAnOrder() throws Exception {
        OrderSearchListActivity list = searchList();
        ListView lv = (ListView) list.findViewById(R.id.order_confirm_list_lv);
        // The list is newest first, so row 0 holds the highest order code.
        assertEquals("PO20261102", rowText(lv, 0, R.id.item_order_search_dingdanbianhao));

        // getChildAt(1) is the laid-out view of position 1, the second row. That row's order is
        // PO20261101.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        OrderSearchDetailActivity detail = next(list, OrderSearchDetailActivity.class);
        assertEquals("订单编码：PO20261101", ((TextView) detail.findViewById(R.id.order_confirm_modify_order_code)).getText().toString());
        assertEquals("订单明细（共2条记录）", ((TextView) detail.findViewById(R.id.order_confirm_modify_order_num)).getText().toString());
    }

    /**
     * With both pages of the 13 orders shown, a refresh that fails (a gateway this machine has no address for)
     * keeps the rows and the page reached: the next load-more asks for page 3, which is empty.
     */
    @Test
    public void failedRefreshKeepsThePageReached() throws Exception {
        OrderSearchListActivity list = searchList();
        ListView lv = (ListView) list.findViewById(R.id.order_confirm_list_lv);
        SmartRefreshLayout layout = (SmartRefreshLayout) list.findViewById(R.id.smart_refresh_layout);
        // The pulls go on until both pages are shown: 13 rows = 10 + 3.
        repeatUntil(() -> pullUp(layout, lv), () -> lv.getCount() == 13);

        // Under env_200 the refresh is sent to a gateway that cannot be reached, so it fails.
        GlobalConfig.setEnvironment(GlobalConfig.Environment.env_200);
        // autoRefresh is repeated because it is refused while a load still runs.
        repeatUntil(layout::autoRefresh, () -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        // The environment is switched back before the load-more, so the page-3 request reaches the
        // gateway and gets its empty page. Had the failed refresh reset the page to 1, the
        // load-more would ask for page 2 again and add its 3 rows a second time.
        GlobalConfig.setEnvironment(GlobalConfig.Environment.env_800);
        assertEquals(13, lv.getCount());
        repeatUntil(() -> pullUp(layout, lv), () -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(13, lv.getCount());
    }

    /** Lowering a confirmed quantity and submitting stores it, confirms the order and takes it off the list. */
    @Test
    public void confirmationChangesQuantityAndLeavesTheList() throws Exception {
        OrderConfirmListActivity list = confirmList();
        ListView lv = (ListView) list.findViewById(R.id.order_confirm_list_lv);
        OrderConfirmModifyActivity modify = modify(list, 1).get();
        ListView lines = (ListView) modify.findViewById(R.id.order_confirm_modify_lv);
        ((EditText) lines.getChildAt(0).findViewById(R.id.item_order_cm_CONFIRM_AMOUNT)).setText("15");
        modify.findViewById(R.id.order_confirm_modify_confirm).performClick();
        // The screen finishes itself only after the submit reply has arrived.
        Host.until(modify::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // Robolectric does not hand the finished screen's result back. It is delivered by hand so
        // that the list reloads. modify() only peeked, so the intent is still queued here.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent,
                shadowOf(modify).getResultCode(), null);
        // Of the two published orders, only PO20261102 is left on the list.
        assertEquals(1, lv.getCount());
        assertEquals("PO20261102", rowText(lv, 0, R.id.item_order_confirm_dingdanbianhao));

        // The order is read back from the gateway rather than from the screen, to prove the change
        // was stored.
        OrderSearchBean.ResponseEntity.DataEntity.BUORDERQUERYRESULTEntity.ORDERSEntity order = serverOrder("PO20261101");
        assertEquals("30", order.getORDER_STATUS());
        assertEquals("15", order.getORDER_ITEMS().get(0).getCONFIRM_AMOUNT());
        // The untouched second line keeps its filled-in quantity.
        assertEquals("10", order.getORDER_ITEMS().get(1).getCONFIRM_AMOUNT());
    }

    /** A cleared quantity is refused by the screen itself: nothing is sent, and the order stays unconfirmed. */
    @Test
    public void emptyConfirmQuantityIsRefused() throws Exception {
        // Row 0 is PO20261102, because the list is newest first.
        OrderConfirmModifyActivity modify = modify(confirmList(), 0).get();
        ListView lines = (ListView) modify.findViewById(R.id.order_confirm_modify_lv);
        ((EditText) lines.getChildAt(0).findViewById(R.id.item_order_cm_CONFIRM_AMOUNT)).setText("");
        modify.findViewById(R.id.order_confirm_modify_confirm).performClick();
        Host.until(() -> "NO.1确认数量不能为空，若取消订单请填0".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.isFinishing());
        // The status is still "10", as it was before the click.
        assertEquals("10", serverOrder("PO20261102").getORDER_STATUS());
    }

    /** A quantity the user changed is kept when the screen is recreated (e.g. turned), not refilled with the ordered amount. */
    @Test
    public void editedQuantitySurvivesRecreation() throws Exception {
        ActivityController<OrderConfirmModifyActivity> modify = modify(confirmList(), 1);
        ListView before = (ListView) modify.get().findViewById(R.id.order_confirm_modify_lv);
        ((EditText) before.getChildAt(0).findViewById(R.id.item_order_cm_CONFIRM_AMOUNT)).setText("15");
        // recreate() destroys the screen and builds a new one from the saved state. Views held
        // from before are stale, so the list is looked up again.
        modify.recreate();
        ListView after = (ListView) modify.get().findViewById(R.id.order_confirm_modify_lv);
        // The rows of the new instance are filled in later, so the test waits for them.
        Host.until(() -> after.getChildCount() > 0);
        assertEquals("15", rowText(after, 0, R.id.item_order_cm_CONFIRM_AMOUNT));
        assertEquals("10", rowText(after, 1, R.id.item_order_cm_CONFIRM_AMOUNT));
    }

    /** Buyer B01 has four payment suggestions of S001, newest first. */
    @Test
    public void paySuggestionQuery() throws Exception {
        PaySuggestActivity form = start(Host.tile(main, "付款建议"), PaySuggestActivity.class);
        Host.setText(form, R.id.pay_suggestion_goufang_code, "B01");
        form.findViewById(R.id.search).performClick();

        PaySuggestListActivity list = next(form, PaySuggestListActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.order_confirm_list_lv);
        Host.until(() -> lv.getCount() > 0);
        // until() waits for the first rows. The exact count of 4 is checked after that.
        assertEquals(4, lv.getCount());
        assertEquals("FK2026112501", rowText(lv, 0, R.id.pay_suggest_list_fkjyh));
        assertEquals("B01", rowText(lv, 0, R.id.pay_suggest_list_gsdm));
    }

    /** Purchase invoices (type 1) not yet confirmed, created since 2026-10-01: two of S001. */
    @Test
    public void invoiceQuery() throws Exception {
        BillSearchActivity form = start(Host.tile(main, "开票清单"), BillSearchActivity.class);
        Host.setText(form, R.id.order_confirm_ay_create_time, "2026-10-01");
        Host.setText(form, R.id.order_confirm_ay_finish_time, "2026-12-12");
        ((Spinner) form.findViewById(R.id.spinner_bill_confirm_state)).setSelection(1);
        form.findViewById(R.id.order_confirm_search).performClick();

        BillSearchListActivity list = next(form, BillSearchListActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.bill_search_list_lv);
        Host.until(() -> lv.getCount() > 0);
        assertEquals(2, lv.getCount());
        assertEquals("账单编号：BL2026112801", rowText(lv, 0, R.id.item_bill_search_bill_id));
        assertEquals("账单编号：BL2026102201", rowText(lv, 1, R.id.item_bill_search_bill_id));
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the screen the intent names, which must be this one. */
    private static <T extends Activity> T start(Intent intent, Class<T> screen) {
        // A wrong target fails here with both class names, instead of building the wrong screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent from the queue. A second call returns the next
        // one, or null.
        return start(shadowOf(from).getNextStartedActivity(), screen);
    }

    /** Takes the user's step again (a pull is refused while the list still loads) until done. */
    private static void repeatUntil(Runnable step, Callable<Boolean> done) throws Exception {
        Host.until(() -> {
            if (done.call()) {
                return true;
            }
            step.run();
            return false;
        });
    }

    /** Scrolls the list to its end and drags the finger up over it, as a user asks for more. */
    private static void pullUp(SmartRefreshLayout layout, ListView lv) {
        lv.setSelection(lv.getCount() - 1);
        Host.dragUp(layout);
    }

    /** A text of the row as the list draws it (also for rows below the screen's end). */
    private static String rowText(ListView lv, int position, int id) {
        // getView with no convertView builds a fresh row for any position. getChildAt covers only
        // the rows that are laid out.
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    /** The order search list for S001's orders since 2026-09-01, its first page of 10 shown. */
    private OrderSearchListActivity searchList() throws Exception {
        OrderSearchActivity form = start(Host.tile(main, "订单查询"), OrderSearchActivity.class);
        Host.setText(form, R.id.order_confirm_ay_create_time, "2026-09-01");
        Host.setText(form, R.id.order_confirm_ay_finish_time, "2026-12-12");
        form.findViewById(R.id.order_confirm_search).performClick();
        OrderSearchListActivity list = next(form, OrderSearchListActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.order_confirm_list_lv);
        Host.until(() -> lv.getCount() > 0);
        assertEquals(10, lv.getCount());
        return list;
    }

    /** The confirmation list for S001's orders since 2026-11-01: two published orders. */
    private OrderConfirmListActivity confirmList() throws Exception {
        OrderConfirmActivity form = start(Host.tile(main, "订单确认"), OrderConfirmActivity.class);
        Host.setText(form, R.id.order_confirm_ay_create_time, "2026-11-01");
        Host.setText(form, R.id.order_confirm_ay_finish_time, "2026-12-12");
        form.findViewById(R.id.order_confirm_search).performClick();
        OrderConfirmListActivity list = next(form, OrderConfirmListActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.order_confirm_list_lv);
        Host.until(() -> lv.getCount() > 0);
        assertEquals(2, lv.getCount());
        return list;
    }

    /** Selects the row and opens its confirmation screen, with its quantities filled in. */
    private static ActivityController<OrderConfirmModifyActivity> modify(OrderConfirmListActivity list, int row) throws Exception {
        ListView lv = (ListView) list.findViewById(R.id.order_confirm_list_lv);
        // A click toggles the checkbox. The assert guards against a row that was already checked,
        // which this click would uncheck.
        lv.getChildAt(row).findViewById(R.id.item_order_confirm_checkbox).performClick();
        assertTrue(((CheckBox) lv.getChildAt(row).findViewById(R.id.item_order_confirm_checkbox)).isChecked());
        list.findViewById(R.id.order_confirm_list_begin_modify).performClick();
        // peek leaves the intent queued. The confirmation test later takes it with
        // getNextStartedActivityForResult to deliver the result.
        Intent intent = shadowOf(list).peekNextStartedActivityForResult().intent;
        ActivityController<OrderConfirmModifyActivity> modify = Robolectric.buildActivity(OrderConfirmModifyActivity.class, intent).setup();
        ListView lines = (ListView) modify.get().findViewById(R.id.order_confirm_modify_lv);
        // The lines, with their quantities, appear only after the reply.
        Host.until(() -> lines.getChildCount() > 0);
        return modify;
    }

    /** The order as the gateway now holds it, asked for by its code. */
    private static OrderSearchBean.ResponseEntity.DataEntity.BUORDERQUERYRESULTEntity.ORDERSEntity serverOrder(String code) throws Exception {
        // The callback may run on another thread, so the reply is kept in an AtomicReference. It
        // stays null until the reply arrives.
        AtomicReference<String> reply = new AtomicReference<>();
        OrderSearchBean.request((result, state, msg) -> reply.set(result), code, null, null, "1", null);
        Host.until(() -> reply.get() != null);
        return GsonUtil.jsonToObject(OrderSearchBean.class, reply.get())
                .getResponse().getData().getBU_ORDER_QUERY_RESULT().getORDERS().get(0);
    }

}
