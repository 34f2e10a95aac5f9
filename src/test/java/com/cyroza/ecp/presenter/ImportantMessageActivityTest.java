package com.cyroza.ecp.presenter;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroza.baseapp.entity.BillMsgListInfo;
import com.cyroza.baseapp.entity.PushMsgInfo;
import com.cyroza.ecp.Host;
import com.cyroza.ecp.R;
import com.cyroza.ecp.presenter.fragment.BillListFragment;
import com.cyroza.ecp.presenter.fragment.DaiAnStockFragment;
import com.cyroza.ecp.presenter.fragment.HomePageFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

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
public class ImportantMessageActivityTest {

    // seed-notices.json: supplier S001 has 13 stock messages and 12 bill messages; pages hold 10
    private static final String NEWEST_STOCK = "带安库存提醒：仓库CK01的格力空调KFR-35可用库存仅剩1台，请及时补货";
    /**
     * The newest message is expected at row 0 and the oldest at row 12, the last of 13 rows (10 +
     * 3).
     */
    private static final String OLDEST_STOCK = "带安库存提醒：仓库CK01的美的微波炉M1-L213可用库存仅剩1台，请及时补货";

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /** 通知 (home title button): both tabs show page 1, pulling up adds page 2, then "没有更多了". */
    @Test
    public void bothNoticeListsLoadASecondPage() throws Exception {
        MainActivity main = Host.logIn("13800000001", "123456");
        HomePageFragment home = Host.fragment(main, HomePageFragment.class);
        home.getView().findViewById(R.id.title_bar_left).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ImportantMessageActivity messages = Robolectric.buildActivity(ImportantMessageActivity.class, intent).setup().get();
        // The bill tab's fragment is added some time after the screen is set up. Host.fragment
        // would not find it before then.
        Host.until(() -> messages.getSupportFragmentManager().getFragments().stream().anyMatch(BillListFragment.class::isInstance));

        DaiAnStockFragment stock = Host.fragment(messages, DaiAnStockFragment.class);
        // The first page holds 10 of the 13 stock messages.
        Host.until(() -> stock.listView.getCount() == 10);
        assertEquals(NEWEST_STOCK, ((PushMsgInfo.DataItem) stock.listView.getItemAtPosition(0)).content);
        // 13 = 10 on page 1 + 3 on page 2.
        pullUntil(stock.smartRefreshLayout, stock.listView, 13);
        assertEquals(OLDEST_STOCK, ((PushMsgInfo.DataItem) stock.listView.getItemAtPosition(12)).content);
        // A single pull can be ignored while a load still runs, so the test keeps pulling until
        // the list reports its end.
        Host.until(() -> {
            pullUp(stock.smartRefreshLayout, stock.listView);
            return "没有更多了".equals(ShadowToast.getTextOfLatestToast());
        });

        BillListFragment bills = Host.fragment(messages, BillListFragment.class);
        Host.until(() -> bills.listView.getCount() == 10);
        assertEquals("开票清单KP20260120已生成，请核对开票金额后确认",
                ((BillMsgListInfo.DataItem) bills.listView.getItemAtPosition(0)).content);
        // 12 = 10 on page 1 + 2 on page 2.
        pullUntil(bills.smartRefreshLayout, bills.listView, 12);
    }

    /** The old notice screen (通知 tile) shows the cached first page at once, then loads page 2. */
    @Test
    public void noticeTileShowsCachedPageThenMore() throws Exception {
        MainActivity main = Host.logIn("13800000001", "123456");
        ImportantNoticeActivity notices = openNoticeTile(main);
        ListView list = (ListView) notices.findViewById(R.id.list_lv);
        Host.until(() -> list.getCount() == 10);
        // The screen is finished so that the second opening is a new instance, with nothing but
        // the cache to show.
        notices.finish();

        ImportantNoticeActivity again = openNoticeTile(main);
        ListView cached = (ListView) again.findViewById(R.id.list_lv);
        // before the refresh (started 200 ms later) answers
        assertEquals(10, cached.getCount());
        assertEquals(NEWEST_STOCK, ((TextView) cached.getAdapter().getView(0, null, cached)
                .findViewById(R.id.tv_content)).getText().toString());
        pullUntil((SmartRefreshLayout) again.findViewById(R.id.smart_refresh_layout), cached, 13);
    }

    private static ImportantNoticeActivity openNoticeTile(MainActivity main) {
        return Robolectric.buildActivity(ImportantNoticeActivity.class, Host.tile(main, "icon_notification")).setup().get();
    }

    /** Pulls up at the end of the list (again while a refresh or load still runs) until it holds n rows. */
    private static void pullUntil(SmartRefreshLayout layout, ListView list, int n) throws Exception {
        Host.until(() -> {
            if (list.getCount() >= n) {
                return true;
            }
            pullUp(layout, list);
            return false;
        });
        // until() stops at the first count of n or more. This assert also fails if a pull added
        // more rows than expected.
        assertEquals(n, list.getCount());
    }

    /** Scrolls the list to its end and drags the finger up over it, as a user asks for more. */
    private static void pullUp(SmartRefreshLayout layout, ListView list) {
        // Selecting the last row brings the list to its end, so the drag is taken as a request for
        // more rather than as a scroll.
        list.setSelection(list.getCount() - 1);
        Host.dragUp(layout);
    }
}
