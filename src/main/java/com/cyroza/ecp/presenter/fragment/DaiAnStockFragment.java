/*
 * Shows a paged list of push messages fetched through WebApiService, using the same refresh,
 * load-more and cache flow as the bill list. Each request sends the page number and the account
 * name stored under "login.account". A page-1 result replaces the adapter data and is saved as
 * JSON under "key.data.push.message", while later pages are appended. On setup, autoRefresh starts
 * a fetch and loadCache shows the saved first page.
 */
package com.cyroza.ecp.presenter.fragment;

import android.widget.ListView;

import com.cyroza.baseapp.entity.PushMsgInfo;
import com.cyroza.baseapp.service.IResponseListener;
import com.cyroza.baseapp.service.WebApiService;
import com.cyroza.ecp.GApplication;
import com.cyroza.ecp.R;
import com.cyroza.ecp.adapter.DaiAnMsgListAdapter;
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

public class DaiAnStockFragment extends BaseFragment {
    ImportantMessageActivity activity;
    @ViewInject(R.id.list_lv)
    public ListView listView;
    @ViewInject(R.id.smart_refresh_layout)
    public SmartRefreshLayout smartRefreshLayout;
    private DaiAnMsgListAdapter mAdapter;
    private WebApiService mWebApi;
    private List<PushMsgInfo.DataItem> mMessageList;
    /**
     * This is the last page that got a response, starting at 1. For example, after pages 1, 2 and
     * 3 respond it is 3, so the next load-more asks for page 4.
     */
    private int mPageIndex = 1;

    @Override
    protected void initView() {
        super.initView();
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more asks for the page after the last one that answered.
                getData(mPageIndex + 1);
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh restarts from page 1, which replaces the list and rewrites the cache.
                getData(1);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The host must be an ImportantMessageActivity; its login ticket is set on mWebApi for all
        // requests.
        activity = (ImportantMessageActivity) getActivity();
        mWebApi = new WebApiService(activity);
        mWebApi.setTicket(activity.getLoginTicketInfo().ticket);
        mMessageList = new ArrayList<>();
        mAdapter = new DaiAnMsgListAdapter(mMessageList, getActivity());
        listView.setAdapter(mAdapter);
        smartRefreshLayout.setEnableLoadMore(true);
        // autoRefresh fires the onRefresh listener set in initView, so getData(1) runs.
        smartRefreshLayout.autoRefresh();
        loadCache();
    }

    private void getData(final int pageIndex) {
        // The account name defaults to an empty string when none is stored.
        String userName = PreferenceUtil.getInstance().getString("login.account", "");
        mWebApi.getPushMsg(String.valueOf(pageIndex), userName, new IResponseListener<PushMsgInfo.PushMsgInfoRsp>() {
            @Override
            public void onSuccess(PushMsgInfo.PushMsgInfoRsp response) {
                // The index is taken from the requested page on any response, even one that does
                // not report success.
                mPageIndex = pageIndex;
                if (response.response.isSuccess()) {
                    List<PushMsgInfo.DataItem> mlst = response.response.data.bizData.dataItems;
                    // The first page replaces the adapter data and becomes the new cache.
                    if (pageIndex == 1) {
                        mAdapter.setData(mlst);
                        saveCache(mlst);
                    } else {
                        // On later pages, a null item list is treated as the end of the data and
                        // shows a toast instead of appending.
                        if (mlst != null) {
                            mAdapter.addAllData(mlst);
                        } else {
                            ToastUtil.showToast(activity, "没有更多了");
                        }
                    }
                }
                // For that status code a re-login toast is shown and the app logs out, independent
                // of the success flag.
                if ("1211".equals(response.response.status)) {
                    ToastUtils.showTextToast(ResourceUtils.getString(R.string.re_login_toast));
                    AppControl.logout(GApplication.getApp());
                }
                // Both indicators are stopped, because this callback serves both refresh and
                // load-more.
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
            }

            @Override
            public void onError(String errorCode, String errorDes) {
                // A failed request stops the indicators and leaves mPageIndex unchanged, so the
                // next load-more retries the same page.
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
            }
        });
    }


    private void saveCache(List<PushMsgInfo.DataItem> mlst) {
        // A null list is saved as an empty string.
        String data = "";
        if (mlst!=null) {
            data = GsonUtil.objectToJson(mlst);
        }
        PreferenceUtil.getInstance().setString("key.data.push.message", data);
    }

    private void loadCache() {
        String data = PreferenceUtil.getInstance().getString("key.data.push.message","");
        // The JSON is parsed back with a TypeToken for the item list; a null result leaves the
        // list empty and the adapter untouched.
        List<PushMsgInfo.DataItem> mlst = GsonUtil.jsonToList(new TypeToken<List<PushMsgInfo.DataItem>>() {}.getType(),data);
        mMessageList.clear();
        if (mlst!=null) {
            mMessageList.addAll(mlst);
            mAdapter.setData(mMessageList);
        }
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_daian_stock;
    }
}
