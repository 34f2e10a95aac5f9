/*
 * Backs the activity_forget_pw screen, whose fields split into two page views. The first page
 * holds the phone number, the verification code and the get-code button. The second holds the new
 * password and its confirmation. Each view is a public field bound by xUtils @ViewInject, so a
 * caller switches pages and reads input directly through these fields.
 */
package com.cyroza.ecp.delegate;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.bradania.library.mvp.view.AppDelegate;

import org.xutils.view.annotation.ViewInject;

public class ForgetPWAyDelegate extends AppDelegate {
    public
    @ViewInject(R.id.forgetpw_page_one)
    View forgetpw_page_one;
    public
    @ViewInject(R.id.forgetpw_page_two)
    View forgetpw_page_two;

    public
    @ViewInject(R.id.title_bar_back)
    View mBackBtn; //返回按钮
    public
    @ViewInject(R.id.title_bar_name)
    TextView title_bar_name; //title

    public
    @ViewInject(R.id.forgetpw_pageone_phonenum)
    EditText forgetpw_pageone_phonenum; //手机号
    public
    @ViewInject(R.id.forgetpw_pageone_code)
    EditText forgetpw_pageone_code; //验证码
    public
    @ViewInject(R.id.forgetpw_pageone_getcode)
    TextView forgetpw_pageone_getcode; //获取验证码


    public
    @ViewInject(R.id.forgetpw_pagetwo_newpw)
    EditText forgetpw_pagetwo_newpw; //新密码
    public
    @ViewInject(R.id.forgetpw_pagetwo_confirm_newpw)
    EditText forgetpw_pagetwo_confirm_newpw; //确认密码

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_forget_pw;
    }
}
