/*
 * Runs the home screen: a title bar, a looping two-image banner, a four-column grid of module
 * tabs, and two pending-order counters labelled CX and DA. initData takes the hosting MainActivity
 * and its web service, requests the counters, and loads the module list. checkLogin, and onResume
 * when isFirst is false, load them again. The counter response stores the matching items in
 * cxItemData and daItemData, and tapping a counter opens an order list filtered by that item.
 * getModuleData relies on tabsAdapter from initTabs and on activity from initData, so both must
 * have run first.
 */
package com.cyroza.ecp.presenter.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroza.baseapp.entity.DaiAnStoreNumInfo;
import com.cyroza.baseapp.service.IResponseListener;
import com.cyroza.baseapp.service.IWebApiService;
import com.cyroza.baseapp.utils.ScreenUtils;
import com.cyroza.ecp.R;
import com.cyroza.ecp.adapter.TabItemAdapter;
import com.cyroza.ecp.mode.ModuleBean;
import com.cyroza.ecp.mode.RegisterBean;
import com.cyroza.ecp.presenter.ImportantMessageActivity;
import com.cyroza.ecp.presenter.LoginActivity;
import com.cyroza.ecp.presenter.MainActivity;
import com.cyroza.ecp.presenter.ScanOrCodeActivity;
import com.cyroza.ecp.presenter.backlog.OrderDaiAnListActivity;
import com.cyroza.ecp.presenter.order.OrderSearchListActivity;
import com.bradania.library.develop.utils.file.PreferenceUtil;
import com.bradania.library.develop.utils.other.ResourceUtils;
import com.bradania.library.develop.utils.other.StringUtils;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * 首页Fragment
 */

