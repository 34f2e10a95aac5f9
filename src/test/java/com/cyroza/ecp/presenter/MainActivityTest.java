package com.cyroza.ecp.presenter;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bradania.library.develop.utils.file.FileUtil;
import com.cyroza.ecp.Host;
import com.cyroza.ecp.R;
import com.cyroza.ecp.mode.ModuleBean;
import com.cyroza.utils.GsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /** The home tab shows a tile per module of module.json (and 更多), and the counts the stand-in computes. */
    @Test
    public void homeShowsTilesAndCounts() throws Exception {
        MainActivity main = Host.logIn("13800000001", "123456");
        // The expected count is read from the same module.json asset the app reads, so adding a
        // module changes both sides.
        ModuleBean modules = GsonUtil.jsonToObject(ModuleBean.class, FileUtil.getFromAssets("module.json"));
        RecyclerView tiles = (RecyclerView) main.findViewById(R.id.rv_tabs);
        // +1 is for the 更多 tile, which is not in module.json.
        assertEquals(modules.getArray().size() + 1, tiles.getAdapter().getItemCount());
        TextView cx = (TextView) main.findViewById(R.id.tv_cx_num);
        TextView da = (TextView) main.findViewById(R.id.tv_da_num);
        // The counts show "0" until the reply arrives.
        Host.until(() -> !"0".equals(cx.getText().toString()));
        // seed: supplier S001 has two purchase orders in status 10, and two install orders waiting for it
        assertEquals("2", cx.getText().toString());
        assertEquals("2", da.getText().toString());
    }
}
