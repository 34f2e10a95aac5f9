/*
 * Logs the user out by blanking the stored ticket, account, IM ticket and saved push and bill
 * messages, then opens the login screen. An Activity context launches it directly; any other
 * context starts it as a new task.
 */
package com.cyroza.ecp.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyroza.ecp.presenter.LoginActivity;
import com.bradania.library.develop.utils.file.PreferenceUtil;

public class AppControl
{
    /**
     * 清除登录信息后跳转到登录界面
     *
     * @param context 若是activity则直接启动登录界面，否则以新任务启动
     */
    public static void logout(Context context)
    {
        PreferenceUtil.getInstance().setString("ticket.info", "");
        PreferenceUtil.getInstance().setString("login.account", "");
        PreferenceUtil.getInstance().setString("key.data.push.message", "");
        PreferenceUtil.getInstance().setString("key.data.bill.message", "");
        PreferenceUtil.getInstance().setString("ticket.im.info", "");

        if (context instanceof Activity)
        {
            LoginActivity.actionStart((Activity) context, LoginActivity.class);
        } else
        {
            Intent intent = new Intent(context, LoginActivity.class);
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
            // otherwise Android throws on startActivity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
