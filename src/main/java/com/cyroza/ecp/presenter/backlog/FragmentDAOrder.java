/*
 * Shows the count of one category of installation orders in a title and refreshes it from the
 * server on pull-to-refresh or when the page becomes visible. getSuppCode fetches counts for the
 * saved account; eachSuppData takes the matching entry's count and also keeps its suppCode.
 * Tapping the title opens a filter dialog, and confirming it opens the order list with the chosen
 * filters plus that suppCode.
 */
package com.cyroza.ecp.presenter.backlog;

import android.view.View;
import android.widget.TextView;

import com.cyroza.baseapp.entity.DaiAnStoreNumInfo;
import com.cyroza.baseapp.service.IResponseListener;
import com.cyroza.baseapp.service.IWebApiService;
import com.cyroza.ecp.GApplication;
import com.cyroza.ecp.R;
import com.cyroza.ecp.dialog.SearchDAOrderFilterDialog;
import com.cyroza.ecp.other.AppControl;
import com.cyroza.ecp.presenter.MainActivity;
import com.cyroza.ecp.presenter.fragment.BaseFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.bradania.library.develop.utils.file.PreferenceUtil;
import com.bradania.library.develop.utils.other.ResourceUtils;
import com.bradania.library.ui.utils.ToastUtils;

import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class FragmentDAOrder extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.smart_refresh_layout)
    public SmartRefreshLayout smartRefreshLayout;

    @ViewInject(R.id.tv_title)
    public TextView tvTitle;

    private MainActivity activity;
    private IWebApiService mWebApi;

    /**
     * Stays null until a fetch returns a matching entry; it is then used by the filter dialog's
     * confirm action.
     */
    private String suppCode;
    private String orderStatus = "0";
    private String orderType = "10";
    private String orderModel = "DA";

    @Override
    protected int setLayout() {
        return R.layout.fragment_backlog_order;
    }

    @Override
    protected void initView() {
        super.initView();
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> getSuppCode());

        smartRefreshLayout.setEnableLoadMore(false);
        tvTitle.setOnClickListener(this);
        tvTitle.setText("带安订单数量：");
    }

    @Override
    protected void initData() {
        super.initData();

        activity = (MainActivity) mActivity;
        mWebApi = activity.getWebService();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // No fetch happens in onViewCreated here, so becoming visible and pulling down are the
        // only triggers.
        onRefreshData();
    }

    /**
     * Fetches only when initData has set activity and the fragment is visible.
     */
    public void onRefreshData() {
        if (activity != null && getUserVisibleHint()) {
            getSuppCode();
        }
    }


    private void getSuppCode() {
        mWebApi.setTicket(activity.getLoginTicketInfo().ticket);
        mWebApi.getDaiAnSuppCode(PreferenceUtil.getInstance().getString("login.account", ""), new IResponseListener<DaiAnStoreNumInfo.DaiAnStoreNumInfoRsp>() {
            @Override
            public void onError(String errorno, String msg) {
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(DaiAnStoreNumInfo.DaiAnStoreNumInfoRsp resObject) {
                // Status "1211" shows the re-login toast and logs out; the refresh indicator is
                // stopped on every path.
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
     * First entry matching model, type and status wins; its suppCode is kept and its num becomes
     * the title count, or an empty count when none match.
     */
    private void eachSuppData(List<DaiAnStoreNumInfo.DataItem> suppData) {
        String count = "";
        for (DaiAnStoreNumInfo.DataItem suppDataItem : suppData) {
            if (orderModel.equalsIgnoreCase(suppDataItem.model)
                    && orderType.equalsIgnoreCase(suppDataItem.orderType)
                    && orderStatus.equalsIgnoreCase(suppDataItem.status)) {
                suppCode = suppDataItem.suppCode;
                count += suppDataItem.num;
                break;
            }
        }

        tvTitle.setText("带安订单数量：" + count);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tvTitle.getId()) {
            SearchDAOrderFilterDialog dialog = new SearchDAOrderFilterDialog(getActivity());
            // suppCode is read when the dialog is confirmed, so it reflects the latest successful
            // fetch.
            dialog.setOnConfirmListener((consignee, detailAddress, orderNo, startTime) -> {
                OrderDaiAnListActivity.actionStartWithData(activity, "", consignee, detailAddress, orderNo, startTime, suppCode);
            });
            dialog.show();
        }
    }
}
