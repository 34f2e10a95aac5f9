/*
 * Builds log lines stamped with time, process and thread ids and the calling class and method,
 * then prints them to the Android log and appends them, on a background executor, to a dated text
 * file under the IM root path. Every public level method funnels into processLog, which prints
 * when isToCommand is set and queues a file write when the priority reaches currentLevel.
 * eToServer instead writes to a hidden file named per user, app and day when console output is
 * off. All settings are static, so changing them affects every caller in the process.
 */
package com.cyroza.im.utils;

import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.cyroza.im.cache.IMServiceCache;
import com.cyroza.im.manager.thread.XExecutorFactory;
import com.cyroza.im.utilsim.ImFilePathUtils;
import com.cyroza.im.utilslib.file.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger
{
  public static final int MIN_LOG = 0;
  public static final int LOG_VERBOSE = 1;
  public static final int LOG_INFO = 2;
  public static final int LOG_DEBUG = 3;
  public static final int LOG_WARN = 4;
  public static final int LOG_ERROR = 5;
  public static final int LOG_ASSERT = 6;
  public static final int LOG_EXCEPTION = 7;
  public static final int MAX_LOG = 8;
  private static final int defaultSaveDays = 7;
  private static final String fpath = ImFilePathUtils.getIMRootPath() + "/oalog";
  public static final String hiddenPath = ImFilePathUtils.getIMRootPath() + "/.erroroalog";
  private static boolean isToCommand = true;
  private static boolean isToFile = true;

  /**
   * File output keeps messages whose priority is at least this value: the default 0 keeps every
   * level, while 3 would drop verbose and info but keep debug and above.
   */
  private static int currentLevel = 0;

  protected static final String TAG = "GOMEConnect";

  private static boolean isToCommand() {
    return isToCommand;
  }

  public static void setIsToCommand(boolean isToCommand) {
    Logger.isToCommand = isToCommand;
  }

  private static int getCurrentLevel() {
    return currentLevel;
  }

  public static void setCurrentLevel(int currentLevel) {
    Logger.currentLevel = currentLevel;
  }

  public static void v(String msg) {
    processLog(LOG_VERBOSE, buildMessage(msg));
  }

  public static void v(String msg, Throwable tr) {
    processLog(LOG_VERBOSE, buildMessage(msg) + getThrowableString(tr));
  }

  public static void i(String msg) {
    processLog(LOG_INFO, buildMessage(msg));
  }

  public static void i(String msg, Throwable tr) {
    processLog(LOG_INFO, buildMessage(msg) + getThrowableString(tr));
  }

  public static void d(String msg) {
    processLog(LOG_DEBUG, buildMessage(msg));
  }

  public static void d(String msg, Throwable tr) {
    processLog(LOG_DEBUG, buildMessage(msg) + getThrowableString(tr));
  }

  public static void w(String msg) {
    processLog(LOG_WARN, buildMessage(msg));
  }

  public static void w(String msg, Throwable tr) {
    processLog(LOG_WARN, buildMessage(msg) + getThrowableString(tr));
  }

  public static void e(String msg) {
    processLog(LOG_ERROR, buildMessage(msg));
  }

  public static void e(String msg, Throwable tr) {
    processLog(LOG_ERROR, buildMessage(msg) + getThrowableString(tr));
  }

  public static void eToServer(String msg) {
    if (isToCommand) {
      e(msg);
    } else {
      // The message is built here on the calling thread because buildMessage reads the current
      // stack and thread; built inside the Runnable it would report the executor's thread.
      final String logMsg = buildMessage(msg);
      XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable()
      {
        public void run()
        {
          Logger.toFile(logMsg, 2);
        }
      });
    }
  }

  public static void exception(String msg)
  {
    processLog(LOG_EXCEPTION, buildMessage(msg));
  }

  public static void exception(String msg, Throwable tr) {
    processLog(LOG_EXCEPTION, buildMessage(msg) + getThrowableString(tr));
  }

  private static void processLog(int priority, String msg)
  {
    if (isToCommand()) {
      switch (priority) {
      case 7:
      case 6:
        Log.e("GOMEConnect", msg);
        break;
      // Verbose messages go to both the verbose and the info log.
      case 1:
        Log.v("GOMEConnect", msg);

        Log.i("GOMEConnect", msg);
        break;
      case 5:
        Log.e("GOMEConnect", msg);
        break;
      case 2:
        Log.i("GOMEConnect", msg);
        break;
      case 3:
        Log.d("GOMEConnect", msg);
        break;
      case 4:
        Log.w("GOMEConnect", msg);
        break;
      default:
        Log.w("GOMEConnect", msg);
        break;
      }
    }

    // The level filter applies only to the file; the console output above has already happened
    // whatever currentLevel is.
    if ((!isToFile) || (priority < getCurrentLevel()))
      return;
    saveToFile(msg);
  }

  private static String buildMessage(String msg)
  {
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    String date = df.format(new Date(System.currentTimeMillis()));
    int pid = Process.myPid();
    // Index 0 is this method and 1 the public level method, so 2 is the code that called it; a
    // call routed from eToServer through e therefore reports eToServer, and any extra wrapper
    // layer would shift this index.
    StackTraceElement caller = new Throwable().fillInStackTrace()
      .getStackTrace()[2];
    int tid = Process.myTid();
    return " " + date + "  " + pid + "  thread(" + tid + " tid :" + 
      Process.getThreadPriority(tid) + ":" + 
      Thread.currentThread().getName() + ")" + caller.getClassName() + "." + 
      caller.getMethodName() + "(): " + msg;
  }

  private static void saveToFile(final String msg)
  {
    if (!isToFile)
      return;

    XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable()
    {
      public void run()
      {
        Logger.toFile(msg, 1);
      }
    });
  }

  // Returns an empty name once the day's hidden log has reached 60 MB.
  private static String getHiddenFileName(String hiddenPath, String date)
  {
    // Reading preferences throws when PreferenceCache has no context yet, because its
    // getSharedPreferences dereferences a null context; the service cache then supplies the ids.
    int appid = 0;
    long imuid = 0L;
    try {
      appid = PreferenceCache.getAPPID();
      imuid = PreferenceCache.getIMUid();
    } catch (Exception e) {
      e.printStackTrace();
      appid = IMServiceCache.getAppId();
      imuid = IMServiceCache.getIMUid();
    }

    // For imuid 42 and appid 7 the name is /11_42_7_ followed by the day, giving one file per
    // user, app and day.
    String filemane = "/11_" + imuid + "_" + appid + "_" + date;
    File file = new File(hiddenPath + filemane);
    if ((file.exists()) && (file.length() >= 62914560L)) return "";

    return filemane;
  }

  private static void toFile(String msg, int type)
  {
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    String date = df.format(new Date(System.currentTimeMillis()));
    String filepath = null;
    String filemane;
    if (type == 1) {
      filepath = fpath;
      filemane = "/GOMEConnect_" + date + ".txt";
    } else {
      filepath = hiddenPath;
      filemane = getHiddenFileName(filepath, date);
    }
    // An empty name means the hidden file is full, and a missing SD card stops all file output; in
    // both cases the message is dropped.
    if ((TextUtils.isEmpty(filepath)) || (TextUtils.isEmpty(filemane)) || 
      (!ImFilePathUtils.isSdCardExists())) return;

    File dir = new File(filepath);
    String file = filepath + filemane;
    File tofile = new File(file);
    if (!dir.exists())
      dir.mkdirs();
    if ((dir.exists()) && 
      (dir.isDirectory()))
      try {
        if (!tofile.exists())
          tofile.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
        d("Log  createNewFile file is not exist or can't write");
        return;
      }
    if (type == 1) {
      // Remove the log file written seven days ago.
      String delDate = df.format(new Date(System.currentTimeMillis() - 
        604800000L));

      // Only the file dated exactly seven days back is deleted on each write, so an older file
      // stays if nothing was logged on the day it reached that age.
      File delFile = new File(filepath + "/GOMEConnect_" + delDate + ".txt");
      if (delFile.exists()) {
        delFile.delete();
      }
    }
    // This second timestamp records the write time, which can trail the millisecond build time
    // from buildMessage because writes wait in the executor queue.
    df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    date = df.format(new Date(System.currentTimeMillis()));

    FileUtils.writeFile(file, date + "  " + msg, true);
  }

  private static String getThrowableString(Throwable tr)
  {
    StringBuilder sb = new StringBuilder();
    try {
      StringWriter out = new StringWriter();
      PrintWriter writer = new PrintWriter(out);
      // printStackTrace already includes the Caused by chain, and the loop prints each cause's
      // trace again after it. A null throwable throws here, and the catch returns the fallback
      // text instead.
      tr.printStackTrace(writer);
      for (Throwable t = tr.getCause(); t != null; t = t.getCause()) {
        t.printStackTrace(writer);
      }
      writer.flush();
      writer.close();
      sb.append(out.toString());
    } catch (Exception e) {
      return sb
        .append("an e occured while log  getThrowableString...")
        .append(e.getMessage()).toString();
    }
    return sb.toString();
  }
}
