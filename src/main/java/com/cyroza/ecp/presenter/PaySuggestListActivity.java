/*
 * Shows a paged, pull-to-refresh list of payment-suggestion records filtered by five string
 * criteria passed in the launching Intent. initData reads the criteria from the Intent or from
 * restored state, then autoRefresh fires the refresh listener, which calls getServerData for page
 * 1; load-more asks for the next page. Each successful response is parsed into PaySuggestBean and
 * its items are added to the adapter's list. The adapter draws each item with a five-step status
 * timeline whose green circle marks the highest step that has a non-empty status. pageNumNow is
 * shared by refresh, load-more and the response callback, which rolls it back when a page fails or
 * comes back empty.
 */
package com.cyroza.ecp.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.cyroza.ecp.delegate.PaySuggestListAyDelegate;
import com.cyroza.ecp.mode.PaySuggestBean;
import com.cyroza.ecp.other.net.OnRequestCallBack;
import com.cyroza.utils.GsonUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.bradania.library.develop.base.MyBaseAdapter;
import com.bradania.library.ui.utils.ToastUtils;
import com.bradania.library.ui.view.LineImageView;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The five criteria fields are set only in initData and are sent unchanged with every page
 * request.
 */
public class PaySuggestListActivity extends BaseActivityPresenter<PaySuggestListAyDelegate> {

    /**
     * Each key is used both as an Intent extra name and as a saved-state Bundle key, so first
     * launch and recreation read the criteria under the same names.
     */
    private static final String INTENT_EXTAR_NAME = "buyNo";
    private static final String INTENT_EXTAR_NAME1 = "payForKey";
    private static final String INTENT_EXTAR_NAME2 = "dateFrom";
    private static final String INTENT_EXTAR_NAME3 = "dateTo";
    private static final String INTENT_EXTAR_NAME4 = "sellNo";
    private String buyNo;
    private String payForKey;
    private String dateFrom;
    private String dateTo;
    private String sellNo;
    /**
     * One adapter instance for the Activity's lifetime; its data list grows page by page and is
     * cleared only when a refresh succeeds.
     */
    private PaySuggestAdapter paySuggestAdapter = new PaySuggestAdapter();
    /**
     * Last page number requested: 0 before any load, set to 1 by refresh, incremented by
     * load-more, and rolled back when a load-more fails or returns nothing.
     */
    private int pageNumNow;

    /**
     * Any argument may be null; the extra is then stored as null and initData reads it back as
     * null.
     */
    public static void actionStartWithData(Context context, String buyNo, String payForKey, String dateFrom, String dateTo, String sellNo) {
        Intent intent = new Intent(context, PaySuggestListActivity.class);
        intent.putExtra(INTENT_EXTAR_NAME, buyNo);
        intent.putExtra(INTENT_EXTAR_NAME1, payForKey);
        intent.putExtra(INTENT_EXTAR_NAME2, dateFrom);
        intent.putExtra(INTENT_EXTAR_NAME3, dateTo);
        intent.putExtra(INTENT_EXTAR_NAME4, sellNo);
        context.startActivity(intent);
    }

