/*
 * Shows the app's home screen: a banner carousel that advances on its own and a grid of module
 * tiles that open the other screens. The grid is rebuilt from the login ticket's flags on every
 * resume, from a saved list or the bundled module.json. A tile tap is routed by the drawable id
 * resolved from its picName. A tap on a tile requires login. Creation and each new intent re-run
 * the update check and load the report dictionary into CacheManager. The banner timer starts in
 * onResume and stops in onStop, and it relies on mImageViews having been built in initViewOther.
 */
package com.cyroza.ecp.presenter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroza.baseapp.entity.ReportDataDicInfo;
import com.cyroza.baseapp.service.IResponseListener;
import com.cyroza.baseapp.service.IWebApiService;
import com.cyroza.ecp.R;
import com.cyroza.ecp.cache.CacheManager;
import com.cyroza.ecp.delegate.MainAyDelegate;
import com.cyroza.ecp.mode.ModuleBean;
import com.cyroza.ecp.mode.RegisterBean;
import com.cyroza.ecp.presenter.order.OrderConfirmActivity;
import com.cyroza.ecp.presenter.order.OrderSearchActivity;
import com.cyroza.ecp.presenter.report.UnsalablePortalActivity;
import com.cyroza.module.im.IMWorkManager;
import com.cyroza.utils.GsonUtil;
import com.bradania.library.develop.base.MyBaseAdapter;
import com.bradania.library.develop.utils.file.FileUtil;
import com.bradania.library.develop.utils.file.PreferenceUtil;
import com.bradania.library.develop.utils.main.SystemUtils;
import com.bradania.library.develop.utils.other.ResourceUtils;
import com.bradania.library.develop.utils.security.MD5Utils;
import com.bradania.library.ui.utils.ToastUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main界面
 */
@Deprecated
public class NMainActivity extends BaseActivityPresenter<MainAyDelegate> implements AdapterView.OnItemClickListener {

    /**
     * Banner drawables; the array length also sets the indicator count and the modulo used when a
     * page is selected.
     */
    int[] mImgIds = new int[]{
            R.drawable.banner1,
            R.drawable.banner2
    };
    /**
     * Shared by showModule (writer), the grid adapter (reader) and onItemClick (position lookup);
     * cleared and refilled on every resume.
     */
    private List<ModuleBean.ArrayEntity> moduleList = new ArrayList<>();
    private MyGridViewAdapter myGridViewAdapter = new MyGridViewAdapter();
    /* 定时器：轮播图 */
    private Timer mTimer;
    /**
     * Built once in initViewOther; both the pager adapter and the auto-advance timer index into
     * this same list.
     */
    private List<ImageView> mImageViews;

    @Override
    protected void initViewOther() {
        // The right title button is reused as the settings entry; its click is handled by onClick
        // under R.id.title_bar_right_btn.
        viewDelegate.title_bar_right_btn.setVisibility(View.VISIBLE);
        viewDelegate.mTitleBarName.setText("ECP系统移动平台");
        viewDelegate.title_bar_right_btn.setText("设置");
        viewDelegate.setOnClickListener(this, R.id.title_bar_right_btn);

        mImageViews = new ArrayList<>();
        // 初始化轮播图数据
        for (int mImgId : mImgIds) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setImageResource(mImgId);
            mImageViews.add(iv);
        }

        // The adapter reports exactly mImageViews.size() pages, so pager positions always stay
        // within the list.
        viewDelegate.viewpager.setAdapter(new CustomPagerAdapter(mImageViews));

        viewDelegate.indicator.setCount(mImgIds.length);

        viewDelegate.viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // The modulo maps the page number to an indicator slot, e.g. with two banners page 1
            // selects slot 1.
            @Override
            public void onPageSelected(int arg0) {
                // 当前页面被选中时回调
                // 切换指示器
                viewDelegate.indicator.showSelected(arg0 % mImgIds.length);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // 页面滚动时回调
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // 页面状态发生变化时回调
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent rather than the one the
        // activity was started with.
        setIntent(intent);

        // Repeats the same update check and dictionary fetch as initData, so bringing back the
        // existing instance refreshes that state too.
        checkUpdate();

        mWebApi = getWebService();
        getReportDataDic();
    }

