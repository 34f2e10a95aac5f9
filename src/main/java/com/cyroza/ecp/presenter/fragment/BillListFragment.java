/*
 * Shows a paged list of bill messages fetched through WebApiService. Pull-to-refresh requests page
 * 1, and load-more requests the page after the last one that answered. A page-1 result replaces
 * the adapter data and is saved as JSON in preferences, while a later page is appended. On setup,
 * autoRefresh starts a fetch and loadCache shows the saved list from the previous page-1 result.
 */
package com.cyroza.ecp.presenter.fragment;

import android.widget.ListView;

import com.cyroza.baseapp.entity.BillMsgListInfo;
import com.cyroza.baseapp.service.IResponseListener;
import com.cyroza.baseapp.service.WebApiService;
import com.cyroza.ecp.GApplication;
import com.cyroza.ecp.R;
import com.cyroza.ecp.adapter.BillMsgListAdapter;
import com.cyroza.ecp.other.AppControl;
import com.cyroza.ecp.presenter.ImportantMessageActivity;
import com.cyroza.utils.GsonUtil;
import com.cyroza.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.bradania.library.develop.utils.file.PreferenceUtil;
import com.bradania.library.develop.utils.other.ResourceUtils;
import com.bradania.library.ui.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * 账单消息Fragment
 */
public class BillListFragment extends BaseFragment {
    ImportantMessageActivity activity;
    @ViewInject(R.id.list_lv)
    public ListView listView;
    @ViewInject(R.id.smart_refresh_layout)
    public SmartRefreshLayout smartRefreshLayout;
    private BillMsgListAdapter mAdapter;
    private WebApiService mWebApi;
    private List<BillMsgListInfo.DataItem> mMessageList;
    /**
     * This is the last page that got a response; it starts at 1. For example, after pages 1 and 2
     * respond it is 2, and the next load-more asks for page 3.
     */
    private int mPageIndex = 1;

    @Override
    protected void initView() {
        super.initView();
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // A load-more request asks for one page past the last page that answered.
                getData(mPageIndex + 1);
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh always restarts from page 1, which replaces the list and rewrites the
                // cache.
                getData(1);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The host must be an ImportantMessageActivity; its login ticket authorises every request
        // made by mWebApi.
        activity = (ImportantMessageActivity) getActivity();
        mWebApi = new WebApiService(activity);
        mWebApi.setTicket(activity.getLoginTicketInfo().ticket);
        mMessageList = new ArrayList<>();
        mAdapter = new BillMsgListAdapter(mMessageList,getActivity());
        listView.setAdapter(mAdapter);
        smartRefreshLayout.setEnableLoadMore(true);
        // autoRefresh triggers the onRefresh listener set in initView, which calls getData(1).
        smartRefreshLayout.autoRefresh();
        loadCache();
    }

    private void getData(final int pageIndex) {
        String userName = PreferenceUtil.getInstance().getString("login.account","");
        mWebApi.getBillMsg(String.valueOf(pageIndex),new IResponseListener<BillMsgListInfo.BillMsgListInfoRsp>() {
            @Override
            public void onError(String errorCode, String errorDes) {
                // On error both indicators are stopped, because the same callback serves refresh
                // and load-more, and mPageIndex stays unchanged.
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(BillMsgListInfo.BillMsgListInfoRsp s) {
                // The page index advances on any response, including one that does not report
                // success.
                mPageIndex = pageIndex;
                if (s.response.isSuccess()) {
                    List<BillMsgListInfo.DataItem> mlst = s.response.data.bizData.dataItems;
                    // A page-1 result replaces the list and overwrites the cache with it, so the
                    // cache always holds the latest first page.
                    if (pageIndex == 1) {
                        mAdapter.setData(mlst);
                        saveCache(mlst);
                    } else {
                        // On a later page, a null item list is treated as the end of the data and
                        // only shows a toast.
                        if (mlst != null) {
                            mAdapter.addAllData(mlst);
                        } else {
                            ToastUtil.showToast(activity, "没有更多了");
                        }
                    }
                }
                // For that status code a re-login toast is shown and the app logs out, whether or
                // not the response reported success.
                if ("1211".equals(s.response.status)) {
                    ToastUtils.showTextToast(ResourceUtils.getString(R.string.re_login_toast));
                    AppControl.logout(GApplication.getApp());
                }
                // Both indicators are finished, since it is not known here which gesture started
                // the request.
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
            }
        });
    }

    private void saveCache(List<BillMsgListInfo.DataItem> mlst) {
        // A null list is stored as an empty string rather than as JSON.
        String data = "";
        if (mlst!=null) {
            data = GsonUtil.objectToJson(mlst);
        }
        PreferenceUtil.getInstance().setString("key.data.bill.message",data);
    }

    private void loadCache() {
        String data = PreferenceUtil.getInstance().getString("key.data.bill.message","");
        // The stored JSON is parsed back using a TypeToken for the item list; the result is
        // checked for null before use.
        List<BillMsgListInfo.DataItem> mlst = GsonUtil.jsonToList(new TypeToken<List<BillMsgListInfo.DataItem>>() {}.getType(),data);
        mMessageList.clear();
        if (mlst!=null) {
            mMessageList.addAll(mlst);
            mAdapter.setData(mMessageList);
        }
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_bill_list;
    }
}
