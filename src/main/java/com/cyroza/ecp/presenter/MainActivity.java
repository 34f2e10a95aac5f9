package com.cyroza.ecp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.cyroza.baseapp.entity.ReportDataDicInfo;
import com.cyroza.baseapp.service.IResponseListener;
import com.cyroza.ecp.R;
import com.cyroza.ecp.adapter.MyFragmentPagerAdapter;
import com.cyroza.ecp.cache.CacheManager;
import com.cyroza.ecp.delegate.NMainAyDelegate;
import com.cyroza.ecp.presenter.fragment.BackLogFragment;
import com.cyroza.ecp.presenter.fragment.ClassifyFragment;
import com.cyroza.ecp.presenter.fragment.HomePageFragment;
import com.cyroza.ecp.presenter.fragment.MyFragment;
import com.cyroza.ecp.presenter.order.OrderConfirmActivity;
import com.cyroza.ecp.presenter.order.OrderSearchActivity;
import com.cyroza.ecp.presenter.report.UnsalablePortalActivity;
import com.cyroza.module.im.IMWorkManager;
import com.bradania.library.develop.utils.file.PreferenceUtil;
import com.bradania.library.develop.utils.main.SystemUtils;
import com.bradania.library.develop.utils.security.MD5Utils;
import com.bradania.library.ui.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Main screen and launcher: four tabs (首页, 待办, 分类, 我) in a ViewPager switched by the bottom
 * navigation bar. It checks for an update and loads the report dictionary at start, logs in to IM
 * on resume, routes the home tiles (onClick(int)) and exits on a second back press within 3 s.
 */
public class MainActivity extends BaseActivityPresenter<NMainAyDelegate> {

    /**
     * Index of 分类 in the lists below. It must match the order in which the tabs are added.
     */
    private static final int TAB_CLASSIFY = 2;
    /**
     * Milliseconds between two back presses that still close the app.
     */
    private static final long EXIT_INTERVAL = 3000;

    /**
     * Starting at 0 makes the first back press always a warning.
     */
    private long lastBackTime = 0;