    private void getReportDataDic() {
        // Only a non-null response whose isSuccess() is true replaces the cached category and
        // region lists; onError does nothing, so the cache keeps whatever it held before.
        mWebApi.getReportDataDicList(new IResponseListener<ReportDataDicInfo.ReportDataDicInfoRsp>() {
            @Override
            public void onSuccess(ReportDataDicInfo.ReportDataDicInfoRsp rsp) {
                if (null != rsp && null != rsp.response && rsp.response.isSuccess()) {
                    CacheManager.setCategoryList(rsp.response.data.bizData.category);
                    CacheManager.setDaquList(rsp.response.data.bizData.regions);
                }
            }

            @Override
            public void onError(String errorMsg, String status) {
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        viewDelegate.main_ay_gv.setAdapter(myGridViewAdapter);
        viewDelegate.main_ay_gv.setOnItemClickListener(this);
        checkUpdate();

        // mWebApi must be assigned before getReportDataDic, which calls through it.
        mWebApi = getWebService();
        getReportDataDic();
    }

    private IWebApiService mWebApi;

    @Override
    protected void onClick(int v, View view) {
        switch (v) {
            case R.id.title_bar_right_btn:
                // Settings opens only for a logged-in user; otherwise the login screen opens
                // instead.
                if (isLogin()) {
                    SettingActivity.actionStart(mCurrentContext, SettingActivity.class);
                } else {
                    LoginActivity.actionStart(this.mCurrentContext, LoginActivity.class);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every tile is gated on login, so a logged-out tap on any tile opens the login screen.
        if (!isLogin()) {
            LoginActivity.actionStart(mCurrentContext, LoginActivity.class);
            return;
        }
        Intent intent;
        // Dispatch depends on each picName in the module data naming a drawable; an id that
        // matches no case reaches default and does nothing.
        switch (ResourceUtils.getDrawableId(moduleList.get(position).getPicName())) {
            case R.drawable.icon_account:
                AccountInfoActivity.actionStart(mCurrentContext, AccountInfoActivity.class);
                break;
            case R.drawable.icon_unsalable_report:
                startActivity(new Intent(mCurrentContext, UnsalablePortalActivity.class));
                break;
            case R.drawable.icon_bill_search:
                MenuSettingActivity.actionStart(mCurrentContext, BillSearchActivity.class);
                break;
            case R.drawable.icon_saoyisao:
                ScanOrCodeActivity.actionStart(mCurrentContext, ScanOrCodeActivity.class);
                break;
            case R.drawable.icon_pay_suggest:
                PaySuggestActivity.actionStart(mCurrentContext, PaySuggestActivity.class);
                break;
            case R.drawable.icon_contact_service:
                startActivity(new Intent(mCurrentContext, ContactServiceActivity.class));
                break;
            case R.drawable.icon_notification:
                ImportantNoticeActivity.actionStart(mCurrentContext, ImportantNoticeActivity.class);
                break;
            case R.drawable.icon_more:
                MenuSettingActivity.actionStart(mCurrentContext, MenuSettingActivity.class);
                break;
            case R.drawable.icon_customer:
                startActivity(new Intent(mCurrentContext, IMChatListActivity.class));
                break;
            case R.drawable.icon_report_search:
                ReportQueryActivity.actionStart(mCurrentContext, ReportQueryActivity.class);
                break;
            case R.drawable.icon_order_search:
                OrderSearchActivity.actionStart(mCurrentContext, OrderSearchActivity.class);
                break;
            case R.drawable.icon_order_confirm:
                OrderConfirmActivity.actionStart(mCurrentContext, OrderConfirmActivity.class);
                break;
            case R.drawable.icon_online_report_search:
                // The online report page gets a signed query string, built from the saved login
                // account used as both uid and username, and is opened without a title bar.
                intent = new Intent(mCurrentContext, CommonWebActivity.class);
                String account = PreferenceUtil.getInstance().getString(
                        "login.account",
                        "");
                intent.putExtra("extra.url",
                        "http://bigdataapp.example/report/commonSale" + "?"
                                + generateAutSign("YOUR_APP_ID",
                                "YOUR_APP_KEY", account, account));
                intent.putExtra("is.has.titlebar", false);
                mCurrentContext.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Joins the entries as key=value pairs separated by '&', in the map's iteration order, and
     * turns a null value into an empty string; e.g. {a=1, b=null} gives "a=1&b=". With
     * needURLEncode each key and value is UTF-8 URL-encoded. If encoding throws, the stack trace
     * is printed and nothing is written for that pair, but its '&' has already been written.
     */
    public static String encodeUrl(Map<String, String> parameters, boolean needURLEncode) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> pair : parameters.entrySet()) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            if (needURLEncode) {
                try {
                    sb.append(URLEncoder.encode(pair.getKey(), "UTF-8")
                            + "="
                            + URLEncoder.encode(
                            pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                sb.append(pair.getKey() + "=" + (pair.getValue() == null ? "" : pair.getValue()));
            }
        }
        return sb.toString();
    }

    /**
     * Builds the signing string in a fixed order, independent of the HashMap's order. The parts
     * are the key, then "_appid", "_device", "_ts", "_uname" and "_uuid" each followed by its
     * value, then "_" and the key again. The MD5Utils digest of that string is added as _sign, and
     * all six parameters are returned URL-encoded through encodeUrl.
     */
    private String generateAutSign(String appId, String key, String uid, String username) {// 生成签名
        // Integer division turns milliseconds into whole seconds, e.g. 1234567 ms gives "1234".
        String _ts = String.valueOf(System.currentTimeMillis() / 1000);
        String _device = SystemUtils.getUUID();
        String _version = android.os.Build.VERSION.RELEASE;
        String brand = android.os.Build.MANUFACTURER + "-" + android.os.Build.MODEL;
        // The device value takes the form "Android/<release>/<manufacturer>-<model>/<uuid>", and
        // that exact string is both signed and sent.
        _device = "Android" + "/" + _version + "/" + brand + "/" + _device;
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("_appid", appId);
        parameters.put("_device", _device);
        parameters.put("_ts", _ts);
        parameters.put("_uname", username);
        parameters.put("_uuid", uid);

        StringBuilder key_sb = new StringBuilder();
        key_sb.append("_appid" + appId);
        key_sb.append("_device" + _device);
        key_sb.append("_ts" + _ts);
        key_sb.append("_uname" + username);
        key_sb.append("_uuid" + uid);

        // The key goes straight in front of the concatenation with no separator; the closing copy
        // is preceded by "_".
        key_sb.insert(0, key);
        key_sb.append("_" + key);

        String signature = MD5Utils.digest(key_sb.toString());

        parameters.put("_sign", signature);

        String url = encodeUrl(parameters, true);
        return url;
    }

    /**
     * Starts at 0, so the first back press always lands outside the 3000 ms window and shows the
     * hint.
     */
    private long firstTime = 0;

    /**
     * 返回键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            // A press more than 3000 ms after the last recorded one only shows the hint and
            // records its time. It returns false without calling super. A second press within the
            // window calls finish() and then falls through to super.
            if (secondTime - firstTime > 3000) {
                ToastUtils.showTextToast("再按一次退出程序");
                firstTime = secondTime;
                return false;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The IM login is repeated on every resume while logged in.
        if (isLogin()) {
            IMWorkManager.getInstance().login(true);
        }
        /* 开始轮播图 */
        startPlayCircleBanner();
        /* 显示Gridview中的模块 */
        showModule();
        // For accounts whose serviceFlag is "1", the title shows the user name instead of the
        // fixed title from initViewOther.
        if (isLogin()) {
            RegisterBean.DataEntity infoBean = getLoginTicketInfo();
            if ("1".equals(infoBean.serviceFlag)) {
                viewDelegate.mTitleBarName.setText(infoBean.userName);
            }
        }
    }

    /**
     * 根据用户权限显示模块
     */
    private void showModule() {
        // serviceFlag "1" accounts get only the icon_customer tile from the bundled module.json
        // and no "More" tile. All other accounts use the saved "module_list_2" JSON, or
        // module.json when nothing is saved, filter it, and then get "More" appended.
        boolean isShowGF = "1".equals(getLoginTicketInfo().serviceFlag);
        moduleList.clear();
        if (isShowGF) {
            ModuleBean moduleBean = GsonUtil.jsonToObject(
                    ModuleBean.class, FileUtil.getFromAssets("module.json"));
            List<ModuleBean.ArrayEntity> moduleBeen = moduleBean.getArray();
            for (ModuleBean.ArrayEntity bean : moduleBeen) {
                if ("icon_customer".equals(bean.getPicName())) {
                    moduleList.add(bean);
                    break;
                }
            }
        } else {
            String moduleStr = PreferenceUtil.getInstance().getString("module_list_2",
                    "");
            if (TextUtils.isEmpty(moduleStr)) {
                moduleStr = FileUtil.getFromAssets("module.json");
            }
            ModuleBean moduleBean = GsonUtil.jsonToObject(
                    ModuleBean.class, moduleStr);
            List<ModuleBean.ArrayEntity> moduleBeen = moduleBean.getArray();
            if (moduleBeen != null) {
                boolean isShowReport = "1".equals(getLoginTicketInfo().status);
                for (ModuleBean.ArrayEntity bean : moduleBeen) {
                    // Report tiles already marked visible stay visible only when the ticket status
                    // is "1"; tiles marked hidden are never switched on here.
                    if ("icon_report_search".equals(bean.getPicName())
                            || "icon_online_report_search".equals(bean.getPicName())) {
                        if (bean.isShow()) {
                            bean.setShow(isShowReport);
                        }
                    } else if ("icon_contact_service".equals(bean.getPicName())) {
                        if (bean.isShow()) {
                            if (getLoginTicketInfo() == null || !getLoginTicketInfo().isValid()) {
                                bean.setShow(false);
                            } else {
                                RegisterBean.DataEntity tmp = getLoginTicketInfo();
                                if ("1".equals(tmp.serviceFlag)) {
                                    bean.setShow(false);
                                } else {
                                    String publicFlag = tmp.publicFlag;
                                    bean.setShow("1".equals(publicFlag));
                                }
                            }
                        }
                    } else if ("icon_customer".equals(bean.getPicName())) {
                        if (bean.isShow()) {
                            if (getLoginTicketInfo() == null || !getLoginTicketInfo().isValid()) {
                                bean.setShow(false);
                            } else {
                                if ("1".equals(getLoginTicketInfo().serviceFlag)) {
                                    bean.setShow(true);
                                } else {
                                    bean.setShow(false);
                                }
                            }
                        }
                    }
                    // Only tiles still visible after these adjustments enter moduleList, so grid
                    // positions match moduleList indexes.
                    if (bean.isShow()) {
                        moduleList.add(bean);
                    }
                }
            }
            // 添加更多模块
            ModuleBean.ArrayEntity more = new ModuleBean.ArrayEntity();
            // The appended "More" tile is always last and always visible; its icon_more picName
            // routes it to MenuSettingActivity.
            more.setName("更多");
            more.setPicName("icon_more");
            more.setShow(true);
            moduleList.add(more);
        }
        // The grid adapter reads moduleList directly, so this refresh is what shows the rebuilt
        // list.
        myGridViewAdapter.notifyDataSetChanged();
    }

    /*
     * 停止轮播图
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the banner timer while hidden; onResume starts a new one.
        stopPlayCircleBanner();
    }

    /*
     * 开始轮播图切换
     */
    private void startPlayCircleBanner() {
        // Cancelling first keeps repeated resumes from stacking timers. A new Timer is needed
        // because a cancelled java.util.Timer cannot schedule again.
        stopPlayCircleBanner();
        mTimer = new Timer();
        // The task first runs with no delay and then every 6000 ms on the timer's own thread, so
        // the page change is posted to the UI thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Wraps back to the start: with two banners, item 1 becomes (1 + 1) % 2 =
                        // 0.
                        int index = (viewDelegate.viewpager.getCurrentItem() + 1) % mImageViews.size();
                        viewDelegate.viewpager.setCurrentItem(index, true);
                    }
                });
            }
        }, 0, 6000);
    }

