/*
 * Shows a bill query's results page by page in a ListView. The filter object arrives serialized in
 * the intent or saved state, and each request sends it with pageIndex set. Refresh asks for page 1
 * and replaces the rows; load-more asks for the next page and appends. pageIndex is rolled back
 * when a request fails or a load-more brings no rows. Load-more stays enabled only while the
 * reply's pageIndex is below its pageCount. State codes in each row become labels through paired
 * string arrays loaded in initData.
 */
package com.cyroza.ecp.presenter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.cyroza.ecp.delegate.BillSearchListDelegate;
import com.cyroza.ecp.mode.BillSearchBean;
import com.cyroza.ecp.other.net.OnRequestCallBack;
import com.cyroza.utils.GsonUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.bradania.library.develop.base.MyBaseAdapter;
import com.bradania.library.ui.utils.ToastUtils;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Result list of the bill (开票清单) query: the filters come from BillSearchActivity in
 * "extra.query.params"; pages load by pull-to-refresh (page 1) and load-more until the last page.
 */
public class BillSearchListActivity extends BaseActivityPresenter<BillSearchListDelegate> {

    /**
     * Key shared by the launching intent and the saved state.
     */
    private static final String EXTRA_QUERY_PARAMS = "extra.query.params";

    /**
     * One shared filter object; getServerData writes pageIndex into it before every request, and
     * it is saved whole on recreation.
     */
    private BillSearchBean.RequestParams params;
    private final BillAdapter billAdapter = new BillAdapter();
    /**
     * Parallel label/value arrays: labels[i] names the code values[i].
     */
    private String[] confirmStates;
    private String[] confirmStateValues;
    private String[] checkStates;
    private String[] checkStateValues;

    @Override
    protected void initViewOther() {
        viewDelegate.title_bar_name.setText("开票清单");
        viewDelegate.title_bar_back.setVisibility(View.VISIBLE);
        viewDelegate.setOnClickListener(this, R.id.title_bar_back);
        viewDelegate.bill_search_list_lv.setAdapter(billAdapter);
        // Both gestures go through getServerData, differing only in the refresh flag.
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
        // Turned on once a page shows that more pages follow.
        viewDelegate.smartRefreshLayout.setEnableLoadMore(false);
    }

    @Override
    protected void initData(Bundle bundle) {
        // Loaded before the first request, since every drawn row looks its state codes up in these
        // arrays.
        confirmStates = getResources().getStringArray(R.array.bill_confirm_state);
        confirmStateValues = getResources().getStringArray(R.array.bill_confirm_state_value);
        checkStates = getResources().getStringArray(R.array.bill_check_state);
        checkStateValues = getResources().getStringArray(R.array.bill_check_state_value);

        // A saved state wins over the launching intent, so the filters survive recreation.
        Bundle source = bundle != null ? bundle : getIntent().getExtras();
        // No saved state and no extras leave source null, and the query then runs with empty
        // filters.
        params = source == null ? null : (BillSearchBean.RequestParams) source.getSerializable(EXTRA_QUERY_PARAMS);
        if (params == null) {
            params = new BillSearchBean.RequestParams();
        }
        // Starts the first refresh after a 200 ms delay, which reaches onRefresh and so loads page
        // 1 without a pull.
        viewDelegate.smartRefreshLayout.autoRefresh(200);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // pageIndex is saved too, since it lives in params.
        outState.putSerializable(EXTRA_QUERY_PARAMS, params);
    }