    @Override
    protected void initViewOther() {
        viewDelegate.title_bar_name.setText("付款建议查询");
        viewDelegate.title_bar_back.setVisibility(View.VISIBLE);
        viewDelegate.setOnClickListener(this, R.id.title_bar_back);
        // The adapter is attached before any data arrives; its list starts empty.
        viewDelegate.order_confirm_list_lv.setAdapter(paySuggestAdapter);
        // onRefresh restarts at page 1 and replaces the list, while onLoadMore advances one page
        // and appends.
        viewDelegate.smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                getServerData(false);

            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getServerData(true);
            }
        });

        // Load-more stays off until a page with items arrives, so the first request always goes
        // through the refresh path.
        viewDelegate.smartRefreshLayout.setEnableLoadMore(false);

    }

    /**
     * Only the five criteria are saved; pageNumNow and the loaded rows are not, so a recreated
     * screen reloads from page 1 through the autoRefresh in initData.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(INTENT_EXTAR_NAME, buyNo);
        outState.putString(INTENT_EXTAR_NAME1, payForKey);
        outState.putString(INTENT_EXTAR_NAME2, dateFrom);
        outState.putString(INTENT_EXTAR_NAME3, dateTo);
        outState.putString(INTENT_EXTAR_NAME4, sellNo);
    }

    @Override
    protected void initData(Bundle bundle) {

        // A null bundle means a fresh start, so the Intent is the source; otherwise the saved
        // values take precedence.
        if (bundle == null) {
            buyNo = getIntent().getStringExtra(INTENT_EXTAR_NAME);
            payForKey = getIntent().getStringExtra(INTENT_EXTAR_NAME1);
            dateFrom = getIntent().getStringExtra(INTENT_EXTAR_NAME2);
            dateTo = getIntent().getStringExtra(INTENT_EXTAR_NAME3);
            sellNo = getIntent().getStringExtra(INTENT_EXTAR_NAME4);
        } else {
            buyNo = bundle.getString(INTENT_EXTAR_NAME);
            payForKey = bundle.getString(INTENT_EXTAR_NAME1);
            dateFrom = bundle.getString(INTENT_EXTAR_NAME2);
            dateTo = bundle.getString(INTENT_EXTAR_NAME3);
            sellNo = bundle.getString(INTENT_EXTAR_NAME4);
        }
        // Starts the refresh animation after a 200 ms delay and triggers onRefresh, so the first
        // fetch uses the same code path as a user pull.
        viewDelegate.smartRefreshLayout.autoRefresh(200);
    }

    /**
     * pageBefore keeps the old page number so a failed request can restore it exactly. Example: at
     * page 2 a load-more sets pageNumNow to 3; a failure restores 2, and an empty result
     * decrements back to 2, so the next load-more asks for page 3 again.
     */
    private void getServerData(final boolean isRefresh) {
        final int pageBefore = pageNumNow;
        if (isRefresh) {
            pageNumNow = 1;
        } else {
            pageNumNow++;
        }
        // Arguments follow the request's order, with sellNo before the two dates, and the page
        // number is sent as its decimal string, for example "3".
        PaySuggestBean.request(new OnRequestCallBack() {
            @Override
            public void callBack(String result, int code, String errorMsg) {
                // Both finish calls run whichever action started the request, stopping the spinner
                // that is showing.
                viewDelegate.smartRefreshLayout.finishLoadMore();
                viewDelegate.smartRefreshLayout.finishRefresh();
                if (code == 0) {
                    // items is the list nested under response, data, PAYPROPOSAL and ITEMS in the
                    // parsed reply.
                    PaySuggestBean paySuggestBean = GsonUtil.jsonToObject(PaySuggestBean.class, result);
                    List<PaySuggestBean.ResponseEntity.DataEntity.PAYPROPOSALEntity.ITEMSEntity> items = paySuggestBean.getResponse().getData().getPAYPROPOSAL().getITEMS();

                    // The clear happens only after a successful reply, so a failed refresh leaves
                    // the rows already shown.
                    if (isRefresh) {
                        paySuggestAdapter.getDataList().clear();
                    }

                    // On an empty refresh the list has just been cleared and stays empty; on an
                    // empty load-more the existing rows are kept.
                    if (items == null || items.size() == 0) {
                        if (!isRefresh) {
                            // Rolls back the increment made before the request, so the next
                            // load-more asks for the same page again (a failed request does the
                            // same below).
                            pageNumNow--;
                            ToastUtils.showTextToast("没有更多数据了");
                        } else {
                            ToastUtils.showTextToast("没有数据");
                        }
                        // After an empty page no further load-more is possible until a later
                        // refresh returns items and turns it back on.
                        viewDelegate.smartRefreshLayout.setEnableLoadMore(false);
                    } else {
                        paySuggestAdapter.getDataList().addAll(items);
                        // Load-more is enabled for any non-empty page, even a short one; the end
                        // of the data is found only when a following page comes back empty.
                        viewDelegate.smartRefreshLayout.setEnableLoadMore(true);
                    }
                    // Runs in both branches so a list cleared by an empty refresh is redrawn as
                    // empty.
                    paySuggestAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showTextToast("获取数据失败");
                    // Restoring pageBefore rather than decrementing also covers a failed refresh:
                    // if the user was on page 3, pageNumNow returns to 3, matching the rows still
                    // shown.
                    pageNumNow = pageBefore;
                }
            }
        }, buyNo, payForKey, sellNo, dateFrom, dateTo, "" + pageNumNow);
    }

    @Override
    protected void onClick(int viewId, View view) {
        // Only the title bar back button is registered for clicks, and it closes the screen.
        switch (viewId) {
            case R.id.title_bar_back:
                finish();
                break;
        }
    }

    /**
     * Data comes from MyBaseAdapter's list via getDataList and getItem; each row shows the item's
     * fields plus the status timeline.
     */
    class PaySuggestAdapter extends MyBaseAdapter<PaySuggestBean.ResponseEntity.DataEntity.PAYPROPOSALEntity.ITEMSEntity> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a new row is inflated and gets a ViewHolder in its tag only once,
            // and reused rows take the holder back from the tag.
            if (convertView == null) {
                convertView = PaySuggestListActivity.this.inflater.inflate(R.layout.item_pay_suggest_list, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PaySuggestBean.ResponseEntity.DataEntity.PAYPROPOSALEntity.ITEMSEntity itemsEntity = getItem(position);
            String payForKey2 = itemsEntity.getPAYFOR_KEY();

            viewHolder.pay_suggest_list_fkjyh.setText(payForKey2);
            // The empty-string concatenation turns the amount into text whatever its type; the
            // same is done for the second amount below.
            viewHolder.pay_suggest_list_fkjyje.setText("" + itemsEntity.getAMOUNT16());
            viewHolder.pay_suggest_list_gsdm.setText(itemsEntity.getBUYNO());
            viewHolder.pay_suggest_list_gysbm.setText(itemsEntity.getSELLNO());
            viewHolder.pay_suggest_list_gysmc.setText(itemsEntity.getSELLNAME());
            viewHolder.pay_suggest_list_pl.setText(itemsEntity.getABTNR());
            viewHolder.pay_suggest_list_plms.setText(itemsEntity.getPLMS());
            viewHolder.pay_suggest_list_pp.setText(itemsEntity.getPRDHA());
            viewHolder.pay_suggest_list_ppms.setText(itemsEntity.getPPMS());
            viewHolder.pay_suggest_list_zzspje.setText("" + itemsEntity.getAMOUNT17());

            // Every timeline title is this prefix, built from the item's own key, followed by the
            // step's label.
            String titlePrefix = payForKey2 + "付款建议";

            // Step 0 is never hidden and always shows the CJRQ date.
            viewHolder.item_pay_suggest_list_status0_title.setText(titlePrefix + "创建日期");
            viewHolder.item_pay_suggest_list_status0_time.setText(formatDate(itemsEntity.getCJRQ()));

            // status0Gone records whether the step 1 row is hidden, and each later flag is
            // likewise one number below the row it tracks.
            boolean status0Gone = false;
            // Visibility is set in both branches because a recycled row may still have this step
            // hidden or shown from an earlier item.
            if (TextUtils.isEmpty(itemsEntity.getSTATUS1())) {
                viewHolder.item_pay_suggest_list_status1.setVisibility(View.GONE);
                status0Gone = true;
            } else {
                viewHolder.item_pay_suggest_list_status1.setVisibility(View.VISIBLE);
                viewHolder.item_pay_suggest_list_status1_time.setText(formatDate(itemsEntity.getCJDAT()));
                viewHolder.item_pay_suggest_list_status1_title.setText(titlePrefix + setStatusOne(itemsEntity.getSTATUS1()));
            }


            boolean status1Gone = false;
            if (TextUtils.isEmpty(itemsEntity.getSTATUS2())) {
                viewHolder.item_pay_suggest_list_status2.setVisibility(View.GONE);
                status1Gone = true;
            } else {
                viewHolder.item_pay_suggest_list_status2.setVisibility(View.VISIBLE);
                viewHolder.item_pay_suggest_list_status2_time.setText(formatDate(itemsEntity.getOADAT()));
                viewHolder.item_pay_suggest_list_status2_title.setText(titlePrefix + setStatusTwo(itemsEntity.getSTATUS2()));
            }

            boolean status2Gone = false;
            if (TextUtils.isEmpty(itemsEntity.getSTATUS3())) {
                viewHolder.item_pay_suggest_list_status3.setVisibility(View.GONE);
                status2Gone = true;
            } else {
                viewHolder.item_pay_suggest_list_status3.setVisibility(View.VISIBLE);
                viewHolder.item_pay_suggest_list_status3_time.setText(formatDate(itemsEntity.getFKDAT()));
                viewHolder.item_pay_suggest_list_status3_title.setText(titlePrefix + setStatusThree(itemsEntity.getSTATUS3()));
            }

            boolean status3Gone = false;
            if (TextUtils.isEmpty(itemsEntity.getSTATUS4())) {
                viewHolder.item_pay_suggest_list_status4.setVisibility(View.GONE);
                status3Gone = true;
            } else {
                viewHolder.item_pay_suggest_list_status4.setVisibility(View.VISIBLE);
                viewHolder.item_pay_suggest_list_status4_time.setText(formatDate(itemsEntity.getDJDAT()));
                viewHolder.item_pay_suggest_list_status4_title.setText(titlePrefix + setStatusFour(itemsEntity.getSTATUS4()));
            }

            // The highest visible step gets the green circle and every lower step gets gray.
            // Example: STATUS1 and STATUS2 set, STATUS3 and STATUS4 empty gives status3Gone and
            // status2Gone true and status1Gone false, so step 2 is green and steps 1 and 0 are
            // gray. Steps need not be contiguous: with only STATUS4 set, step 4 is green while
            // rows 1 to 3 are hidden.
            if (!status3Gone) {
                viewHolder.item_pay_suggest_list_status4_circle.setImageResource(R.drawable.green);
                viewHolder.item_pay_suggest_list_status3_circle.setImageResource(R.drawable.gray);
                viewHolder.item_pay_suggest_list_status2_circle.setImageResource(R.drawable.gray);
                viewHolder.item_pay_suggest_list_status1_circle.setImageResource(R.drawable.gray);
                viewHolder.item_pay_suggest_list_status0_circle.setImageResource(R.drawable.gray);
            } else if (!status2Gone) {
                viewHolder.item_pay_suggest_list_status3_circle.setImageResource(R.drawable.green);
                viewHolder.item_pay_suggest_list_status2_circle.setImageResource(R.drawable.gray);
                viewHolder.item_pay_suggest_list_status1_circle.setImageResource(R.drawable.gray);
                viewHolder.item_pay_suggest_list_status0_circle.setImageResource(R.drawable.gray);
            } else if (!status1Gone) {
                viewHolder.item_pay_suggest_list_status2_circle.setImageResource(R.drawable.green);
                viewHolder.item_pay_suggest_list_status1_circle.setImageResource(R.drawable.gray);
                viewHolder.item_pay_suggest_list_status0_circle.setImageResource(R.drawable.gray);
            } else if (!status0Gone) {
                viewHolder.item_pay_suggest_list_status1_circle.setImageResource(R.drawable.green);
                viewHolder.item_pay_suggest_list_status0_circle.setImageResource(R.drawable.gray);
            } else {
                viewHolder.item_pay_suggest_list_status0_circle.setImageResource(R.drawable.green);
            }
            return convertView;
        }

        /**
         * Cuts a date string to its first 11 characters: a 19-character value keeps its first 11,
         * and a 10-character value is returned unchanged. Null or empty input gives an empty
         * string, and any exception in the cut replaces the value with a fixed error text.
         */
        private String formatDate(String status1) {

            if (!TextUtils.isEmpty(status1)) {
                try {
                    if (status1.length() >= 11) {
                        status1 = status1.substring(0, 11);
                    }
                } catch (Exception e) {
                    status1 = "日期格式异常";
                }
            } else {
                status1 = "";
            }
            return status1;
        }
    }


    static class ViewHolder {

        @ViewInject(R.id.pay_suggest_list_fkjyh)
        TextView pay_suggest_list_fkjyh;
        @ViewInject(R.id.pay_suggest_list_fkjyje)
        TextView pay_suggest_list_fkjyje;
        @ViewInject(R.id.pay_suggest_list_gsdm)
        TextView pay_suggest_list_gsdm;
        @ViewInject(R.id.pay_suggest_list_gysbm)
        TextView pay_suggest_list_gysbm;
        @ViewInject(R.id.pay_suggest_list_gysmc)
        TextView pay_suggest_list_gysmc;
        @ViewInject(R.id.pay_suggest_list_pl)
        TextView pay_suggest_list_pl;
        @ViewInject(R.id.pay_suggest_list_plms)
        TextView pay_suggest_list_plms;
        @ViewInject(R.id.pay_suggest_list_pp)
        TextView pay_suggest_list_pp;
        @ViewInject(R.id.pay_suggest_list_ppms)
        TextView pay_suggest_list_ppms;
        @ViewInject(R.id.pay_suggest_list_zzspje)
        TextView pay_suggest_list_zzspje;

        @ViewInject(R.id.item_pay_suggest_list_status0_title)
        TextView item_pay_suggest_list_status0_title;
        @ViewInject(R.id.item_pay_suggest_list_status0_time)
        TextView item_pay_suggest_list_status0_time;
        @ViewInject(R.id.item_pay_suggest_list_status0)
        LinearLayout item_pay_suggest_list_status0;

        @ViewInject(R.id.item_pay_suggest_list_status1_title)
        TextView item_pay_suggest_list_status1_title;
        @ViewInject(R.id.item_pay_suggest_list_status1_time)
        TextView item_pay_suggest_list_status1_time;
        @ViewInject(R.id.item_pay_suggest_list_status1)
        LinearLayout item_pay_suggest_list_status1;

        @ViewInject(R.id.item_pay_suggest_list_status2_title)
        TextView item_pay_suggest_list_status2_title;
        @ViewInject(R.id.item_pay_suggest_list_status2_time)
        TextView item_pay_suggest_list_status2_time;
        @ViewInject(R.id.item_pay_suggest_list_status2)
        LinearLayout item_pay_suggest_list_status2;

        @ViewInject(R.id.item_pay_suggest_list_status3_title)
        TextView item_pay_suggest_list_status3_title;
        @ViewInject(R.id.item_pay_suggest_list_status3_time)
        TextView item_pay_suggest_list_status3_time;
        @ViewInject(R.id.item_pay_suggest_list_status3)
        LinearLayout item_pay_suggest_list_status3;


        @ViewInject(R.id.item_pay_suggest_list_status4_title)
        TextView item_pay_suggest_list_status4_title;
        @ViewInject(R.id.item_pay_suggest_list_status4_time)
        TextView item_pay_suggest_list_status4_time;
        @ViewInject(R.id.item_pay_suggest_list_status4)
        LinearLayout item_pay_suggest_list_status4;

        @ViewInject(R.id.item_pay_suggest_list_status0_circle)
        LineImageView item_pay_suggest_list_status0_circle;
        @ViewInject(R.id.item_pay_suggest_list_status1_circle)
        LineImageView item_pay_suggest_list_status1_circle;
        @ViewInject(R.id.item_pay_suggest_list_status2_circle)
        LineImageView item_pay_suggest_list_status2_circle;
        @ViewInject(R.id.item_pay_suggest_list_status3_circle)
        LineImageView item_pay_suggest_list_status3_circle;
        @ViewInject(R.id.item_pay_suggest_list_status4_circle)
        LineImageView item_pay_suggest_list_status4_circle;

        ViewHolder(View convertView) {
            // xUtils looks up each annotated id inside convertView and assigns the view to the
            // matching field, so every id must exist in the item layout.
            x.view().inject(this, convertView);
        }
    }

    /**
     * A status that does not parse as an integer leaves -1 and falls to the default. Example: "2"
     * gives the second label, while "abc" gives the unknown-status text followed by "abc". Only
     * codes 1 and 2 have labels here.
     */
    private String setStatusOne(String status1) {
        int status = -1;
        try {
            status = Integer.parseInt(status1);
        } catch (Exception e) {
        }
        String result;
        switch (status) {
            case 1:
                result = "审核成功";
                break;
            case 2:
                result = "OA接收成功";
                break;
            default:
                result = "未知状态:" + status1;
                break;
        }
        return result;
    }

    /**
     * Same parsing and fallback as setStatusOne, but only codes 3 and 4 have labels.
     */
    private String setStatusTwo(String status1) {
        int status = -1;
        try {
            status = Integer.parseInt(status1);
        } catch (Exception e) {
        }
        String result;
        switch (status) {
            case 3:
                result = "OA审批成功";
                break;
            case 4:
                result = "OA审批拒绝";
                break;
            default:
                result = "未知状态:" + status1;
                break;
        }
        return result;
    }

    /**
     * Same parsing and fallback, with labels for codes 7, 8 and 9.
     */
    private String setStatusThree(String status1) {
        int status = -1;
        try {
            status = Integer.parseInt(status1);
        } catch (Exception e) {
        }
        String result;
        switch (status) {
            case 7:
                result = "贷款退回";
                break;
            case 8:
                result = "付款成功";
                break;
            case 9:
                result = "清帐成功";
                break;
            default:
                result = "未知状态:" + status1;
                break;
        }
        return result;
    }

    /**
     * Compares the raw string, not a number, and only "D" has a label. getView calls this only
     * when STATUS4 is non-empty, so the String switch never receives null.
     */
    private String setStatusFour(String status1) {
        String result;
        switch (status1) {
            case "D":
                result = "付款删除";
                break;
            default:
                result = "未知状态:" + status1;
                break;
        }
        return result;
    }
}