public class HomePageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Taken from the activity in initData; getSuppCode sets the login ticket on it before each
     * request.
     */
    private IWebApiService mWebApi;
    @ViewInject(R.id.home_banner)
    Banner homeBanner;
    @ViewInject(R.id.rv_tabs)
    RecyclerView rvTabs;
    @ViewInject(R.id.rl_cx)
    RelativeLayout rlCX;
    @ViewInject(R.id.rl_da)
    RelativeLayout rlDA;
    @ViewInject(R.id.tv_cx_num)
    TextView tvCXum;
    @ViewInject(R.id.tv_da_num)
    TextView tvDANum;
    @ViewInject(R.id.tv_message)
    TextView tvMessage;
    @ViewInject(R.id.title_bar_name)
    public TextView mTitleBarName;
    @ViewInject(R.id.title_bar_left)
    public ImageView mBackBtn;
    @ViewInject(R.id.title_bar_right_btn)
    public ImageView mRightBtn;
    private TabItemAdapter tabsAdapter;
    /**
     * Assigned in initData; onClick, getModuleData and getSuppCode all dereference it.
     */
    private MainActivity activity;
    /**
     * Both are null until a counter response contains a matching item; a tap on a counter is
     * ignored while its item is null or its count is zero.
     */
    private DaiAnStoreNumInfo.DataItem daItemData;
    private DaiAnStoreNumInfo.DataItem cxItemData;
    private List<ModuleBean.ArrayEntity> mModuleList = new ArrayList<>();

    @Override
    protected int setLayout() {
        return R.layout.fragment_homepage;
    }

    @Override
    protected void initView() {
        mTitleBarName.setText("ECP系统移动平台");
        mBackBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        rlCX.setOnClickListener(this);
        rlDA.setOnClickListener(this);
        initBanner();
        initTabs();
        tvMessage.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left:
                // Opens the message screen when logged in, otherwise the login screen.
                ImportantMessageActivity.actionStart(activity, activity.isLogin() ? ImportantMessageActivity.class : LoginActivity.class);
                break;
            case R.id.title_bar_right_btn:
                ScanOrCodeActivity.actionStart(activity, ScanOrCodeActivity.class);
                break;
            case R.id.rl_cx:
                if (cxItemData == null || cxItemData.num == 0) {
                    return;
                }
                Calendar calendar = Calendar.getInstance();
                //当前时间
                calendar.setTime(new Date());
                long endTime = calendar.getTimeInMillis();        //当前时间转成时间戳
                String endTimeStr = StringUtils.getStrTime(endTime+"", "yyyy-MM-dd");

                //上个月
                calendar.add(Calendar.MONTH, -1);
                // Calendar.add clamps the day to the end of a shorter month, so a 31st moves back
                // to the previous month's last day. The range is therefore the last calendar month
                // up to today, with both ends formatted yyyy-MM-dd.
                long oneMonthAgo = calendar.getTimeInMillis();
                String oneMonthAgoStr = StringUtils.getStrTime(oneMonthAgo+"", "yyyy-MM-dd");
                OrderSearchListActivity.actionStartWithData(activity,"", endTimeStr, oneMonthAgoStr, cxItemData.status);
                break;
            case R.id.rl_da:
                if (daItemData == null || daItemData.num == 0) {
                    return;
                }
                // The pending list is filtered by the status, order type and supplier code from
                // the stored DA item.
                OrderDaiAnListActivity.actionStartWithData(activity, "", daItemData.status, daItemData.orderType, "","", daItemData.suppCode);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When isFirst is set, this resume does not reload, leaving the loading to initData and
        // checkLogin.
        if (isFirst) {
            return;
        }
        getModuleData();
    }

    @Override
    protected void checkLogin() {
        super.checkLogin();
        getSuppCode();
        getModuleData();
    }

    @Override
    protected void initData() {
        activity = (MainActivity) mActivity;
        mWebApi = activity.getWebService();
        getSuppCode();
        getModuleData();
        if (activity.isLogin()) {
            RegisterBean.DataEntity dataEntity = activity.getLoginTicketInfo();
            // A service account ("1") sees its user name in the title; otherwise the fixed title
            // from initView stays.
            if ("1".equals(dataEntity.serviceFlag)) {
                mTitleBarName.setText(dataEntity.userName);
            }
        }
    }

    /**
     * Edits the activity's own list: it walks backwards so that each removal only shifts entries
     * already checked. It then appends a "more" tab. Example: [A shown, B hidden, C shown] becomes
     * [A, C, 更多]. A null list leaves the adapter unchanged.
     */
    private void getModuleData() {
        List<ModuleBean.ArrayEntity> array = activity.getModuleList();
        if (array != null) {
            for (int i = array.size() - 1; i >= 0; i--) {
                if (array.get(i).isShow()) {
                    continue;
                }
                array.remove(i);
            }
            ModuleBean.ArrayEntity more =  new ModuleBean.ArrayEntity();
            more.setName("更多");
            more.setPicName("icon_home_more");
            more.setShow(true);
            array.add(more);
            tabsAdapter.setNewData(array);
        }
    }

    private void initTabs() {
        rvTabs.setLayoutManager(new GridLayoutManager(mActivity, 4));
        rvTabs.setNestedScrollingEnabled(false);
        rvTabs.setHasFixedSize(true);
        tabsAdapter = new TabItemAdapter(R.layout.adapter_tabs_item);
        rvTabs.setAdapter(tabsAdapter);
        // The tab's picture name is resolved to a drawable id, and that id is what the activity's
        // onClick receives to choose the action.
        tabsAdapter.setOnItemClickListener((adapter, view, position) -> {
            int viewId = ResourceUtils.getDrawableId(tabsAdapter.getData().get(position).getPicName());
            activity.onClick(viewId);
        });
    }

    private void initBanner() {
        List<Integer> bannerImgs = new ArrayList<>();
        bannerImgs.add(R.drawable.icon_banner_1);
        bannerImgs.add(R.drawable.banner2);
        ScreenUtils.startLoop(homeBanner, bannerImgs, 0);
    }

    private void getSuppCode() {
        // Reads the login ticket whether or not the user is logged in, and sets it before the
        // request.
        mWebApi.setTicket(activity.getLoginTicketInfo().ticket);
        mWebApi.getDaiAnSuppCode(PreferenceUtil.getInstance().getString("login.account", ""), new IResponseListener<DaiAnStoreNumInfo.DaiAnStoreNumInfoRsp>() {
            @Override
            public void onSuccess(DaiAnStoreNumInfo.DaiAnStoreNumInfoRsp response) {
                // Failed or empty responses, and onError, leave both counters and stored items as
                // they were.
                if (response == null || response.response == null || !response.response.isSuccess()) {
                    return;
                }
                List<DaiAnStoreNumInfo.DataItem> list = response.response.data.bizData.dataItems;
                eachSuppData(list);
            }

            @Override
            public void onError(String code, String msg) {

            }
        });
    }

    /**
     * Items match case-insensitively: DA needs order type 10 and status 0, and CX needs order type
     * 10 and status 10. If several items match, the last one decides the shown count and the
     * stored item.
     */
    private void eachSuppData(List<DaiAnStoreNumInfo.DataItem> list) {
        for (DaiAnStoreNumInfo.DataItem item : list) {
            if ("DA".equalsIgnoreCase(item.model) && "10".equalsIgnoreCase(item.orderType) && "0".equalsIgnoreCase(item.status)) {
                tvDANum.setText(String.valueOf(item.num));
                daItemData = item;
            }

            if ("CX".equalsIgnoreCase(item.model) && "10".equalsIgnoreCase(item.orderType) && "10".equalsIgnoreCase(item.status)) {
                tvCXum.setText(String.valueOf(item.num));
                cxItemData = item;
            }
        }
    }
}
