/*
 * Shows a report header of seven columns (c1 to c7) and sorts the report rows when a column is
 * tapped. refreshHeaderData builds a config map keyed "c1".."c7" from the head data, and
 * refreshHeadView copies each config's arrow, colour, visibility and clickability onto its column.
 * Each config object is also stored as its layout's tag, so onClick changes the same objects the
 * map holds. A tap flips that column's sort direction and resets every other column. The Sorter
 * then reorders the row list in place, the listener is told, and the header is redrawn.
 * refreshHeaderData must have run before any tap, because onClick reads mYbdwBean and
 * mCurrViewCfgs.
 */
package com.cyroza.ecp.presenter.fragment;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroza.baseapp.entity.YbdwHead;
import com.cyroza.baseapp.entity.YbdwReport;
import com.cyroza.ecp.R;
import com.cyroza.ecp.mode.HeadViewConfig;
import com.cyroza.ecp.mode.YbdwBean;
import com.cyroza.ecp.presenter.ViewCfgBuilder;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;

/**
 * 表头
 * 
 */

public class HeaderListFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.list_title_c1_layout)
    View layoutC1;
    @ViewInject(R.id.list_title_c2_layout)
    View layoutC2;
    @ViewInject(R.id.list_title_c3_layout)
    View layoutC3;
    @ViewInject(R.id.list_title_c4_layout)
    View layoutC4;
    @ViewInject(R.id.list_title_c5_layout)
    View layoutC5;
    @ViewInject(R.id.list_title_c6_layout)
    View layoutC6;
    @ViewInject(R.id.list_title_c7_layout)
    View layoutC7;

    @ViewInject(R.id.list_title_c1_img)
    ImageView imgC1;
    @ViewInject(R.id.list_title_c2_img)
    ImageView imgC2;
    @ViewInject(R.id.list_title_c3_img)
    ImageView imgC3;
    @ViewInject(R.id.list_title_c4_img)
    ImageView imgC4;
    @ViewInject(R.id.list_title_c5_img)
    ImageView imgC5;
    @ViewInject(R.id.list_title_c6_img)
    ImageView imgC6;
    @ViewInject(R.id.list_title_c7_img)
    ImageView imgC7;

    @ViewInject(R.id.list_title_c1)
    TextView titleC1;
    @ViewInject(R.id.list_title_c2)
    TextView titleC2;
    @ViewInject(R.id.list_title_c3)
    TextView titleC3;
    @ViewInject(R.id.list_title_c4)
    TextView titleC4;
    @ViewInject(R.id.list_title_c5)
    TextView titleC5;
    @ViewInject(R.id.list_title_c6)
    TextView titleC6;
    @ViewInject(R.id.list_title_c7)
    TextView titleC7;

    /**
     * Holds the head labels and the row list; onClick reorders that row list in place, so anyone
     * holding the list sees the new order.
     */
    private YbdwBean mYbdwBean;
    /**
     * Column configs keyed "c1" to "c7"; onClick mutates these same objects (reached through view
     * tags), and the changes show on the next refreshHeadView.
     */
    private Map<String, HeadViewConfig> mCurrViewCfgs;
    @Override
    protected int setLayout() {
        return R.layout.report_header_list;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
    }

    /**
     * Does nothing while the activity is null or finishing; otherwise replaces the config map with
     * a newly built one before drawing, so refreshHeadView never reads a stale or null map on this
     * path.
     */
    public void refreshHeaderData(YbdwBean ybdwBean) {
        if (mActivity != null && !mActivity.isFinishing()) {
            mYbdwBean = ybdwBean;
            mCurrViewCfgs = new ViewCfgBuilder(mActivity, mYbdwBean.getHead()).build();
            refreshHeadView(mYbdwBean.getHead());
        }
    }

    /**
     * A null config leaves that column's views as they were. The arrow is visible only for up or
     * down, and the layout is hidden when the config is not valid. The title is always set
     * visible, because its parent layout decides whether the column shows.
     */
    private void refreshHeadViewItem(HeadViewConfig config, View layout, TextView title, ImageView view, String text){
        if (config == null) {
            return;
        }
        if (config.sortType == HeadViewConfig.SortType.up) {
            view.setVisibility(View.VISIBLE);
            view.setImageResource(R.drawable.arrow_sort_up);
        } else if (config.sortType == HeadViewConfig.SortType.down) {
            view.setImageResource(R.drawable.arrow_sort_down);;
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        layout.setVisibility(config.isValid ? View.VISIBLE : View.GONE);
        title.setText(text);
        title.setTextColor(config.textColor);
        title.setVisibility(View.VISIBLE);
        // The tag carries the config to onClick, which casts it back and mutates it.
        layout.setTag(config);
        if (config.isClickable) {
            layout.setOnClickListener(this);
        } else {
            layout.setClickable(false);
        }
    }

    /**
     * The key order, view group and head getter are paired by hand, so a column added or moved
     * must be changed in all three places.
     */
    private void refreshHeadView(YbdwHead ybdwHead) {
        if (ybdwHead == null) {
            return;
        }
        Map<String, HeadViewConfig> cfgs = mCurrViewCfgs;
        refreshHeadViewItem(cfgs.get("c1"), layoutC1, titleC1, imgC1, ybdwHead.getC1());
        refreshHeadViewItem(cfgs.get("c2"), layoutC2, titleC2, imgC2, ybdwHead.getC2());
        refreshHeadViewItem(cfgs.get("c3"), layoutC3, titleC3, imgC3, ybdwHead.getC3());
        refreshHeadViewItem(cfgs.get("c4"), layoutC4, titleC4, imgC4, ybdwHead.getC4());
        refreshHeadViewItem(cfgs.get("c5"), layoutC5, titleC5, imgC5, ybdwHead.getC5());
        refreshHeadViewItem(cfgs.get("c6"), layoutC6, titleC6, imgC6, ybdwHead.getC6());
        refreshHeadViewItem(cfgs.get("c7"), layoutC7, titleC7, imgC7, ybdwHead.getC7());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_title_c1_layout:
            case R.id.list_title_c2_layout:
            case R.id.list_title_c3_layout:
            case R.id.list_title_c4_layout:
            case R.id.list_title_c5_layout:
            case R.id.list_title_c6_layout:
            case R.id.list_title_c7_layout:
                // This is the same object held in mCurrViewCfgs, so the edits below change the
                // shared state directly.
                HeadViewConfig config = (HeadViewConfig) v.getTag();
                config.textColor = Color.RED;
                // The direction toggles: down becomes up and up becomes down. Any other state,
                // such as idle on a first tap, starts at DEFAULT_SORT_TYPE. A second tap therefore
                // flips away from that default.
                if (config.sortType == HeadViewConfig.SortType.down) {
                    config.sortType = HeadViewConfig.SortType.up;
                } else if (config.sortType == HeadViewConfig.SortType.up) {
                    config.sortType = HeadViewConfig.SortType.down;
                } else {
                    config.sortType = HeadViewConfig.DEFAULT_SORT_TYPE;
                }
                // Every other column is reset to black and idle, matched by fieldName, so only the
                // tapped column keeps its red colour and arrow.
                if (mCurrViewCfgs != null) {
                    for (Map.Entry<String, HeadViewConfig> entry : mCurrViewCfgs.entrySet()) {
                        HeadViewConfig vo = entry.getValue();
                        if (vo.fieldName.equals(config.fieldName)) {
                            continue;
                        }
                        vo.textColor = Color.BLACK;
                        vo.sortType = HeadViewConfig.SortType.idle;
                    }
                }
                // Sorting happens before the listener is called, so the listener already sees the
                // reordered rows.
                new Sorter(config, mYbdwBean.getRptResult()).sort();
                if (mChangeLister != null){
                    mChangeLister.onChange();
                }
                // The redraw uses the mutated configs: red text and an arrow on the tapped column,
                // no arrow on the rest.
                refreshHeadView(mYbdwBean.getHead());
                break;
        }
    }


    /**
     * Orders report rows by the String field named in viewCfg.fieldName, ascending unless sortType
     * is down.
     */
    static class Sorter implements Comparator<YbdwReport> {

        private HeadViewConfig viewCfg;
        private List<YbdwReport> dataSource;

        public Sorter(HeadViewConfig viewCfg, List<YbdwReport> dataSource) {
            this.viewCfg = viewCfg;
            this.dataSource = dataSource;
        }

        @Override
        public int compare(YbdwReport o1, YbdwReport o2) {
            Field field = null;
            String str1 = "", str2 = "";
            try {
                // The field is looked up by reflection on every comparison. If the lookup fails,
                // field stays null and the comparison returns 0, so every pair is equal and the
                // stable sort keeps the existing order.
                field = YbdwReport.class.getDeclaredField(viewCfg.fieldName);
                field.setAccessible(true);
                str1 = (String) field.get(o1);
                str2 = (String) field.get(o2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (field == null) {
                return 0;
            }

            // Null or blank values count as "0" and a trailing "%" is dropped, so "12.5%" compares
            // as 12.5.
            str1 = str1 == null || TextUtils.isEmpty(str1.trim()) ? "0" : str1;
            str2 = str2 == null || TextUtils.isEmpty(str2.trim()) ? "0" : str2;

            str1 = str1.trim().replace("%", "");
            str2 = str2.trim().replace("%", "");

            try {
                // Example: "12.5%" against " 3 " becomes 12.5 against 3. With sortType up this
                // returns 1, so the 12.5 row goes after; with down it returns -1.
                Double d1 = Double.valueOf(str1);
                Double d2 = Double.valueOf(str2);

                return toSort(d1, d2, viewCfg.sortType == HeadViewConfig.SortType.down);

            } catch (Exception e) {
                e.printStackTrace();
                // If either value is not numeric, numeric values come before text and two texts
                // are compared as raw strings; the sort direction is applied to the result.
                boolean n1 = isNumber(str1), n2 = isNumber(str2);
                // Example: "abc" against "5" gives n1 false and n2 true, so the result is 1 and
                // the text row goes after the number. Under down the sign flips and the text row
                // goes first.
                int result = n1 == n2 ? str1.compareTo(str2) : (n1 ? -1 : 1);
                return viewCfg.sortType == HeadViewConfig.SortType.down ? -result : result;
            }
        }

        /**
         * Uses the same parse as compare, so anything Double.valueOf accepts counts as a number.
         */
        private static boolean isNumber(String str) {
            try {
                Double.valueOf(str);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }

        /**
         * Collections.sort reorders the given list in place and is stable, so rows with equal keys
         * keep their relative order; the returned list is the same object.
         */
        public List<YbdwReport> sort() {
            Collections.sort(dataSource, this);
            return dataSource;
        }

        /**
         * Example: 2.0 and 5.0 with isDown false returns -1. If either value is NaN, none of the
         * three tests holds and the final return gives 0.
         */
        private int toSort(double d1, double d2, boolean isDown) {
            if (d1 > d2) {
                return isDown ? -1 : 1;
            } else if (d1 == d2) {
                return 0;
            } else if (d1 < d2) {
                return isDown ? 1 : -1;
            }

            return 0;
        }
    }

    /**
     * May be null, in which case onClick simply skips the notification.
     */
    public OnDataSortChangeListener mChangeLister;
    public void setOnDataSortChangeListener(OnDataSortChangeListener listener){
        mChangeLister = listener;
    }

    public interface OnDataSortChangeListener{
        public void onChange();
    }


}
