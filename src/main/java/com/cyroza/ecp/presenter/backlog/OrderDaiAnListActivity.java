/*
 * Shows a paged, pull-to-refresh list of DaiAnOrderInfo rows fetched from IWebApiService. The
 * filters arrive as launch extras or come back from saved state. initViewOther builds the adapter
 * and wires the refresh, load-more, item and status-button handlers. initData then reads the
 * filters, caches the DaiAnOrderKDInfo list in CacheManager and requests page 1. getDaiAnData
 * replaces or appends rows depending on isLoadMore, and it advances pageNo only when a page brings
 * rows. OrderStatusPresenter shares mWebApi and the progress dialogs with this activity, and it
 * calls getDaiAnData(1) after a status change succeeds.
 */
package com.cyroza.ecp.presenter.backlog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.cyroza.baseapp.entity.DaiAnOrderInfo;
import com.cyroza.baseapp.entity.DaiAnOrderKDInfo;
import com.cyroza.baseapp.service.IResponseListener;
import com.cyroza.baseapp.service.IWebApiService;
import com.cyroza.ecp.R;
import com.cyroza.ecp.cache.CacheManager;
import com.cyroza.ecp.delegate.OrderDaiAnListDelegate;
import com.cyroza.ecp.presenter.BaseActivityPresenter;
import com.cyroza.utils.ToastUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class OrderDaiAnListActivity extends BaseActivityPresenter<OrderDaiAnListDelegate> {
    /**
     * These keys name both the launch extras and the entries written in onSaveInstanceState, so
     * each filter is read back under the same key either way.
     */
    private static final String INTENT_EXTRA_ORDER_CODE = "orderCode";
    private static final String INTENT_EXTRA_ORDER_STATUS = "orderStatus";
    private static final String INTENT_EXTRA_ORDER_TYPE = "flag";
    private static final String INTENT_EXTRA_SUPP_CODE = "suppCode";

    private static final String INTENT_EXTRA_STATUS_START_TIME = "statusStartTime";
    private static final String INTENT_EXTRA_STATUS_END_TIME = "statusEndTime";

    /**
     * Assigned in initData and read directly by OrderStatusPresenter, which sends its status
     * requests through it; it is null until initData runs.
     */
    public IWebApiService mWebApi;
    private String orderCode;
    private String orderStatus = "";
    private String suppCode;
    /**
     * initData overwrites this with the launch extra or saved value, which may be null;
     * getDaiAnData then sends "10" whenever flag is empty.
     */
    private String flag = "10";
    private String statusStartTime;
    private String statusEndTime;
    private DataAdapter mAdapter;

    /**
     * Last page that came back with rows; load-more asks for pageNo + 1.
     */
    private int pageNo = 1;
    /**
     * Tells the response callback whether to append the page (true) or replace the list (false).
     * The refresh and load-more handlers set it, and any page-1 request resets it.
     */
    private boolean isLoadMore = false;
    /**
     * After each response this holds only that response's rows, so after a load-more it is the
     * newest page, not everything on screen.
     */
    private List<DaiAnOrderInfo.DataItem> mListData = new ArrayList<>();

    /**
     * Packs the filters into extras for a new OrderDaiAnListActivity; unionId is stored under the
     * suppCode key, so it becomes the suppCode sent with every list request.
     */
    public static void actionStartWithData(Context packageContext, String orderCode, String orderStatus,
                                           String dataType, String statusStartTime, String statusEndTime, String unionId) {
        Intent intent = new Intent(packageContext, OrderDaiAnListActivity.class);
        intent.putExtra(INTENT_EXTRA_ORDER_CODE, orderCode);
        intent.putExtra(INTENT_EXTRA_ORDER_STATUS, orderStatus);
        intent.putExtra(INTENT_EXTRA_ORDER_TYPE, dataType);
        intent.putExtra(INTENT_EXTRA_SUPP_CODE, unionId);
        intent.putExtra(INTENT_EXTRA_STATUS_START_TIME, statusStartTime);
        intent.putExtra(INTENT_EXTRA_STATUS_END_TIME, statusEndTime);
        packageContext.startActivity(intent);
    }

    @Override
    protected void initViewOther() {
        // The presenter casts this activity back to OrderDaiAnListActivity and uses it for
        // dialogs, network calls and reloading.
        OrderStatusPresenter statusPresenter = new OrderStatusPresenter(this);
        mAdapter = new DataAdapter(R.layout.adapter_backlog_item_list, this);
        mAdapter.setOnStatusClickListener(statusPresenter);

        viewDelegate.rvListView.setLayoutManager(new LinearLayoutManager(this));
        viewDelegate.rvListView.setAdapter(mAdapter);
        viewDelegate.title_bar_name.setText("带安订单查询");
        viewDelegate.title_bar_back.setVisibility(View.VISIBLE);
        viewDelegate.setOnClickListener(this, R.id.title_bar_back);
        viewDelegate.smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Without a suppCode no further page is requested.
                if (!TextUtils.isEmpty(suppCode)) {
                    isLoadMore = true;
                    // Example: with pageNo 2 this asks for page 3. pageNo becomes 3 only if page 3
                    // returns rows, so a failed or empty load leaves the next attempt asking for
                    // page 3 again.
                    getDaiAnData(pageNo + 1);
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isLoadMore = false;
                getDaiAnData(1);
            }
        });
        viewDelegate.smartRefreshLayout.setEnableLoadMore(true);

        // Opens the detail screen with the orderItems of the tapped row, read from the adapter's
        // current data rather than from mListData.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            OrderDaiAnDetailActivity.actionStartWithData(OrderDaiAnListActivity.this,
                    mAdapter.getData().get(position).orderItems);
        });
    }

    @Override
    public void onClick(int i, View v) {
        switch (i) {
            case R.id.title_bar_back:
                finish();
                break;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // mWebApi must be set before getKdList and getDaiAnData run, and mAdapter comes from
        // initViewOther, which therefore has to have run first.
        mWebApi = getWebService();
        mAdapter.setNewData(mListData);
        getKdList();
        // When restoring, every filter comes back from the state saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            orderCode = getIntent().getStringExtra(INTENT_EXTRA_ORDER_CODE);
            orderStatus = getIntent().getStringExtra(INTENT_EXTRA_ORDER_STATUS);
            suppCode = getIntent().getStringExtra(INTENT_EXTRA_SUPP_CODE);
            flag = getIntent().getStringExtra(INTENT_EXTRA_ORDER_TYPE);
            statusStartTime = getIntent().getStringExtra(INTENT_EXTRA_STATUS_START_TIME);
            statusEndTime = getIntent().getStringExtra(INTENT_EXTRA_STATUS_END_TIME);
        } else {
            orderCode = savedInstanceState.getString(INTENT_EXTRA_ORDER_CODE);
            orderStatus = savedInstanceState.getString(INTENT_EXTRA_ORDER_STATUS);
            suppCode = savedInstanceState.getString(INTENT_EXTRA_SUPP_CODE);
            flag = savedInstanceState.getString(INTENT_EXTRA_ORDER_TYPE);
            statusStartTime = savedInstanceState.getString(INTENT_EXTRA_STATUS_START_TIME);
            statusEndTime = savedInstanceState.getString(INTENT_EXTRA_STATUS_END_TIME);
        }

        // Page 1 is requested only after the filters are restored, so the first request already
        // carries them.
        getDaiAnData(1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The filters survive recreation. The loaded rows and pageNo are not kept.
        outState.putString(INTENT_EXTRA_ORDER_CODE, orderCode);
        outState.putString(INTENT_EXTRA_ORDER_STATUS, orderStatus);
        outState.putString(INTENT_EXTRA_SUPP_CODE, suppCode);
        outState.putString(INTENT_EXTRA_ORDER_TYPE, flag);
        outState.putString(INTENT_EXTRA_STATUS_START_TIME, statusStartTime);
        outState.putString(INTENT_EXTRA_STATUS_END_TIME, statusEndTime);
    }

    /**
     * Fetches the DaiAnOrderKDInfo list with an empty request and hands its dataItems to
     * CacheManager.setKDList; an error or an unsuccessful response changes nothing.
     */
    private void getKdList() {
        DaiAnOrderKDInfo.Request request = new DaiAnOrderKDInfo.Request();
        mWebApi.getKdInfo(request, new IResponseListener<DaiAnOrderKDInfo.ResponseDataDicInfo>() {
            @Override
            public void onSuccess(DaiAnOrderKDInfo.ResponseDataDicInfo rsp) {
                if (rsp != null && rsp.response != null && rsp.response.isSuccess()
                        && rsp.response.data != null) {
                    DaiAnOrderKDInfo.Response response =
                            rsp.response.data.bizData;
                    CacheManager.setKDList(response.dataItems);

                }
            }

            @Override
            public void onError(String error_info, String error_code) {
            }
        });
    }

    /**
     * 获取数据
     *
     * @param pageNum 页码
     */
    public void getDaiAnData(int pageNum) {
        // Page 1 replaces the list, also when asked for after a status action.
        if (pageNum == 1) isLoadMore = false;
        DaiAnOrderInfo.Request requestData = new DaiAnOrderInfo.Request();
        requestData.suppCode = suppCode;
        // pageIndex travels as text; for example, page 3 is sent as "3".
        requestData.pageIndex = pageNum + "";

        // Empty filters are not assigned, so those request fields keep their defaults instead of
        // being set to empty strings.
        if (!TextUtils.isEmpty(orderCode)) requestData.orderCode = orderCode;
        if (!TextUtils.isEmpty(orderStatus)) requestData.orderStatus = orderStatus;
        if (!TextUtils.isEmpty(flag)) requestData.flag = flag; else requestData.flag = "10";
        if (!TextUtils.isEmpty(statusStartTime)) requestData.statusStartTime = statusStartTime;
        if (!TextUtils.isEmpty(statusEndTime)) requestData.statusEndTime = statusEndTime;
        // Both callbacks below dismiss this dialog before doing anything else.
        showProgressDlg();

        mWebApi.getDaiAnCodeInfo(requestData, new IResponseListener<DaiAnOrderInfo.DaiAnOrderInfoRsp>() {
            @Override
            public void onSuccess(DaiAnOrderInfo.DaiAnOrderInfoRsp response) {
                dismissProgressDlg();
                // Both indicators are stopped whichever gesture started the request, including the
                // initial load.
                viewDelegate.smartRefreshLayout.finishRefresh();
                viewDelegate.smartRefreshLayout.finishLoadMore();

                if (response == null || response.response == null) {
                    return;
                }

                if (response.response.isSuccess()) {
                    DaiAnOrderInfo.Response bizData = response.response.data.bizData;
                    // A business result of "F" shows errorMeg and leaves the list and pageNo
                    // unchanged.
                    if (bizData.result.equals("F")) {
                        ToastUtil.showToast(OrderDaiAnListActivity.this, bizData.errorMeg);
                        return;
                    }
                    mListData = bizData.dataItems;
                    if (isLoadMore) {
                        // An empty appended page is treated as the end: pageNo stays put and the
                        // rows on screen are kept.
                        if (mListData == null || mListData.isEmpty()) {
                            ToastUtil.showToast(OrderDaiAnListActivity.this, "暂无更多");
                            return;
                        }
                        mAdapter.addData(mListData);
                        pageNo = pageNum;

                    } else {
                        // An empty first page clears the previous rows from the screen.
                        if (mListData == null || mListData.isEmpty()) {
                            mAdapter.setNewData(null);
                            ToastUtil.showToast(OrderDaiAnListActivity.this, "没有数据");
                            return;
                        }
                        mAdapter.setNewData(mListData);
                        pageNo = pageNum;
                    }
                } else {
                    // The service reported failure; its message is shown and the list is left as
                    // it was.
                    ToastUtil.showToast(OrderDaiAnListActivity.this, response.response.message);
                }
            }

            @Override
            public void onError(String error_info, String error_code) {
                // Network errors only close the dialog and the indicators; no message is shown and
                // the rows stay.
                dismissProgressDlg();
                viewDelegate.smartRefreshLayout.finishRefresh();
                viewDelegate.smartRefreshLayout.finishLoadMore();
            }
        });
    }

}