    /**
     * Loads page 1 on refresh or the next page on load-more; the page number moves on only when
     * the page arrived.
     */
    private void getServerData(final boolean isRefresh) {
        // Example: after page 2 has loaded, load-more sets and sends page 3; refresh always sends
        // 1.
        final int page = isRefresh ? 1 : params.pageIndex + 1;
        params.pageIndex = page;
        BillSearchBean.request(new OnRequestCallBack() {
            @Override
            public void callBack(String result, int state, String errorMsg) {
                // Both indicators are stopped, since this callback does not track which gesture
                // started it.
                viewDelegate.smartRefreshLayout.finishLoadMore();
                viewDelegate.smartRefreshLayout.finishRefresh();
                // A failed request and an unparsable reply both give null and take the error path.
                BillSearchBean bean = state == STATE_SUCCESS ? GsonUtil.jsonToObject(BillSearchBean.class, result) : null;
                if (bean == null || bean.getResponse() == null || bean.getResponse().status != 0) {
                    // A failed load-more of page 3 puts pageIndex back to 2; a failed refresh
                    // keeps 1, and the rows already shown stay because nothing was cleared yet.
                    params.pageIndex = isRefresh ? 1 : page - 1;
                    if (bean != null && bean.getResponse() != null) {
                        ToastUtils.showTextToast("获取数据失败:" + bean.getResponse().message);
                    } else {
                        ToastUtils.showTextToast("获取数据失败");
                    }
                    return;
                }
                // Missing data or wrapper counts as an empty page, not as an error.
                BillSearchBean.DataEntity.ResponseDataWrapperEntity wrapper =
                        bean.getResponse().data == null ? null : bean.getResponse().data.wrapperEntity;
                List<BillSearchBean.ResponseDataEntity> items = wrapper == null ? null : wrapper.items;
                // Cleared only after a successful refresh, so a failed refresh never blanks the
                // list.
                if (isRefresh) {
                    billAdapter.getDataList().clear();
                }
                // An empty refresh leaves the list empty; an empty load-more steps pageIndex back
                // so the same page is asked for next time.
                if (items == null || items.isEmpty()) {
                    if (!isRefresh) {
                        params.pageIndex = page - 1;
                    }
                    ToastUtils.showTextToast(isRefresh ? "没有数据" : "没有更多数据了");
                    viewDelegate.smartRefreshLayout.setEnableLoadMore(false);
                } else {
                    billAdapter.getDataList().addAll(items);
                    // Uses the server's paging: reply pageIndex 2 of pageCount 5 enables
                    // load-more, 5 of 5 disables it.
                    viewDelegate.smartRefreshLayout.setEnableLoadMore(wrapper.pageIndex < wrapper.pageCount);
                }
                // Runs on both branches, so a list cleared by an empty refresh is redrawn too.
                billAdapter.notifyDataSetChanged();
            }
        }, params);
    }

    @Override
    protected void onClick(int viewId, View view) {
        switch (viewId) {
            case R.id.title_bar_back:
                finish();
                break;
        }
    }

    /**
     * The label of a state code from a pair of label/value arrays; row 0 ("all") is not a state,
     * and an unknown code is shown as it is.
     */
    private static String stateLabel(String code, String[] labels, String[] values) {
        // Starts at 1 to skip the "all" row. Bounding by both lengths keeps mismatched arrays from
        // overrunning. A code matching values[2] returns labels[2], and a null code matches
        // nothing and gives "".
        for (int i = 1; i < values.length && i < labels.length; i++) {
            if (values[i].equals(code)) {
                return labels[i];
            }
        }
        return code == null ? "" : code;
    }

    /**
     * Inner class so rows can use the activity's inflater and the state arrays loaded in initData.
     */
    class BillAdapter extends MyBaseAdapter<BillSearchBean.ResponseDataEntity> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = BillSearchListActivity.this.inflater.inflate(R.layout.item_bill_search_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BillSearchBean.ResponseDataEntity item = getItem(position);
            // Each field passes through text(), since concatenating a null String would show the
            // word "null".
            holder.billId.setText("账单编号：" + text(item.billId));
            holder.createDate.setText("创建日期：" + text(item.createDate));
            holder.seller.setText("卖家：" + text(item.sellerCode) + " " + text(item.sellerName));
            holder.buyer.setText("买家：" + text(item.buyerCode) + " " + text(item.buyerName));
            holder.category.setText("品类：" + text(item.category));
            holder.brand.setText("品牌：" + text(item.brand));
            holder.taxRate.setText("税率：" + text(item.taxRate));
            holder.blueCost.setText("账单金额：" + text(item.blueCost));
            holder.rebate.setText("返利金额：" + text(item.rebateAMT));
            holder.confirmState.setText("确认状态：" + stateLabel(item.confirmState, confirmStates, confirmStateValues));
            holder.checkState.setText("勾兑状态：" + stateLabel(item.checkState, checkStates, checkStateValues));
            return convertView;
        }

        private String text(String value) {
            return value == null ? "" : value;
        }
    }

    /**
     * Fields are filled by x.view().inject against the row view, so every id must exist in
     * item_bill_search_list.
     */
    static class ViewHolder {
        @ViewInject(R.id.item_bill_search_bill_id)
        TextView billId;
        @ViewInject(R.id.item_bill_search_create_date)
        TextView createDate;
        @ViewInject(R.id.item_bill_search_seller)
        TextView seller;
        @ViewInject(R.id.item_bill_search_buyer)
        TextView buyer;
        @ViewInject(R.id.item_bill_search_category)
        TextView category;
        @ViewInject(R.id.item_bill_search_brand)
        TextView brand;
        @ViewInject(R.id.item_bill_search_tax_rate)
        TextView taxRate;
        @ViewInject(R.id.item_bill_search_blue_cost)
        TextView blueCost;
        @ViewInject(R.id.item_bill_search_rebate)
        TextView rebate;
        @ViewInject(R.id.item_bill_search_confirm_state)
        TextView confirmState;
        @ViewInject(R.id.item_bill_search_check_state)
        TextView checkState;

        ViewHolder(View convertView) {
            x.view().inject(this, convertView);
        }
    }
}
