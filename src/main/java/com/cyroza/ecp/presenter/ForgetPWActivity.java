/*
 * Runs a two-page password reset for a phone number. Page one requests a verification code, which
 * starts a countdown that TimerInstance drives through circleToDo. It then sends the phone and
 * code for validation, and a success sets isValidateSuccess and swaps to page two. Page two checks
 * the new password, sends its MD5 hash with the phone number and opens the login screen on
 * success. The click handler and the countdown share the waitForNextValidCode lock, and the phone,
 * code and validation flag survive recreation through the saved-state bundle.
 */
package com.cyroza.ecp.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cyroza.ecp.R;
import com.cyroza.ecp.delegate.ForgetPWAyDelegate;
import com.cyroza.ecp.mode.CommitNewPWBean;
import com.cyroza.ecp.mode.ForgetPWGetVCBean;
import com.cyroza.ecp.mode.ValidateForgetVCBean;
import com.cyroza.ecp.other.TimerInstance;
import com.cyroza.ecp.other.net.OnRequestCallBack;
import com.cyroza.utils.GsonUtil;
import com.bradania.library.ui.dialog.CustomLoadingDialog2;
import com.bradania.library.ui.utils.ToastUtils;

import org.xutils.common.util.MD5;

public class ForgetPWActivity extends BaseActivityPresenter<ForgetPWAyDelegate> implements TimerInstance.ITimerToDo {
  //保存状态
  private static final String ON_SAVE_STATE_DATA1 = "phoneNum";
  private static final String ON_SAVE_STATE_DATA2 = "validateCode";
  private static final String ON_SAVE_STATE_DATA3 = "isValidateSuccess";

  private boolean isValidateSuccess = false;//验证码是否验证成功
  private CustomLoadingDialog2 customLoadingDialog2;

  @Override protected void initViewOther() {
    customLoadingDialog2 = new CustomLoadingDialog2(mCurrentContext, true);
    viewDelegate.title_bar_name.setText("找回密码");
    viewDelegate.mBackBtn.setVisibility(View.VISIBLE);
    viewDelegate.setOnClickListener(this, R.id.title_bar_back, R.id.forgetpw_pageone_next, R.id.forgetpw_pageone_getcode,
        R.id.forgetpw_pagetwo_commit);
    // Shows page one unless the flag is already true; initData applies the restored flag again.
    showPageTwo(isValidateSuccess);
  }

  @Override protected void initData(Bundle savedInstanceState) {
    // Kept in a field so the click handler, the validation callback and onDestroy can all start or
    // stop the same countdown.
    timerInstance = new TimerInstance(0, 1000);
    timerInstance.setmITimerToDo(this);

    if (savedInstanceState != null) {
      viewDelegate.forgetpw_pageone_phonenum.setText(savedInstanceState.getString(ON_SAVE_STATE_DATA1));
      viewDelegate.forgetpw_pageone_code.setText(savedInstanceState.getString(ON_SAVE_STATE_DATA2));
      // Restores whether validation already passed, so a recreated screen returns to page two
      // instead of asking for the code again.
      isValidateSuccess = savedInstanceState.getBoolean(ON_SAVE_STATE_DATA3);
      showPageTwo(isValidateSuccess);
    }
  }

