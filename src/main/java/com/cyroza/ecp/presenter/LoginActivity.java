package com.cyroza.ecp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.cyroza.baseapp.daobean.UserInfo;
import com.cyroza.ecp.R;
import com.cyroza.ecp.delegate.LoginAyDelegate;
import com.cyroza.ecp.mode.LoginBean;
import com.cyroza.ecp.mode.RegisterBean;
import com.cyroza.ecp.other.net.OnRequestCallBack;
import com.cyroza.module.im.IMWorkManager;
import com.cyroza.utils.GsonUtil;
import com.bradania.library.develop.utils.file.PreferenceUtil;
import com.bradania.library.ui.dialog.CustomLoadingDialog2;
import com.bradania.library.ui.utils.ToastUtils;

import org.xutils.common.util.MD5;

/**
 * Login screen: account and password (the switch shows the password). A successful login keeps the
 * session and returns to the main screen; it also leads to password recovery and registration.
 */
public class LoginActivity extends BaseActivityPresenter<LoginAyDelegate> {

    private CustomLoadingDialog2 customLoadingDialog2;

    @Override
    protected void initViewOther() {
        customLoadingDialog2 = new CustomLoadingDialog2(mCurrentContext, true);
        viewDelegate.login_ay_pw_change_visible.setOnCheckedChangeListener((button, checked) -> showPassword(checked));
        // Applies the switch's current state once, because the listener fires only on later
        // changes.
        showPassword(viewDelegate.login_ay_pw_change_visible.isChecked());
        viewDelegate.setOnClickListener(this, R.id.login_ay_login_btn, R.id.login_ay_forget_pw, R.id.login_ay_register);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Fills in the account kept by the last successful login or registration. It is empty on
        // first use.
        viewDelegate.login_ay_account_et.setText(PreferenceUtil.getInstance().getString("login.account", ""));
    }

    private void showPassword(boolean visible) {
        viewDelegate.login_ay_pw_et.setTransformationMethod(visible
                ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        // Keeps the cursor at the end of the text after the transformation changes.
        viewDelegate.login_ay_pw_et.setSelection(viewDelegate.login_ay_pw_et.getText().length());
    }

    @Override
    protected void onClick(int vId, View v) {
        switch (vId) {
            case R.id.login_ay_login_btn:
                login();
                break;
            case R.id.login_ay_forget_pw:
                ForgetPWActivity.actionStart(this, ForgetPWActivity.class);
                break;
            case R.id.login_ay_register:
                RegisterActivity.actionStart(this, RegisterActivity.class);
                break;
        }
    }

    private void login() {
        final String account = viewDelegate.login_ay_account_et.getText().toString().trim();
        // Trimmed like the account, so leading or trailing spaces are never part of the hashed
        // password.
        String password = viewDelegate.login_ay_pw_et.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showTextToast("账号不可为空");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showTextToast("密码不可为空");
            return;
        }
        customLoadingDialog2.show();
        // The password travels as its MD5, as in password recovery.
        LoginBean.request(new OnRequestCallBack() {
            @Override
            public void callBack(String result, int state, String errorMsg) {
                // Dismissed before any check, so the dialog closes on every outcome.
                customLoadingDialog2.dismiss();
                // A failed request shows nothing here. Only a parsed reply leads to a toast.
                if (state != STATE_SUCCESS) {
                    return;
                }
                LoginBean bean = GsonUtil.jsonToObject(LoginBean.class, result);
                // Success needs the string status "0" plus data and paramResult. If any of them is
                // missing, the failure toast shows the server message.
                if (bean == null || bean.response == null) {
                    ToastUtils.showTextToast("登录失败");
                } else if ("0".equals(bean.response.status) && bean.response.data != null
                        && bean.response.data.paramResult != null) {
                    ToastUtils.showTextToast("登录成功");
                    onLoginSuccess(LoginActivity.this, account, bean.response.data.paramResult);
                } else {
                    ToastUtils.showTextToast("登录失败:" + bean.response.message);
                }
            }
        }, account, MD5.md5(password));
    }

    /**
     * Keeps a new session (login or registration): the ticket info, the account and the IM ticket;
     * binds the push alias and logs in to IM when the IM fields are there, then starts the main
     * screen afresh in its own task.
     */
    static void onLoginSuccess(Activity from, String account, RegisterBean.DataEntity info) {
        // Both keys are written before the main screen is started below.
        PreferenceUtil.getInstance().setString("ticket.info", GsonUtil.objectToJson(info));
        PreferenceUtil.getInstance().setString("login.account", account);

        // The IM session of this user; the IM id is also the user id (IM screens rely on that).
        UserInfo imInfo = new UserInfo();
        imInfo.setImId(info.imUserId);
        imInfo.setUserId(info.imUserId);
        imInfo.setUserName(info.userName);
        imInfo.setToken(info.imToken);
        imInfo.setValidity(info.validate);
        imInfo.setTicket(info.ticket);
        PreferenceUtil.getInstance().setString("ticket.im.info", GsonUtil.objectToJson(imInfo));

        // When isValid() is false, the session is still kept and the main screen still opens. Only
        // the push binding and the IM login are skipped.
        if (info.isValid()) {
            bindPushAccount(account);
            IMWorkManager.getInstance().login(true);
        }

        Intent intent = new Intent(from, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes every screen below, login or registration included, so
        // back from the main screen cannot return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        from.startActivity(intent);
        from.finish();
    }

    /**
     * Binds the push alias to the account; at process start GApplication does the same for a
     * session kept from before.
     */
    private static void bindPushAccount(String account) {
        // The result is only logged, so a failed bind never stops the login.
        PushServiceFactory.getCloudPushService().bindAccount(account, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("login", "bind account  ok:" + response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("login", " bind account onFailed:" + errorMessage);
            }
        });
    }
}
