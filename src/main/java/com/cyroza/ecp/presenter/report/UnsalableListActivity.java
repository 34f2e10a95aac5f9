/*
 * Loads one report table for a chosen dimension and report module from the web API and shows it in
 * a pull-to-refresh list with a sortable header. onCreate builds the API service first. initView
 * then sets the title and listeners and prepares the filter spinner, and initData works out the
 * two report codes and starts an automatic refresh. Each refresh runs getData, which sends those
 * codes with the current region and category codes, replaces the list adapter with the returned
 * rows and hands the same data to the header fragment. The spinner's choice is shared with getData
 * through mDqdm and mPldm, and picking a new entry starts another refresh.
 */
package com.cyroza.ecp.presenter.report;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyroza.applibrary.activity.GomeBaseActivity;
import com.cyroza.baseapp.entity.DataDicItem;
import com.cyroza.baseapp.entity.ReportListInfo;
import com.cyroza.baseapp.entity.YbdwReport;
import com.cyroza.baseapp.service.IResponseListener;
import com.cyroza.baseapp.service.IWebApiService;
import com.cyroza.baseapp.service.WebApiService;
import com.cyroza.ecp.R;
import com.cyroza.ecp.adapter.DaquAdapter;
import com.cyroza.ecp.adapter.DataListAdapter;
import com.cyroza.ecp.cache.CacheManager;
import com.cyroza.ecp.mode.RegisterBean;
import com.cyroza.ecp.mode.YbdwBean;
import com.cyroza.ecp.presenter.fragment.HeaderListFragment;
import com.cyroza.utils.GsonUtil;
import com.cyroza.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.bradania.library.develop.utils.file.PreferenceUtil;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 滞销报表/残次报表的大区、分部、品类、品牌、型号列表
 */
public class UnsalableListActivity extends GomeBaseActivity {
    @ViewInject(R.id.title_bar_name)
    public TextView title_bar_name;
    @ViewInject(R.id.title_bar_back)
    public View title_bar_back;
    @ViewInject(R.id.pull_refresh_list)
    SmartRefreshLayout mPullRefreshListView;
    @ViewInject(R.id.listview1)
    ListView actualListView;
    private DataListAdapter ybdwAdapter;
    private IWebApiService mApiService;
    private HeaderListFragment mHeaderListFragment;
    @ViewInject(R.id.spinner)
    Spinner spinner;
    @ViewInject(R.id.spinner_layout)
    View spinner_layout;
    private String reportType;
    private String reportName;

