/*
 * Base MVP activity that pairs each screen with a view delegate, creates that delegate
 * reflectively from the subclass's type argument, and wires up its root view, click routing and
 * EventBus registration. onCreate runs in a fixed order: register for events, create the delegate,
 * set its root view as the content, then call initViewOther and initData. Shared helpers cover
 * update checks through a WebApiService that carries the saved ticket, simple alert dialogs, and
 * login and module-list queries that read the "ticket.info" and "module_list_2" preferences.
 */
package com.cyroza.ecp.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.cyroza.applibrary.activity.GomeBaseActivity;
import com.cyroza.baseapp.entity.CheckUpdateInfo;
import com.cyroza.baseapp.event.LoginEvent;
import com.cyroza.baseapp.service.IResponseListener;
import com.cyroza.baseapp.service.IWebApiService;
import com.cyroza.baseapp.service.WebApiService;
import com.cyroza.ecp.R;
import com.cyroza.ecp.listener.OnDialogConfirmListener;
import com.cyroza.ecp.mode.ModuleBean;
import com.cyroza.ecp.mode.ModuleBean.ArrayEntity;
import com.cyroza.ecp.mode.RegisterBean;
import com.cyroza.ecp.mode.RegisterBean.DataEntity;
import com.cyroza.ecp.other.AppControl;
import com.cyroza.update.UpdateService;
import com.cyroza.utils.GsonUtil;
import com.bradania.library.develop.utils.file.FileUtil;
import com.bradania.library.develop.utils.file.PreferenceUtil;
import com.bradania.library.mvp.view.IDelegate;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivityPresenter<T extends IDelegate> extends GomeBaseActivity implements View.OnClickListener {
    //把声明的T——delegate实例化进来
    protected T viewDelegate;
    protected Activity mCurrentContext;
    protected LayoutInflater inflater;
    /** TAG 标记*/
    protected String tag = "";
    /**
     * 构造方法初始化delegate
     */
    public BaseActivityPresenter() {
        //获得泛型参数的实际类型
        try {
            // Runs at construction, before onCreate, so the delegate class needs an accessible
            // no-argument constructor; reflection failures become a RuntimeException.
            viewDelegate = getDelegateClass().newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException("create IDelegate error");
        } catch (IllegalAccessException e) {
            throw new RuntimeException("create IDelegate error");
        }
    }

    /**
     * 版本更新
     */
    public void checkUpdate(String message) {
        IWebApiService service = getWebService();
        service.checkUpdate(new IResponseListener<CheckUpdateInfo.ReportDataInfoRsp>() {
            @Override
            public void onSuccess(CheckUpdateInfo.ReportDataInfoRsp rsp) {
                // A response that arrives after the screen started finishing is dropped without
                // touching any UI.
                if (isFinishing()) {
                    return;
                }
                dismissProgressDlg();
                if (rsp == null || rsp.response == null || !rsp.response.isSuccess() || rsp.response.data.bizData == null) {
                    return;
                }
                // A bizData that is not successful opens the download dialog. Otherwise the
                // caller's message is shown if it is non-empty, so checkUpdate() with no message
                // stays silent when no update is offered.
                if (!rsp.response.data.bizData.isSuccess()) {
                    showUpdateDlg(rsp.response.data.bizData.date);
                } else if (!"".equalsIgnoreCase(message)) {
                    showUpdateDlg(message);
                }
            }

            @Override
            public void onError(String msg, String code) {
                dismissProgressDlg();
            }
        });
    }

    public void checkUpdate() {
        checkUpdate("");
    }

    private void showUpdateDlg(CheckUpdateInfo.Data info) {
        new AlertDialog.Builder(this).setMessage(info.appMessage)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The update service receives this activity's class and the download URL;
                        // the cancel button passes a null listener and only closes the dialog.
                        Intent intent = new Intent(getBaseContext(), UpdateService.class);
                        intent.putExtra("launcher.class", BaseActivityPresenter.this.getClass());
                        intent.putExtra("download.url", info.appDownLoadUrl);
                        startService(intent);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    public void showUpdateDlg(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.confirm,
                (dlg, which) -> dlg.dismiss()).show();
    }

    public void showMessageDlg(String message, final OnDialogConfirmListener onDialogConfirmListener) {
        new AlertDialog.Builder(this).setMessage(message).setNegativeButton("取消",
                (dlg, which) -> dlg.dismiss()).setPositiveButton("确定",
                (dlg, which) -> {
                    // The listener runs before the dialog closes and is called without a null
                    // check, so callers must pass one.
                    onDialogConfirmListener.onConfirm();
                    dlg.dismiss();
                }).show();
    }

    public static void actionStart(Activity from, Class to) {
        from.startActivity(new Intent(from, to));
    }

    public IWebApiService getWebService() {

        // A new service is built on each call, and the ticket is read fresh from preferences, so a
        // ticket saved after login is picked up by the next call. When the stored JSON yields no
        // entity, the service is returned without a ticket.
        WebApiService service = new WebApiService(this);
        //在这给服务设置票据信息
        RegisterBean.DataEntity info =
                GsonUtil.jsonToObject(RegisterBean.DataEntity.class,PreferenceUtil.getInstance().getString("ticket.info", ""));
        if (info != null) {
            service.setTicket(info.ticket);
        }
        return service;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //EventBus
        EventBus.getDefault().register(this);
        tag = this.getClass().getSimpleName();
        mCurrentContext = this;
        inflater = LayoutInflater.from(getApplicationContext());
        viewDelegate.create(this, null, savedInstanceState);
        //定义delegate抽象了一个接口，用来获取根布局
        setContentView(viewDelegate.getRootView());
        initViewOther();
        initData(savedInstanceState);
        // Runs after both init hooks, so subclasses cannot rely on the toolbar being visible.
        hideToolbar();
    }

    /**
     * Any LoginEvent posted anywhere logs the user out, with the handler run on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void LoginEvent(LoginEvent e) {
        //通知登录失效
        AppControl.logout(this);
    }

    /**
     * 初始化数据
     */
    protected abstract void initData(Bundle savedInstanceState);

    /**
     * 设置要处理的一些其他逻辑
     */
    protected abstract void initViewOther();

    @Override
    protected void onDestroy() {
        //清空资源
        super.onDestroy();
        viewDelegate.onDestory();
        // Pairs with the register call in onCreate; it runs after the delegate has been torn down.
        EventBus.getDefault().unregister(this);
    }

    //返回真正的delegate
    protected Class<T> getDelegateClass() {
        Type type = getClass().getGenericSuperclass();
        // Works only when the runtime class directly extends BaseActivityPresenter with a concrete
        // delegate class as the type argument; an intermediate subclass without one breaks the
        // cast.
        Type[] types = ((ParameterizedType) type).getActualTypeArguments();
        return (Class<T>) types[0];
    }

    /*通过代理设置需要点击的事件,子activity具体处理逻辑*/
    @Override
    public void onClick(View v) {
        // Subclasses register views through viewDelegate.setOnClickListener(this, ids...), and
        // every click is forwarded here by view id.
        onClick(v.getId(), v);
    }

    protected void onClick(int id, View v) {
        //不强制子activity设置都要复写的抽象方法。有需要，就复写
    }

    /**
     * 获取登录信息
     *
     * @return 登录票据信息，未保存时返回空对象
     */
    public DataEntity getLoginTicketInfo() {
        String ticketInfo = PreferenceUtil.getInstance().getString("ticket.info", "");
        DataEntity info = GsonUtil.jsonToObject(RegisterBean.DataEntity.class, ticketInfo);
        // Returns an empty entity instead of null, so callers can read its fields directly.
        return info != null ? info : new RegisterBean.DataEntity();
    }

    /**
     * 是否登录
     */
    public boolean isLogin() {
        DataEntity info = this.getLoginTicketInfo();

        // getLoginTicketInfo never returns null; logged in means a ticket is saved.
        return !TextUtils.isEmpty(info.ticket);
    }

    /**
     * 获得模块列表
     */
    public List<ArrayEntity> getModuleList() {
        getLoginTicketInfo();
        // The saved module list is used if present; otherwise the bundled assets file module.json
        // is used.
        String userModules = PreferenceUtil.getInstance().getString("module_list_2", "");
        if (TextUtils.isEmpty(userModules)) {
            userModules = FileUtil.getFromAssets("module.json");
        }
        List<ArrayEntity> dataList = GsonUtil.jsonToObject(ModuleBean.class, userModules).getArray();
        // When no user is logged in, the list is returned as loaded, with no visibility filtering.
        if (dataList == null || !isLogin()) {
            return dataList;
        }
        // True only when the saved ticket's status is exactly "1".
        boolean isValid = "1".equals(getLoginTicketInfo().status);

        for (ArrayEntity model : dataList) {
            // These rules can only hide modules, never show them. For example, with status "0", a
            // report-search module with show true becomes hidden, and contact service is hidden
            // whenever the saved ticket's isValid() is false.
            if ("icon_report_search".equals(model.getPicName()) || "icon_online_report_search".equals(model.getPicName())) {
                //两个模块的显示情况是一样的
                model.setShow(isValid && model.isShow());
            } else if ("icon_contact_service".equals(model.getPicName())) {
                if (model.isShow() && (getLoginTicketInfo() == null || !getLoginTicketInfo().isValid())) {
                    model.setShow(false);
                }
            }
        }


        return dataList;
    }
}
