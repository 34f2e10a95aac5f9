/*
 * Application subclass that sets up shared services when the process starts. In onCreate it
 * registers itself with GlobalConfig and picks the environment, then initialises Retrofit and QR
 * scanning and installs default refresh header and footer factories. After that it stores the
 * static instance and starts cloud push registration. It then adds the logger, attaches the IM
 * event consumer, installs the crash handler and initialises the IM work manager. The crash
 * handler is given this object as its callback, so onAfterCrashControl reopens MainActivity after
 * a crash. attachBaseContext installs MultiDex before any of this runs.
 */
package com.cyroza.ecp;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.cyroza.baseapp.BaseApp;
import com.cyroza.baseapp.service.RetrofitManager;
import com.cyroza.ecp.mode.RegisterBean;
import com.cyroza.ecp.presenter.MainActivity;
import com.cyroza.module.im.IMEventConsumer;
import com.cyroza.module.im.IMWorkManager;
import com.cyroza.utils.GsonUtil;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;
import com.bradania.library.GlobalConfig;
import com.bradania.library.develop.utils.file.PreferenceUtil;
import com.bradania.library.develop.utils.other.CrashHandlerUtils;

public class GApplication extends BaseApp implements CrashHandlerUtils.OnAfterLogAndSaveControl {

    /**
     * Public string constants that name report modules and sub-menu kinds; other code compares or
     * stores the values, so changing a value changes what it matches.
     */
    public static final String REPORT_MODULE_DEFECT="defect.report";
    public static final String REPORT_MODULE_UNSALABLE="unsalable.report";
    public static final String SUB_MENU_PINPAI = "pin.pai";
    public static final String SUB_MENU_XINGHAO = "xing.hao";
    public static final String SUB_MENU_DAQU = "da.qu";
    public static final String SUB_MENU_FENBU = "fen.bu";
    public static final String SUB_MENU_PINLEI = "pin.lei";
    public static final String SUB_MENU_PINLEI_SUB = "pin.lei.sub";
    public static final String SUB_MENU_FENBU_SUB = "sub.fenbu";

    /**
     * Assigned part-way through onCreate; getApp returns null before that point.
     */
    private static GApplication mApp;

    @Override
    public void onCreate() {
        super.onCreate();
        // 设置环境
        GlobalConfig.setApp(this);
        // The environment is chosen right after the app is registered and before
        // RetrofitManager.init and the later setup steps run.
        GlobalConfig.setEnvironment(GlobalConfig.Environment.env_800);
        //Retrofit初始化
        RetrofitManager.getInstance().init();
        //初始化二维码扫描库
        ZXingLibrary.initDisplayOpinion(this);
        //加载控件配置
        intViewConfig();

        // Set only after the ZXing and view-config steps, so anything those steps run that calls
        // getApp() would get null.
        mApp = this;
        //初始化云推送通道
        initCloudChannel(this);
        Logger.addLogAdapter(new AndroidLogAdapter());
        initEventConsumer();
        // Passing this as the second argument makes the crash handler call back
        // onAfterCrashControl once it has logged and saved the crash.
        CrashHandlerUtils.getInstance().init(this, this);
        IMWorkManager.getInstance().init(this);
    }

    /**
     * Returns the instance stored in onCreate, or null if onCreate has not yet reached that
     * assignment.
     */
    public static GApplication getApp() {
        return mApp;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex in attachBaseContext makes classes in the secondary dex files
        // loadable before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onAfterCrashControl() {
        // Invoked by CrashHandlerUtils after its log-and-save step; it relaunches the main screen.
        restartActivity();
    }

    /**
     * The header and footer creators are registered process-wide on SmartRefreshLayout and are
     * called each time a layout builds its header or footer, so every refresh layout gets these
     * colours.
     */
    private void intViewConfig() {

        //全局设置
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // Applies the background and text colours to each layout when its header is
                // created.
                layout.setPrimaryColorsId(R.color.bg_color, R.color.text_black);//全局设置主题颜色
                return new MaterialHeader(context);
            }
        });
        //全局设置
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.bg_color, R.color.text_black);//全局设置主题颜色
                ClassicsFooter classicsFooter = new ClassicsFooter(context).setDrawableSize(20);
                return classicsFooter;//指定为经典Footer
            }
        });
    }

    /**
     * 崩溃后自动重新启动主界面
     */
    private void restartActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than from an activity. FLAG_ACTIVITY_CLEAR_TOP removes any activities
        // above an existing MainActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Initialises the push service and registers the device. If registration succeeds and the
     * stored login is present, it also binds the push channel to the account.
     */
    private void initCloudChannel(Context applicationContext) {
        // 初始化推送服务
        PushServiceFactory.init(applicationContext);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // Reads the stored ticket JSON under "ticket.info" (empty string by default) once, before
        // registering. The callback later checks this startup snapshot, so a login made after
        // startup is not seen here.
        final RegisterBean.DataEntity dataEntity = GsonUtil.jsonToObject(RegisterBean.DataEntity.class, PreferenceUtil.getInstance().getString("ticket.info", ""));
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                // The alias is bound only when the parsed ticket is non-null and valid and the
                // stored "login.account" is non-empty; otherwise registration just logs success.
                if (dataEntity != null && dataEntity.isValid()) {
                    //绑定别名
                    String account = PreferenceUtil.getInstance().getString("login.account", "");
                    //有用户名才绑定
                    if (!TextUtils.isEmpty(account)) {
                        pushService.bindAccount(account, new CommonCallback() {
                            @Override
                            public void onSuccess(String response) {
                                Log.e("main", "bind account  ok:" + response);
                            }

                            @Override
                            public void onFailed(String errorCode, String errorMessage) {
                                Log.e("main", " bind account onFailed:" + errorMessage);
                            }
                        });
                    }
                }
                // Logged on every successful registration, whether or not an account bind was
                // attempted.
                Log.e("main", "init cloudchannel ok:" + response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("main", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    private void initEventConsumer() {
        // Creates an IM event consumer with the application as its context and attaches it.
        new IMEventConsumer(this).attach();
    }

}
