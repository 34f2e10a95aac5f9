package com.cyroza.ecp.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.cyroza.baseapp.entity.YbdwHead;
import com.cyroza.ecp.mode.HeadViewConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the column configs of a report table from its header: keys "c1".."c7", each naming the
 * YbdwReport field of the same name. A column is shown when its header text is not empty, and can
 * be sorted unless it is the computed rank column ("排名"). Every call builds new configs, because
 * the header fragment changes them as the user sorts.
 */
public class ViewCfgBuilder {

    private static final String RANK_TITLE = "排名";

    private final YbdwHead head;

    public ViewCfgBuilder(Context context, YbdwHead head) {
        this.head = head;
    }

    public Map<String, HeadViewConfig> build() {
        Map<String, HeadViewConfig> cfgs = new HashMap<>();
        // A null head still yields all seven keys, each hidden and not sortable, so a lookup of
        // "c1".."c7" never returns null.
        put(cfgs, "c1", head == null ? null : head.getC1());
        put(cfgs, "c2", head == null ? null : head.getC2());
        put(cfgs, "c3", head == null ? null : head.getC3());
        put(cfgs, "c4", head == null ? null : head.getC4());
        put(cfgs, "c5", head == null ? null : head.getC5());
        put(cfgs, "c6", head == null ? null : head.getC6());
        put(cfgs, "c7", head == null ? null : head.getC7());
        return cfgs;
    }

    private static void put(Map<String, HeadViewConfig> cfgs, String key, String title) {
        HeadViewConfig cfg = new HeadViewConfig();
        cfg.fieldName = key;
        // Both null and "" hide the column.
        cfg.isValid = !TextUtils.isEmpty(title);
        // A title of "排名" gives a shown but not sortable column, any other non-empty title gives
        // shown and sortable, and "" gives neither.
        cfg.isClickable = cfg.isValid && !RANK_TITLE.equals(title);
        cfgs.put(key, cfg);
    }
}
