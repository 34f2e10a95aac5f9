/*
 * Registers an account with a phone number and an SMS code. requestCode sets the
 * waitForNextValidCode flag and asks for the code. When the code is sent, a TimerInstance starts,
 * and its ticks call circleToDo, which counts mCurrentTime down from 90 and relabels the code
 * button. At the end of the count it clears the flag so a new code can be requested. register
 * checks the fields in a fixed order, sends the password as MD5 and passes the returned session to
 * LoginActivity.onLoginSuccess. onDestroy stops the timer.
 */
package com.cyroza.ecp.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cyroza.ecp.R;
import com.cyroza.ecp.delegate.RegisterAyDelegate;
import com.cyroza.ecp.mode.RegisterBean;
import com.cyroza.ecp.mode.RegisterGetVCBean;
import com.cyroza.ecp.other.TimerInstance;
import com.cyroza.ecp.other.net.OnRequestCallBack;
import com.cyroza.utils.GsonUtil;
import com.bradania.library.ui.dialog.CustomLoadingDialog2;
import com.bradania.library.ui.utils.ToastUtils;

import org.xutils.common.util.MD5;

/**
 * Registers an account: phone number, the SMS code (with a 90 s wait before another), the password
 * twice and the supplier's registration code. The reply is a session, so a successful registration
 * logs the user in.
 */
public class RegisterActivity extends BaseActivityPresenter<RegisterAyDelegate> implements TimerInstance.ITimerToDo {

    /**
     * Countdown length in seconds; circleToDo counts from this value and goes back to it when the
     * count ends.
     */
    private static final int TOTAL_TIME = 90;

    private CustomLoadingDialog2 customLoadingDialog2;
    private TimerInstance timerInstance;
    /**
     * Seconds still shown on the button; it is reset to TOTAL_TIME at the end so the next
     * countdown starts fresh.
     */
    private int mCurrentTime = TOTAL_TIME;
    /**
     * True from the moment a request is sent until it fails or the countdown ends; while it is
     * true, further taps only show a toast.
     */
    private boolean waitForNextValidCode = false;

    @Override
    protected void initViewOther() {
        customLoadingDialog2 = new CustomLoadingDialog2(mCurrentContext, true);
        viewDelegate.title_bar_name.setText("注册");
        viewDelegate.title_bar_back.setVisibility(View.VISIBLE);
        viewDelegate.setOnClickListener(this, R.id.title_bar_back, R.id.forgetpw_pageone_getcode, R.id.register_ay_commit);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Nothing ticks yet: the timer starts only after the server confirms that a code was sent,
        // and its ticks reach circleToDo through this listener.
        timerInstance = new TimerInstance(0, 1000);
        timerInstance.setmITimerToDo(this);
    }

    @Override
    protected void onClick(int vId, View v) {
        switch (vId) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.forgetpw_pageone_getcode:
                requestCode();
                break;
            case R.id.register_ay_commit:
                register();
                break;
        }
    }

    private void requestCode() {
        String phone = viewDelegate.register_ay_account_et.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showTextToast("手机号不可为空");
            return;
        }
        if (waitForNextValidCode) {
            ToastUtils.showTextToast("请不要频繁操作");
            return;
        }
        // Set before the request goes out, so a second tap while it is still running is rejected
        // too.
        waitForNextValidCode = true;
        customLoadingDialog2.show();
        RegisterGetVCBean.request(new OnRequestCallBack() {
            @Override
            public void callBack(String result, int state, String errorMsg) {
                customLoadingDialog2.dismiss();
                if (state != STATE_SUCCESS) {
                    // A failed request clears the flag, so the user can retry at once without
                    // waiting.
                    waitForNextValidCode = false;
                    return;
                }
                RegisterGetVCBean bean = GsonUtil.jsonToObject(RegisterGetVCBean.class, result);
                // This reply's status is an int.
                if (bean != null && bean.response != null && bean.response.status == 0) {
                    ToastUtils.showTextToast("验证码发送成功,请注意查收");
                    // Starts the countdown; from now on the flag stays set until circleToDo
                    // finishes the count.
                    timerInstance.startPlayCircleBanner();
                } else {
                    // A refusal from the server also clears the flag; the message is left empty
                    // when the reply cannot be parsed.
                    waitForNextValidCode = false;
                    ToastUtils.showTextToast("验证码发送失败:" + (bean == null || bean.response == null ? "" : bean.response.message));
                }
            }
        }, phone);
    }

    private void register() {
        final String phone = viewDelegate.register_ay_account_et.getText().toString().trim();
        String code = viewDelegate.register_ay_identifying_code.getText().toString().trim();
        String pw1 = viewDelegate.register_ay_pw.getText().toString().trim();
        String pw2 = viewDelegate.register_ay_pw_confirm.getText().toString().trim();
        String key = viewDelegate.register_ay_key.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showTextToast("手机号不可为空");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showTextToast("验证码不可为空");
            return;
        }
        // The length is checked after trimming, so an empty or all-space password fails here; pw2
        // is checked only by the equality test below.
        if (pw1.length() < 6) {
            ToastUtils.showTextToast("密码最少为6位");
            return;
        }
        // Both passwords were trimmed, so they can match even if one of them had extra spaces at
        // the ends.
        if (!pw1.equals(pw2)) {
            ToastUtils.showTextToast("两个密码不一致,请重新输入");
            return;
        }
        if (TextUtils.isEmpty(key)) {
            ToastUtils.showTextToast("注册码不可为空");
            return;
        }
        customLoadingDialog2.show();
        // The password travels as its MD5, as at login.
        RegisterBean.request(new OnRequestCallBack() {
            @Override
            public void callBack(String result, int state, String errorMsg) {
                customLoadingDialog2.dismiss();
                if (state != STATE_SUCCESS) {
                    return;
                }
                RegisterBean bean = GsonUtil.jsonToObject(RegisterBean.class, result);
                if (bean == null || bean.response == null) {
                    ToastUtils.showTextToast("注册失败");
                } else if ("0".equals(bean.response.status) && bean.response.data != null
                        && bean.response.data.paramResult != null) {
                    ToastUtils.showTextToast("注册成功");
                    // The phone number becomes the stored login account, which LoginActivity later
                    // puts back into its account field.
                    LoginActivity.onLoginSuccess(RegisterActivity.this, phone, bean.response.data.paramResult);
                } else {
                    ToastUtils.showTextToast("注册失败:" + bean.response.message);
                }
            }
        }, phone, MD5.md5(pw1), key, code);
    }

    @Override
    public void circleToDo(TimerInstance timerInstance) {
        // The work runs on the UI thread because it changes the button's text.
        runOnUiThread(() -> {
            // Counted down before the check: the first tick shows "89s 重新获取", the 90th shows "0s
            // 重新获取", and the 91st takes the value to -1, which resets it to 90 and stops the
            // timer.
            mCurrentTime -= 1;
            if (mCurrentTime > -1) {
                viewDelegate.forgetpw_pageone_getcode.setText(mCurrentTime + "s 重新获取");
            } else {
                mCurrentTime = TOTAL_TIME;
                waitForNextValidCode = false;
                timerInstance.stopPlayCircleBanner();
                viewDelegate.forgetpw_pageone_getcode.setText("获取验证码");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks, which would otherwise keep updating the views of a destroyed screen.
        timerInstance.stopPlayCircleBanner();
        super.onDestroy();
    }
}