  public void showPageTwo(boolean isShow) {
    viewDelegate.forgetpw_page_one.setVisibility(isShow ? View.GONE : View.VISIBLE);
    viewDelegate.forgetpw_page_two.setVisibility(isShow ? View.VISIBLE : View.GONE);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {//保存 验证码
    // Stores the trimmed phone and code under the keys initData reads back; the new-password
    // fields are not stored here.
    String phonenum = viewDelegate.forgetpw_pageone_phonenum.getText().toString().trim();
    String validateCode = viewDelegate.forgetpw_pageone_code.getText().toString().trim();
    outState.putString(ON_SAVE_STATE_DATA1, phonenum);
    outState.putString(ON_SAVE_STATE_DATA2, validateCode);
    outState.putBoolean(ON_SAVE_STATE_DATA3, isValidateSuccess);
    super.onSaveInstanceState(outState);
  }

  @Override protected void onClick(int vId, View v) {
    switch (vId) {
      case R.id.title_bar_back:
        finish();
        break;
      case R.id.forgetpw_pageone_getcode://申请验证码
        String phonenum = viewDelegate.forgetpw_pageone_phonenum.getText().toString().trim();
        if (TextUtils.isEmpty(phonenum)) {
          ToastUtils.showTextToast("手机号不可为空");
          return;
        }
        // The lock is set before the request and cleared only on a failed send or when the
        // countdown ends, so a second tap during a request or countdown is refused.
        if (waitForNextValidCode) {
          ToastUtils.showTextToast("请不要频繁操作");
          return;
        }
        waitForNextValidCode = true;
        customLoadingDialog2.show();
        ForgetPWGetVCBean.request(new OnRequestCallBack() {
          @Override public void callBack(String result, int requestCode, String errorMessage) {
            customLoadingDialog2.dismiss();
            // requestCode 0 means the request went through, and the response status then says
            // whether the code was sent; any other outcome releases the lock so the user can
            // retry.
            if (requestCode == 0) {
              ForgetPWGetVCBean bean = GsonUtil.jsonToObject(ForgetPWGetVCBean.class, result);
              if (bean.response.status == 0) {//验证码发送成功
                ToastUtils.showTextToast("验证码发送成功,请注意查收");
                timerInstance.startPlayCircleBanner();
              } else {
                waitForNextValidCode = false;
                ToastUtils.showTextToast("验证码发送失败:" + bean.response.message);
              }
            } else {
              waitForNextValidCode = false;
            }
          }
        }, phonenum);
        break;
      case R.id.forgetpw_pageone_next:
        phonenum = viewDelegate.forgetpw_pageone_phonenum.getText().toString().trim();
        String code = viewDelegate.forgetpw_pageone_code.getText().toString().trim();
        if (TextUtils.isEmpty(phonenum)) {
          ToastUtils.showTextToast("手机号不可为空");
          return;
        }
        if (TextUtils.isEmpty(code)) {
          ToastUtils.showTextToast("验证码不可为空");
          return;
        }
        customLoadingDialog2.show();
        ValidateForgetVCBean.request(new OnRequestCallBack() {
          @Override public void callBack(String result, int requestCode, String errorMessage) {
            customLoadingDialog2.dismiss();
            if (requestCode == 0) {
              ValidateForgetVCBean bean = GsonUtil.jsonToObject(ValidateForgetVCBean.class, result);
              // On success the flag also reaches saved state, and the countdown stops because page
              // one is hidden.
              if ("0".equals(bean.response.status)) {//验证成功
                isValidateSuccess = true;
                showPageTwo(isValidateSuccess);
                timerInstance.stopPlayCircleBanner();
              } else {
                ToastUtils.showTextToast(bean.response.message);
              }
            }
          }
        }, phonenum, code);
        break;
      case R.id.forgetpw_pagetwo_commit://点击提交 修改密码
        phonenum = viewDelegate.forgetpw_pageone_phonenum.getText().toString().trim();
        String pw1 = viewDelegate.forgetpw_pagetwo_newpw.getText().toString().trim();
        String pw2 = viewDelegate.forgetpw_pagetwo_confirm_newpw.getText().toString().trim();
        // Both fields are trimmed, so surrounding spaces neither break the match nor count toward
        // the length; for example, "abc12" typed twice matches but fails the 6-character minimum.
        if (!pw1.equals(pw2)) {
          ToastUtils.showTextToast("两个密码不一致,请重新输入");
          return;
        }
        if (pw1.length() < 6) {
          ToastUtils.showTextToast("密码最少为6位");
          return;
        }
        customLoadingDialog2.show();
        // Only the MD5 hash of the new password is sent, together with the phone number from page
        // one.
        CommitNewPWBean.request(new OnRequestCallBack() {
          @Override public void callBack(String result, int requestCode, String errorMessage) {
            customLoadingDialog2.dismiss();
            if (requestCode == 0) {
              CommitNewPWBean bean = GsonUtil.jsonToObject(CommitNewPWBean.class, result);
              if ("0".equals(bean.response.status)) {//提交成功
                ToastUtils.showTextToast("密码修改成功");
                LoginActivity.actionStart(mCurrentContext, LoginActivity.class);
              } else {
                ToastUtils.showTextToast("密码修改失败:" + bean.response.message);
              }
            }
          }
        }, phonenum, MD5.md5(pw1));
        break;
    }
  }

  private TimerInstance timerInstance;
  /**
   * Countdown length in ticks; mCurrentTime starts from it and is reset to it when the countdown
   * ends.
   */
  private static int TOTAL_TIME = 90;
  private int mCurrentTime = TOTAL_TIME;
  private boolean waitForNextValidCode = false;

  /**
   * Each call switches to the UI thread, decrements mCurrentTime and relabels the button. From 90
   * the label runs from 89s down to 0s. The next call reaches -1, which resets the count, releases
   * the request lock, stops the timer and restores the label.
   */
  @Override public void circleToDo(TimerInstance timerInstance) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        mCurrentTime -= 1;
        if (mCurrentTime > -1) {
          viewDelegate.forgetpw_pageone_getcode.setText(mCurrentTime + "s 重新获取");
        } else {
          mCurrentTime = TOTAL_TIME;
          waitForNextValidCode = false;
          timerInstance.stopPlayCircleBanner();
          viewDelegate.forgetpw_pageone_getcode.setText("获取验证码");
        }
      }
    });
  }

  @Override protected void onDestroy() {
    // Stops the timer so later ticks cannot update views of a destroyed activity.
    timerInstance.stopPlayCircleBanner();
    super.onDestroy();
  }
}