    /*
     * 停止播放轮播图
     */
    private void stopPlayCircleBanner() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * 轮播图适配器类实现
     */
    private class CustomPagerAdapter extends PagerAdapter {
        List<ImageView> mImageViews;

        /**
         * Holds the same list instance as the activity field, so each page is one fixed ImageView.
         */
        CustomPagerAdapter(List<ImageView> imageViews) {
            this.mImageViews = imageViews;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 对ViewPager页号求模取出View列表中要显示的项
            position %= mImageViews.size();
            ImageView view = mImageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            position %= mImageViews.size();
            ImageView view = mImageViews.get(position);
            container.removeView(view);
        }

        @Override
        public int getCount() {
            return mImageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its view, so identity comparison is enough.
            return arg0 == arg1;
        }

    }

    /*****************************************GridView数据适配器用到的类******************************************************************/
    static class ViewHolder {
        /**
         * Caches one grid cell's views so a recycled cell skips findViewById.
         */
        TextView mTextView;
        ImageView mImageView;
    }

    /*****************************************GridView数据适配器******************************************************************/
    class MyGridViewAdapter extends MyBaseAdapter {

        @Override
        public int getCount() {
            // The cell count follows moduleList, which showModule rebuilds on each resume.
            return moduleList.size();
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;
            // A cell is inflated only when there is no recycled view, and its holder is stored in
            // the tag; recycled cells read the holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = NMainActivity.this.inflater.inflate(R.layout.item_main_ay_gridview, parent, false);
                holder.mTextView = (TextView) convertView.findViewById(R.id.main_ay_item_gird_tv);
                holder.mImageView = (ImageView) convertView.findViewById(R.id.main_ay_item_gird_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mTextView.setText(moduleList.get(position).getName());
            // The icon is resolved from picName in the same way onItemClick chooses its target.
            holder.mImageView.setImageResource(ResourceUtils.getDrawableId(moduleList.get(position).getPicName()));
            return convertView;
        }

    }

}
