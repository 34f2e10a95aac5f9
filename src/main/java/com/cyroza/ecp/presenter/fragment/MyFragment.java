/*
 * Runs the "me" page: it shows the saved account name, the app version, a QR code dialog, an
 * update check and a login/logout button. checkLogin refreshes the account text and the button
 * label from the host MainActivity's login state. It runs on every resume and again after a
 * confirmed logout. activity is set in initData, so checkLogin and onClick depend on that having
 * run first.
 */
package com.cyroza.ecp.presenter.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.cyroza.ecp.other.AppControl;
import com.cyroza.ecp.other.QRCodeDialog;
import com.cyroza.ecp.presenter.LoginActivity;
import com.cyroza.ecp.presenter.MainActivity;
import com.bradania.library.develop.utils.file.PreferenceUtil;
import com.bradania.library.develop.utils.main.AppUtils;
import com.bradania.library.ui.dialog.DialogUtils;

import org.xutils.view.annotation.ViewInject;

public class MyFragment extends BaseFragment implements View.OnClickListener  {
    @ViewInject(R.id.title_bar_name)
    TextView tvTitle;
    @ViewInject(R.id.title_bar_back)
    ImageView ivBack;
    @ViewInject(R.id.tv_qr_code)
    TextView tvQrCode;
    @ViewInject(R.id.tv_version)
    TextView tvVersion;
    @ViewInject(R.id.tv_my_user)
    TextView tvUserInfo;
    @ViewInject(R.id.rl_check_version)
    RelativeLayout rlCheckVersion;
    @ViewInject(R.id.tv_login)
    TextView tvLogin;

    /**
     * Created on the first tap and reused for later ones.
     */
    private QRCodeDialog qrCodeDialog;
    private MainActivity activity;

    @Override
    protected int setLayout() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initView() {
        super.initView();
        tvTitle.setText("我");
        tvQrCode.setOnClickListener(v->showQrCode());
        tvVersion.setText(String.format("当前版本V %s", AppUtils.getAppVersionName()));
        rlCheckVersion.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        activity = (MainActivity) mActivity;
    }

    /**
     * The account comes from the saved preference "login.account" and is empty when none is
     * stored; the button label follows the current login state.
     */
    @Override
    public void checkLogin() {
        tvUserInfo.setText(PreferenceUtil.getInstance().getString("login.account", ""));
        if (activity.isLogin()) {
            tvLogin.setText("退出登录");
        } else {
            tvLogin.setText("登    录");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkLogin();
    }

    private void showQrCode() {
        if (qrCodeDialog == null) {
            qrCodeDialog = new QRCodeDialog(getActivity());
        }
        qrCodeDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_check_version:
                // The progress dialog is shown before the update check, which is handed the
                // message for the case where no update is found.
                activity.showProgressDlg();
                activity.checkUpdate("当前已是最新版本");
                break;
            case R.id.tv_login:
                if (activity.isLogin()) {
                    loginOut();
                } else {
                    LoginActivity.actionStart(activity, LoginActivity.class);
                }
                break;
        }
    }

    private void loginOut() {
        // Only the confirm button acts: it logs out and then refreshes the labels. The cancel
        // button has no listener.
        DialogUtils.showPositiveOrNegativeDialog(activity, "确定要退出吗？", "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppControl.logout(activity);
                checkLogin();
            }
        }, null);
    }
}
