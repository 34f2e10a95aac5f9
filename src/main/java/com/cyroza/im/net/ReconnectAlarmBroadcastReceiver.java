/*
 * Runs a 25-second watchdog through AlarmManager that reconnects or sends heartbeats using the
 * stored IMBinder. startAlarm stores the binder, resets the counter and schedules a one-shot
 * alarm. Each "alarm" broadcast schedules the next one, until stopAlarm runs or more than 20
 * failing rounds pass. Any other broadcast only reconnects when the network is up and a binder is
 * set but not connected. All state is static and shared by every instance.
 */
package com.cyroza.im.net;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cyroza.im.binder.IMBinder;
import com.cyroza.im.utils.Logger;
import com.cyroza.im.utils.NetUtils;

public class ReconnectAlarmBroadcastReceiver extends BroadcastReceiver {

    /**
     * Action of the alarm intent; the receiver must be registered for this action to get the alarm
     * broadcasts.
     */
    public static final String RECONNECT_ALARM = "reconnect_alarm";

    private static PendingIntent mPendingIntent;
    private static IMBinder binder;
    /**
     * While true, alarm broadcasts are ignored and not rescheduled, which ends the chain.
     */
    private static boolean isStop = true;
    /**
     * Counts consecutive rounds that needed a reconnect or had no network; a connected round
     * resets it to 0.
     */
    private static int reConnectNum;

    @Override
    public void onReceive(Context mContext, Intent mIntent) {
        String type = mIntent.getStringExtra("type");
        if (type != null && type.equals("alarm")) {
            if (!isStop) {
                // For example, after 21 failing rounds the counter is 21, so the next alarm stops
                // without rescheduling.
                if (reConnectNum > 20) {// 超过20次未发送成功，停止重连
                    Logger.e("发现20次无法正常发送心跳，停掉时钟");
                    stopAlarm();
                } else {
                    if (NetUtils.isNetAvailable(mContext)) {
                        Logger.e("心跳周期到，网络连接正常");
                        if(!binder.isConnected()){
                        	Logger.e("发现服务器连接断开，尝试重连...");
                        	binder.connect(null);
                        	reConnectNum++;
                        } else {
                        	reConnectNum = 0;
                        	Logger.e("ReconnectAlarmBroadcastReceiver send heart beat...");
                        	binder.sendHeartBeat();
                        }
                    } else {
                        reConnectNum++;
                        Logger.e("无网络连接，放弃发送心跳");
                    }
                    // Alarms fire only once, so each round must schedule the next.
                    alarm(mContext);
                }
            }
        } else {
            if(NetUtils.isNetAvailable(mContext)){
            	// binder is null after stopAlarm, so no reconnect happens then.
            	if (binder!=null && !binder.isConnected()) {
            		Logger.d("网络连接成功，开始重连...");
            		binder.connect(null);
            	}
            }
        }
    }

    public static void stopAlarm() {
    	Logger.d("reconnect alarm stop!!");
        isStop = true;
        binder = null;
    }

    public static boolean isStop(){
    	return isStop;
    }

    public static void startAlarm(Context mContext, IMBinder mBinder){
    	// Repeated starts are ignored while running, and the binder from the first start is kept.
    	if(isStop){
    		Logger.d("reconnect alarm start!!");
	        isStop = false;
	        binder = mBinder;
	        reConnectNum = 0;
	        alarm(mContext);
    	}
	}

    private static void alarm(Context mContext){
        AlarmManager mAlarmManager;
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent alarm = new Intent(RECONNECT_ALARM);
        alarm.putExtra("type", "alarm");
        // The same action and request code 0 give a matching PendingIntent, so each call replaces
        // any pending alarm.
        mPendingIntent = PendingIntent.getBroadcast(mContext, 0, alarm, 0);
        // From KitKat on, set may be delayed by batching, so setExact is used to keep the 25 s
        // period.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 25000L, mPendingIntent);
        } else {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 25000L, mPendingIntent);
        }
    }
}