    @Override
    protected void initViewOther() {
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<Fragment> fragments = new ArrayList<>();
        titles.add("首页");
        fragments.add(new HomePageFragment());
        titles.add("待办");
        fragments.add(new BackLogFragment());
        titles.add("分类");
        fragments.add(new ClassifyFragment());
        titles.add("我");
        fragments.add(new MyFragment());

        final ViewPager pager = viewDelegate.viewpager;
        // FragmentPagerAdapter, because the tab fragments react to setUserVisibleHint. Every page
        // stays alive: ClassifyFragment uses its views as soon as it becomes visible.
        pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), titles, fragments));
        // With 4 pages the limit is 3, so the other three pages stay in memory whichever one is
        // shown.
        pager.setOffscreenPageLimit(fragments.size() - 1);

        final BottomNavigationBar bar = viewDelegate.bottomNavigationBar;
        bar.setMode(BottomNavigationBar.MODE_FIXED);
        bar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        // The titles come from the pager's own list, so bar item i is always page i. Adding a tab
        // needs a fragment, a title and an item here.
        bar.addItem(new BottomNavigationItem(R.drawable.icon_tab_home, titles.get(0)))
                .addItem(new BottomNavigationItem(R.drawable.icon_tab_backlog, titles.get(1)))
                .addItem(new BottomNavigationItem(R.drawable.icon_tab_classify, titles.get(2)))
                .addItem(new BottomNavigationItem(R.drawable.icon_tab_my, titles.get(3)))
                .setFirstSelectedPosition(0)
                .initialise();
        bar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // false switches the page without the swipe animation.
                pager.setCurrentItem(position, false);
            }

            @Override
            public void onTabUnselected(int position) {
            }

            @Override
            public void onTabReselected(int position) {
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the bar in step when the page is swiped; no listener call, so no loop.
                bar.selectTab(position, false);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        checkUpdate();
        loadReportDataDic();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent() calls then see this intent and not the one that first created the
        // screen.
        setIntent(intent);
        // A relaunch of the existing screen repeats the start work of a fresh one.
        checkUpdate();
        loadReportDataDic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on each resume: the user may have logged in or out on another screen.
        if (isLogin()) {
            IMWorkManager.getInstance().login(true);
        }
    }

    /**
     * Caches regions and categories for the report screens (UnsalableListActivity reads them from
     * CacheManager); a failed request keeps the previous cache.
     */
    private void loadReportDataDic() {
        getWebService().getReportDataDicList(new IResponseListener<ReportDataDicInfo.ReportDataDicInfoRsp>() {
            @Override
            public void onSuccess(ReportDataDicInfo.ReportDataDicInfoRsp rsp) {
                if (rsp != null && rsp.response != null && rsp.response.isSuccess()
                        && rsp.response.data != null && rsp.response.data.bizData != null) {
                    // Each list is replaced only when the reply carries it. A reply with regions
                    // but no categories keeps the cached categories.
                    if (rsp.response.data.bizData.category != null) {
                        CacheManager.setCategoryList(rsp.response.data.bizData.category);
                    }
                    if (rsp.response.data.bizData.regions != null) {
                        CacheManager.setDaquList(rsp.response.data.bizData.regions);
                    }
                }
            }

            @Override
            public void onError(String errorMsg, String status) {
            }
        });
    }

    /** Shows one tab; the bar follows through the pager's page listener. */
    private void showTab(int position) {
        viewDelegate.viewpager.setCurrentItem(position, false);
    }

    /**
     * Opens the screen of a home tile, keyed by the tile's drawable id. "更多" (icon_home_more)
     * shows the 分类 tab; every other tile needs a login and opens the login screen otherwise.
     */
    public void onClick(int drawableId) {
        // Checked before the login test, so 更多 also works when logged out.
        if (drawableId == R.drawable.icon_home_more) {
            showTab(TAB_CLASSIFY);
            return;
        }
        if (!isLogin()) {
            LoginActivity.actionStart(this, LoginActivity.class);
            return;
        }
        // Unknown drawable ids fall to default and do nothing.
        switch (drawableId) {
            case R.drawable.icon_account:
                AccountInfoActivity.actionStart(this, AccountInfoActivity.class);
                break;
            case R.drawable.icon_unsalable_report:
                startActivity(new Intent(this, UnsalablePortalActivity.class));
                break;
            case R.drawable.icon_bill_search:
                BillSearchActivity.actionStart(this, BillSearchActivity.class);
                break;
            case R.drawable.icon_saoyisao:
                ScanOrCodeActivity.actionStart(this, ScanOrCodeActivity.class);
                break;
            case R.drawable.icon_pay_suggest:
                PaySuggestActivity.actionStart(this, PaySuggestActivity.class);
                break;
            case R.drawable.icon_contact_service:
                startActivity(new Intent(this, ContactServiceActivity.class));
                break;
            case R.drawable.icon_notification:
                ImportantNoticeActivity.actionStart(this, ImportantNoticeActivity.class);
                break;
            case R.drawable.icon_more:
                MenuSettingActivity.actionStart(this, MenuSettingActivity.class);
                break;
            case R.drawable.icon_customer:
                startActivity(new Intent(this, IMChatListActivity.class));
                break;
            case R.drawable.icon_report_search:
                ReportQueryActivity.actionStart(this, ReportQueryActivity.class);
                break;
            case R.drawable.icon_order_search:
                OrderSearchActivity.actionStart(this, OrderSearchActivity.class);
                break;
            case R.drawable.icon_order_confirm:
                OrderConfirmActivity.actionStart(this, OrderConfirmActivity.class);
                break;
            case R.drawable.icon_online_report_search:
                // The stored account is both the user id and the user name of the report site.
                String account = PreferenceUtil.getInstance().getString("login.account", "");
                Intent intent = new Intent(this, CommonWebActivity.class);
                intent.putExtra(CommonWebActivity.EXTRA_URL, "http://bigdataapp.example/report/commonSale" + "?"
                        + generateAutSign("YOUR_APP_ID", "YOUR_APP_KEY", account, account));
                // The report page opens without the common title bar, so it has no on-screen back
                // button. System back still walks the page history.
                intent.putExtra(CommonWebActivity.EXTRA_HAS_TITLE_BAR, false);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Query string of the report site: _appid, _device, _ts (seconds), _uname, _uuid and _sign =
     * MD5(key + "_appid…_device…_ts…_uname…_uuid…" + "_" + key), fields in this fixed order.
     */
    private static String generateAutSign(String appId, String key, String uid, String username) {
        // In seconds, for example 12345678 ms gives "12345".
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        // Built once, so the same string goes into both the query and the sign.
        String device = "Android" + "/" + android.os.Build.VERSION.RELEASE + "/"
                + android.os.Build.MANUFACTURER + "-" + android.os.Build.MODEL + "/" + SystemUtils.getUUID();
        Map<String, String> parameters = new HashMap<>();
        parameters.put("_appid", appId);
        parameters.put("_device", device);
        parameters.put("_ts", ts);
        parameters.put("_uname", username);
        parameters.put("_uuid", uid);
        // The key sits at both ends, and each field name is joined to its value with no separator.
        // For example, appId a and key k give "k_appida_device…_uuid…_k".
        String signed = key + "_appid" + appId + "_device" + device + "_ts" + ts
                + "_uname" + username + "_uuid" + uid + "_" + key;
        // The sign covers only the five fields and is added after the signed string is built.
        parameters.put("_sign", MD5Utils.digest(signed));
        return NMainActivity.encodeUrl(parameters, true);
    }

    /**
     * The first back press only warns; a second one within 3 s closes the app.
     */
    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Strictly more than 3000 ms. A second press exactly 3000 ms after the warning still
        // closes the app.
        if (now - lastBackTime > EXIT_INTERVAL) {
            ToastUtils.showTextToast("再按一次退出程序");
            // The 3 s window starts at the warning.
            lastBackTime = now;
        } else {
            finish();
        }
    }
}