    /**
     * Builds a new service for each call; the ticket is attached only when the JSON stored under
     * "ticket.info" parses into a login entity, otherwise requests go out without one.
     */
    private IWebApiService getWebService() {
        WebApiService mApiService = new WebApiService(this);
        RegisterBean.DataEntity loginReq = GsonUtil.jsonToObject(RegisterBean.DataEntity.class, PreferenceUtil.getInstance().getString("ticket.info", ""));
        if (loginReq != null) {
            mApiService.setTicket(loginReq.ticket);
        }
        return mApiService;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_underselling_list);
        // The service must exist before initData, because its autoRefresh leads to getData, which
        // uses it.
        mApiService = getWebService();
        x.view().inject(this);
        // initView runs before initData because controlSpinner may replace mDqdm or mPldm with the
        // spinner's selected code, and the first request should carry that code.
        initView();
        initData();
    }


    protected void initView() {
        hideToolbar(); //隐藏toolbar
        title_bar_back.setVisibility(View.VISIBLE);
        if ("da.qu".equals(mSubMenuName)) {
            title_bar_name.setText("大区报表");
        } else if ("fen.bu".equals(mSubMenuName)) {
            title_bar_name.setText("分部报表");
        } else if ("pin.lei".equals(mSubMenuName)) {
            title_bar_name.setText("品类报表");
        } else if ("pin.pai".equals(mSubMenuName)) {
            title_bar_name.setText("品牌报表");
        } else if ("xing.hao".equals(mSubMenuName)) {
            title_bar_name.setText("型号报表");
        }
        title_bar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The fragment comes from the inflated layout; the sort listener below and every
        // successful load dereference it.
        mHeaderListFragment = (HeaderListFragment) getSupportFragmentManager().findFragmentById(R.id.headerListFragment);

        mHeaderListFragment.setOnDataSortChangeListener(new HeaderListFragment.OnDataSortChangeListener() {
            @Override
            public void onChange() {
                // A sort change only redraws the current adapter; before the first successful load
                // there is no adapter, so nothing happens.
                if (ybdwAdapter != null)
                    ybdwAdapter.notifyDataSetChanged();
            }
        });

        // Loading more is turned off; each pull-down reloads the whole table through getData.
        mPullRefreshListView.setEnableLoadMore(false);
        mPullRefreshListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getData();
            }
        });
        controlSpinner();
    }

    protected void initData() {
        // Reset first so that a sub-menu name matching none of the codes sends an empty report
        // name. For example, "pin.pai" gives "004", while an empty sub-menu gives "".
        reportName = "";
        if ("da.qu".equals(mSubMenuName)) {
            reportName = "001";
        } else if ("fen.bu".equals(mSubMenuName)) {
            reportName = "002";
        } else if ("pin.lei".equals(mSubMenuName)) {
            reportName = "003";
        } else if ("pin.pai".equals(mSubMenuName)) {
            reportName = "004";
        } else if ("xing.hao".equals(mSubMenuName)) {
            reportName = "005";
        }
        // Only "unsalable.report" selects "001"; every other module name, such as "defect.report",
        // selects "002".
        if ("unsalable.report".equals(mModuleName)) {
            reportType = "001";
        } else {
            reportType = "002";
        }
        mPullRefreshListView.setEnableLoadMore(false);
        // Starts the refresh, which calls the OnRefreshListener set in initView and so makes the
        // first getData call.
        mPullRefreshListView.autoRefresh();
    }

    private void reSetData(YbdwBean dataBean) {
        final List<YbdwReport> list = dataBean.getRptResult();
        // A new adapter is built for every load, so nothing from the previous one carries over.
        ybdwAdapter = new DataListAdapter(this, list, dataBean.getHead());
        actualListView.setAdapter(ybdwAdapter);
    }

    private void getData() {
        // The spinner stays disabled while the request runs, so the filter can't change
        // mid-request; both callbacks enable it again and end the refresh animation.
        spinner.setEnabled(false);
        // The request carries the current mDqdm and mPldm, which the spinner listeners update
        // before they trigger a refresh.
        mApiService.getReportList(reportType, reportName, mDqdm, mPldm, "1", "1000", new IResponseListener<ReportListInfo.ReportListInfoRsp>() {
            @Override
            public void onError(String code, String message) {
                ToastUtil.showToast(getBaseContext(), message);
                mPullRefreshListView.finishRefresh();
                spinner.setEnabled(true);
            }

            @Override
            public void onSuccess(ReportListInfo.ReportListInfoRsp result) {
                YbdwBean dataBean = new YbdwBean();
                // The report is read through response, data and bizData, which must all be present.
                ReportListInfo.response bean = result.response.data.bizData;
                dataBean.setHead(bean.head);
                dataBean.setRptResult(bean.items);
                reSetData(dataBean);
                // The header gets the same bean as the list, so its columns match the rows just
                // loaded.
                mHeaderListFragment.refreshHeaderData(dataBean);
                mPullRefreshListView.finishRefresh();
                spinner.setEnabled(true);
            }
        });
    }

    //大区、品类不显示下拉条；分部按大区、品牌和型号按品类筛选
    private void controlSpinner() {
        // Region and category views have no filter, so the spinner row is hidden and mDqdm and
        // mPldm are sent unchanged.
        if ("da.qu".equals(mSubMenuName) || "pin.lei".equals(mSubMenuName)) {
            spinner_layout.setVisibility(View.GONE);
        } else if ("fen.bu".equals(mSubMenuName) || (!TextUtils.isEmpty(mPldm) && "pin.lei".equals(mSubMenuName))) {
            spinner_layout.setVisibility(View.VISIBLE);
            // The branch view filters by region, using the cached region list.
            final DaquAdapter daquAdapter = new DaquAdapter(UnsalableListActivity.this, CacheManager.getDaquList());
            spinner.setAdapter(daquAdapter);
            int i = 0;
            int k = 0;
            // The loop finds the index of the entry whose code equals mDqdm, and k records a hit.
            // With codes A, B, C and mDqdm "B" it breaks at i = 1. With mDqdm "Z" there is no hit,
            // so k stays 0 and the first entry is selected.
            for (DataDicItem item : CacheManager.getDaquList()) {
                if (item.code.equals(mDqdm)) {
                    k = 1;
                    break;
                }
                i++;
            }
            // Passing false selects without animation, and the listener is attached only after
            // this.
            spinner.setSelection(k == 0 ? 0 : i, false);
            // mDqdm is overwritten with the selected code, so an unknown or null region code
            // becomes the first cached region before the first request.
            mDqdm = daquAdapter.getItem(spinner.getSelectedItemPosition()).code;

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Changes apply only while isSpinnerListenerEnable is set; autoRefresh(0) then
                    // reloads the report with the new region without delay.
                    if (isSpinnerListenerEnable) {
                        mDqdm = daquAdapter.getItem(position).code;
                        mPullRefreshListView.autoRefresh(0);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else if ("pin.pai".equals(mSubMenuName) || "xing.hao".equals(mSubMenuName)) {
            spinner_layout.setVisibility(View.VISIBLE);
            // Brand and model views filter by category, using the cached category list the same
            // way the branch view uses regions.
            final DaquAdapter daquAdapter = new DaquAdapter(UnsalableListActivity.this, CacheManager.getCategoryList());
            spinner.setAdapter(daquAdapter);
            int i = 0;
            int k = 0;
            for (DataDicItem item : CacheManager.getCategoryList()) {
                if (item.code.equals(mPldm)) {
                    k = 1;
                    break;
                }
                i++;
            }
            spinner.setSelection(k == 0 ? 0 : i, false);
            // As in the region case, mPldm is replaced by the selected category code, or by the
            // first category when the current code is not in the list.
            mPldm = daquAdapter.getItem(spinner.getSelectedItemPosition()).code;

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (isSpinnerListenerEnable) {
                        mPldm = daquAdapter.getItem(position).code;
                        mPullRefreshListView.autoRefresh(0);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

}
