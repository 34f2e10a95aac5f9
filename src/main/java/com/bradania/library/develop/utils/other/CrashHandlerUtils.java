package com.bradania.library.develop.utils.other;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Uncaught-exception handler: logs the crash, saves it under files/crash/, lets the app react
 * (e.g. restart a screen) and then ends the process.
 */
public class CrashHandlerUtils implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandlerUtils";

    /** Called after the crash has been logged and saved. */
    public interface OnAfterLogAndSaveControl {
        void onAfterCrashControl();
    }

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final CrashHandlerUtils INSTANCE = new CrashHandlerUtils();

    private Context mContext;
    private OnAfterLogAndSaveControl mControl;

    private CrashHandlerUtils() {
    }

    public static CrashHandlerUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Installs this handler as the default one; control may be null.
     */
    public void init(Context context, OnAfterLogAndSaveControl control) {
        // Holds the application context, since this handler lives as long as the process, and
        // keeps no activity.
        mContext = context.getApplicationContext();
        mControl = control;
        // Replaces any earlier default handler, which is neither kept nor called afterwards.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String report = buildReport(thread, ex);
        // Logged first so the report reaches logcat even if saving it fails.
        Log.e(TAG, report);
        saveReport(report);
        // Runs after the save attempt, on the crashed thread, just before the process ends.
        if (mControl != null) {
            mControl.onAfterCrashControl();
        }
        // The crashed thread (often the main thread) cannot go on, so the process ends here.
        Process.killProcess(Process.myPid());
    }

    private String buildReport(Thread thread, Throwable ex) {
        return "time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date())
                + "\ndevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nandroid: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")"
                + "\nthread: " + thread.getName()
                + "\n" + Log.getStackTraceString(ex);
    }

    /**
     * Writes the report to files/crash/crash-yyyyMMdd-HHmmss.log.
     */
    private void saveReport(String report) {
        // A crash before init has no context, so nothing is written.
        if (mContext == null) {
            return;
        }
        File dir = new File(mContext.getFilesDir(), "crash");
        // Gives up without a file when the directory cannot be made.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Locale.US keeps the name in ASCII digits; two crashes in the same second write the same
        // file, the later replacing the earlier.
        File file = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".log");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(report.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "save crash report failed", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
