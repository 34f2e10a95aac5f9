/*
 * Checks that a module unticked on the 分类 tab disappears from the 首页 tile grid, after logging in
 * against a StandIn server. Tiles are read from the home adapter's data by picture name.
 * Bottom-bar tabs are reached by searching the bar's view tree for a title and climbing to the
 * nearest clickable ancestor.
 */
package com.cyroza.ecp.presenter.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyroza.ecp.Host;
import com.cyroza.ecp.R;
import com.cyroza.ecp.adapter.ClassifyItemAdapter;
import com.cyroza.ecp.adapter.TabItemAdapter;
import com.cyroza.ecp.mode.ModuleBean;
import com.cyroza.ecp.presenter.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClassifyFragmentTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /** 分类: unticking 通知 and tapping 完成 saves the choice; back on 首页 the 通知 tile is gone. */
    @Test
    public void moduleHiddenInClassifyLeavesTheHomeTiles() throws Exception {
        MainActivity main = Host.logIn("13800000001", "123456");
        // The tile must be present first, or its absence afterwards would prove nothing.
        assertTrue(tiles(main).contains("icon_notification"));

        tab(main, "分类");
        View classify = Host.fragment(main, ClassifyFragment.class).getView();
        RecyclerView rows = (RecyclerView) classify.findViewById(R.id.rv_classify);
        Host.until(() -> rows.getAdapter().getItemCount() > 0);
        List<ModuleBean.ArrayEntity> modules = ((ClassifyItemAdapter) rows.getAdapter()).getData();
        // Finds the row whose module has this picture name. With several matches the last one
        // wins, and no match leaves -1.
        int row = -1;
        for (int i = 0; i < modules.size(); i++) {
            if ("icon_notification".equals(modules.get(i).getPicName())) {
                row = i;
            }
        }
        rows.scrollToPosition(row);
        final int position = row;
        // A RecyclerView binds only rows near the screen, so the holder exists only after the
        // scroll has been laid out.
        Host.until(() -> rows.findViewHolderForAdapterPosition(position) != null);
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cb_classify_state).performClick();
        // The title bar's right button is the 完成 that saves the ticks, and the toast confirms the
        // save.
        classify.findViewById(R.id.title_bar_right_btn).performClick();
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

        tab(main, "首页");
        // Home reloads its tiles after the tab switch, so the check waits for the change before
        // counting.
        Host.until(() -> !tiles(main).contains("icon_notification"));
        // the other eleven modules and 更多
        assertEquals(12, tiles(main).size());
        assertFalse(tiles(main).contains("icon_notification"));
    }

    private static List<String> tiles(MainActivity main) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's data rather than the views, so tiles scrolled out of sight still
        // count.
        for (ModuleBean.ArrayEntity m : ((TabItemAdapter) ((RecyclerView) main.findViewById(R.id.rv_tabs)).getAdapter()).getData()) {
            names.add(m.getPicName());
        }
        return names;
    }

    /** Taps the bottom-bar tab with this title. */
    private static void tab(MainActivity main, String title) {
        View tab = find(main.findViewById(R.id.bottom_navigation_bar_container), title);
        // The title text itself is not clickable, so the click goes to its first clickable
        // ancestor, the tab item.
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
    }

    private static View find(View v, String text) {
        // Depth-first search in child order that returns the first TextView whose text equals the
        // title, or null if none does.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
