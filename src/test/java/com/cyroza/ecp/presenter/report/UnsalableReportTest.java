/*
 * Walks from the main screen's unsalable-report tile through two list screens to the branch table
 * of the first region. Robolectric only records the intents that clicks start, so each next
 * activity is built from that intent by hand. The test checks the summary row first, then the
 * branches below it. Clicking the quantity header must reorder the branches while the summary
 * stays on top, and the first branch is ranked 1.
 */
package com.cyroza.ecp.presenter.report;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyroza.baseapp.entity.DataDicItem;
import com.cyroza.ecp.Host;
import com.cyroza.ecp.R;
import com.cyroza.ecp.cache.CacheManager;
import com.cyroza.ecp.presenter.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.StandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnsalableReportTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /**
     * 滞销与残次 → 滞销报表 → 分部: the branches of the first region (华北), summed by the stand-in, under
     * their summary row; tapping 库存数量 sorts by quantity and the summary row stays on top.
     */
    @Test
    public void branchTableOfOneRegionSortsByHeader() throws Exception {
        MainActivity main = Host.logIn("13800000001", "123456");
        // The region list loads after login, and the list screen's spinner is expected to hold its
        // first region, so the test waits for the cache to fill.
        Host.until(() -> CacheManager.getDaquList() != null && !CacheManager.getDaquList().isEmpty());
        UnsalablePortalActivity portal = (UnsalablePortalActivity) open(Host.tile(main, "icon_unsalable_report"));
        UnsalableActivity unsalable = (UnsalableActivity) open(clickRow(portal, 0));
        assertEquals("滞销报表", unsalable.title_bar_name.getText().toString());
        UnsalableListActivity list = (UnsalableListActivity) open(clickRow(unsalable, 1));

        ListView rows = (ListView) list.findViewById(R.id.listview1);
        // The adapter is set after the data arrives, so reading rows before this would fail on a
        // null adapter.
        Host.until(() -> rows.getAdapter() != null);
        assertEquals("华北", ((DataDicItem) ((Spinner) list.findViewById(R.id.spinner)).getSelectedItem()).name);
        // seed R01, type 001: 北京 65 / 207500.00, 石家庄 30 / 96000.00, 天津 18 / 44400.00
        assertEquals("[汇总 113 347900.00, 北京分部 65 207500.00, 石家庄分部 30 96000.00, 天津分部 18 44400.00]",
                shown(rows).toString());

        // Ascending by quantity gives 18, 30, 65: 天津, 石家庄, then 北京. The summary of 113, which is
        // 65 + 30 + 18, stays first.
        list.findViewById(R.id.list_title_c3_layout).performClick();
        assertEquals("[汇总 113 347900.00, 天津分部 18 44400.00, 石家庄分部 30 96000.00, 北京分部 65 207500.00]",
                shown(rows).toString());
        // the first row after the summary is ranked 1
        assertEquals("1", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.c1)).getText().toString());
    }

    private static Intent clickRow(Activity screen, int position) {
        ListView lv = (ListView) screen.findViewById(R.id.lv_ybdw);
        // The row view is built fresh for the click, and the position doubles as the item id.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        // This takes the recorded intent off the queue. It is null if the click started nothing,
        // which then fails in open.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static Activity open(Intent intent) throws Exception {
        // The target class is known only from the intent, so it is loaded by name. The raw Class
        // cast lets buildActivity accept it, and setup runs it through create, start and resume.
        Class<?> target = Class.forName(intent.getComponent().getClassName());
        return (Activity) Robolectric.buildActivity((Class) target, intent).setup().get();
    }

    /** The rows as shown: column 2, 3 and 4 of each. */
    private static List<String> shown(ListView rows) {
        ListAdapter adapter = rows.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // With a null convertView each row is built anew, so rows the list never laid out are
            // still read.
            View row = adapter.getView(i, null, rows);
            texts.add(Host.text(row, R.id.c2) + " " + Host.text(row, R.id.c3) + " " + Host.text(row, R.id.c4));
        }
        return texts;
    }
}
