/*
 * Shows the count of one category of purchase orders in a title and refreshes it from the server.
 * A fetch starts on pull-to-refresh, on view creation and when the page becomes visible, but only
 * once initData has set activity and mWebApi. getSuppCode sets the login ticket, requests counts
 * for the saved account and hands a successful list to eachSuppData. eachSuppData picks the entry
 * matching the three fixed filter fields. Tapping the title opens the order search for the last
 * six months.
 */
package com.cyroza.ecp.presenter.backlog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyroza.baseapp.entity.DaiAnStoreNumInfo;
import com.cyroza.baseapp.service.IResponseListener;
import com.cyroza.baseapp.service.IWebApiService;
import com.cyroza.ecp.GApplication;
import com.cyroza.ecp.R;
import com.cyroza.ecp.other.AppControl;
import com.cyroza.ecp.presenter.MainActivity;
import com.cyroza.ecp.presenter.fragment.BaseFragment;
import com.cyroza.ecp.presenter.order.OrderSearchListActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.bradania.library.develop.utils.file.PreferenceUtil;
import com.bradania.library.develop.utils.other.ResourceUtils;
import com.bradania.library.develop.utils.other.StringUtils;
import com.bradania.library.ui.utils.ToastUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class FragmentCxOrder extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.smart_refresh_layout)
    public SmartRefreshLayout smartRefreshLayout;

    @ViewInject(R.id.tv_title)
    public TextView tvTitle;

    private MainActivity activity;
    private IWebApiService mWebApi;

    /**
     * These three values together select which server entry's count is shown; orderStatus is also
     * passed on when the title is tapped.
     */
    private String orderStatus = "10";
    private String orderType = "10";
    private String orderModel = "CX";

    @Override
    protected void initView() {
        super.initView();
        // Load-more is turned off; pulling down is the only manual way to refetch the count.
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> getSuppCode());


        smartRefreshLayout.setEnableLoadMore(false);
        tvTitle.setOnClickListener(this);
        tvTitle.setText("采购订单数量：");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onRefreshData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before initData runs; the activity null check in onRefreshData makes
        // such early calls do nothing.
        onRefreshData();
    }


    /**
     * Fetches only when initData has run and the fragment is visible to the user.
     */
    public void onRefreshData() {
        if (activity != null && getUserVisibleHint()) {
            getSuppCode();
        }
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_backlog_order;
    }

    @Override
    protected void initData() {
        super.initData();

        activity = (MainActivity) mActivity;
        mWebApi = activity.getWebService();

    }

    private void getSuppCode() {
        // The ticket is set on the shared service before each request so the call carries the
        // current login.
        mWebApi.setTicket(activity.getLoginTicketInfo().ticket);
        mWebApi.getDaiAnSuppCode(PreferenceUtil.getInstance().getString("login.account", ""), new IResponseListener<DaiAnStoreNumInfo.DaiAnStoreNumInfoRsp>() {
            @Override
            public void onError(String errorno, String msg) {
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(DaiAnStoreNumInfo.DaiAnStoreNumInfoRsp resObject) {
                // A success status feeds the count; status "1211" shows the re-login toast and
                // logs out. In every outcome the refresh indicator is stopped.
                if (resObject != null && resObject.response != null) {
                    if (resObject.response.isSuccess()) {
                        List<DaiAnStoreNumInfo.DataItem> dataList = resObject.response.data.bizData.dataItems;

                        eachSuppData(dataList);
                    }
                    if ("1211".equals(resObject.response.status)) {
                        ToastUtils.showTextToast(ResourceUtils.getString(R.string.re_login_toast));
                        AppControl.logout(GApplication.getApp());
                    }
                }
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Takes the first entry whose model, orderType and status match the fixed fields, ignoring
     * case, then stops. count starts empty, so a match with num 7 gives "7", and no match leaves
     * the title with nothing after its label.
     */
    private void eachSuppData(List<DaiAnStoreNumInfo.DataItem> suppData) {
        String count = "";
        for (DaiAnStoreNumInfo.DataItem suppDataItem : suppData) {
            if (orderModel.equalsIgnoreCase(suppDataItem.model)
                    && orderType.equalsIgnoreCase(suppDataItem.orderType)
                    && orderStatus.equalsIgnoreCase(suppDataItem.status)) {
                count += suppDataItem.num;
                break;
            }
        }


        tvTitle.setText("采购订单数量：" + count);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tvTitle.getId()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // Two dates in yyyy-MM-dd: today, then the same day six months earlier, passed in that
            // order.
            String currTime = StringUtils.getStrTime("" + calendar.getTimeInMillis(), "yyyy-MM-dd");

            calendar.add(Calendar.MONTH, -6);
            String lastTime = StringUtils.getStrTime("" + calendar.getTimeInMillis(), "yyyy-MM-dd");
            OrderSearchListActivity.actionStartWithData(activity, "", currTime, lastTime, orderStatus);
        }
    }
}
