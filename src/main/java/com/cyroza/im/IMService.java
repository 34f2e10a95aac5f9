package com.cyroza.im;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;

import com.cyroza.im.binder.IMBinder;
import com.cyroza.im.cache.IMServiceCache;
import com.cyroza.im.net.ReconnectAlarmBroadcastReceiver;
import com.cyroza.im.utils.Logger;

/**
 * IM service (bound by Sender with action "com.cyroza.im.IMService"). Owns the IMBinder, which
 * owns the socket (IMConnect) and its queues.
 */
public class IMService extends Service {

    private IMBinder binder;

    private ReconnectAlarmBroadcastReceiver reconnectReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("IMService onCreate");
        // The application context is used, not the service, so the cache does not hold on to this
        // service after it is destroyed.
        IMServiceCache.setContext(getApplicationContext());
        binder = new IMBinder(this);
        // Heartbeat/reconnect alarm ticks, and reconnect when the network comes back.
        reconnectReceiver = new ReconnectAlarmBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ReconnectAlarmBroadcastReceiver.RECONNECT_ALARM);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Android 13 added the export flag for runtime receivers. Apps targeting Android 14 must
        // pass it or registration throws.
        if (Build.VERSION.SDK_INT >= 33) {
            // the alarm broadcast comes from this app's own PendingIntent
            registerReceiver(reconnectReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(reconnectReceiver, filter);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Balances the registration in onCreate. Stopping the alarm afterwards keeps reconnect
        // ticks from firing once the service is gone.
        unregisterReceiver(reconnectReceiver);
        ReconnectAlarmBroadcastReceiver.stopAlarm();
        super.onDestroy();
    }

    public IMBinder getBinder() {
        return binder;
    }

    /**
     * Runs one of the socket's endless loops (send queue, processor queues) on its own thread.
     */
    public void runThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "IMService-" + runnable.getClass().getSimpleName());
        // Daemon threads, so these endless loops do not keep the process alive. The name shows the
        // runnable's class in thread dumps, and an anonymous class gives just "IMService-".
        thread.setDaemon(true);
        thread.start();
    }
}
