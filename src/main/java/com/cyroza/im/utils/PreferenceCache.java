/*
 * Stores the IM SDK's login identity, tokens, server addresses and flags in one private
 * SharedPreferences file, with a static getter and setter per key. setContext must run first: the
 * preferences object and its single editor are created lazily from that context and then reused by
 * every method. Each setter commits synchronously on its own. The token, large-file URL and IM IP
 * pass through SecretUtils encryption on write and decryption on read, while other values are
 * stored as given.
 */
package com.cyroza.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.ByteBuffer;

public class PreferenceCache
{
  public static final String APP_SETTINGSHARD = "im_sdkapp_config";
  private static final String APPID = "appid";
  private static final String IMUID = "imuid";

  private static final String BS_LOGIN_PASSWORD = "bs_login_password";

  private static final String BS_TOKEN = "bsToken";

  private static final String BS_TOKEN_VALIDITY = "bsTokenValidity";

  private static final String CHANNEL_URLPREFIX = "channelurlprefix";

  private static final String URLPREFIX = "urlprefix";

  private static final String LOG_LOCK = "log_lock";

  private static final String IM_SERVER_DIFFERENT_TIMES = "im_diff_time";

  private static final String IM_IP = "imIp";

  private static final String IM_PORT = "imPort";

  private static final String IMCHANNELUID = "imchanneluid";

  private static final String IM_SOURCE_TIME = "imSourceTime";

  private static final String DB_ENCRYPT = "db_encrypt";

  private static final String LARGEFILE_URL = "largefile_url";

  private static final String LARGEFILE_PORT = "largefile_port";

  private static final String IM_UPLOAD_FILE_URL = "imUploadFileUrl";

  private static final String IM_LOAD_FILE_URL = "imLoadFileUrl";

  /**
   * Holds the application context rather than the one passed in, so a short-lived component handed
   * to setContext is not retained.
   */
  private static Context context = null;
  private static SharedPreferences mSharedPreferences = null;
  private static SharedPreferences.Editor mEditor = null;

  public static void setContext(Context context)
  {
    PreferenceCache.context = context.getApplicationContext();
  }

  /**
   * Without a prior setContext, context is null and the first call throws NullPointerException;
   * Logger catches that to fall back to its service cache.
   */
  public static SharedPreferences getSharedPreferences() {
    if (mSharedPreferences == null) {
      mSharedPreferences = context.getSharedPreferences("im_sdkapp_config", 
        0);
    }
    return mSharedPreferences;
  }

  /**
   * One editor is created once and shared by all setters, so any put still pending is written by
   * the next commit from any setter.
   */
  public static SharedPreferences.Editor getEditor() {
    if (mEditor == null) {
      mEditor = getSharedPreferences().edit();
    }
    return mEditor;
  }

  /**
   * Each setter commits separately, so the five values reach disk in five writes, in this order.
   */
  public static void setLoginParam(long imUid, int appId, String urlPrefix, String bstoken, long expires_time)
  {
    setAPPID(appId);
    setImUid(imUid);
    setURLPrefix(urlPrefix);
    setBsToken(bstoken);
    setBsTokenValidity(expires_time);
  }

  public static void setImUid(long imUid) {
    mEditor = getEditor();
    mEditor.putLong("imuid", imUid);
    mEditor.commit();
  }

  public static long getIMUid() {
    mSharedPreferences = getSharedPreferences();
    return mSharedPreferences.getLong("imuid", 0L);
  }

  public static void setAPPID(int appid) {
    mEditor = getEditor();
    mEditor.putInt("appid", appid);
    mEditor.commit();
  }

  public static int getAPPID() {
    mSharedPreferences = getSharedPreferences();
    return mSharedPreferences.getInt("appid", 0);
  }

  /**
   * The app id's decimal text is copied into a fixed 32-byte buffer and the whole backing array is
   * returned: appid 123 yields the bytes of "123" followed by 29 zero bytes. flip does not shorten
   * array(), and an int's text is at most 11 characters, so it always fits.
   */
  public static byte[] getAppIdByte()
  {
    String str = String.valueOf(getAPPID());
    ByteBuffer buffer = ByteBuffer.allocate(32);
    buffer.put(str.getBytes());
    buffer.flip();
    return buffer.array();
  }

  /**
   * Reads as true when never set or after clearAll removes it.
   */
  public static boolean getLoggerLock() {
    mSharedPreferences = getSharedPreferences();
    return mSharedPreferences.getBoolean("log_lock", true);
  }

  public static void setLoggerLock(boolean isShow) {
    mEditor = getEditor();
    mEditor.putBoolean("log_lock", isShow);
    mEditor.commit();
  }

  public static String getURLPrefix() {
    mSharedPreferences = getSharedPreferences();
    return mSharedPreferences.getString("urlprefix", "");
  }

  public static void setURLPrefix(String urlprefix) {
    mEditor = getEditor();
    mEditor.putString("urlprefix", urlprefix);
    mEditor.commit();
  }

  /**
   * If encryption fails, SecretUtils hands back the plain token, and that is what gets stored.
   */
  public static void setBsToken(String bsToken) {
    mEditor = getEditor();
    mEditor.putString("bsToken", SecretUtils.encrypt(
      bsToken
      , "SECRET_KEY_PLACEHOLDER"));
    mEditor.commit();
  }

  /**
   * An unset token reads as the empty string and passes through decrypt unchanged; a value that
   * cannot be decrypted comes back as the stored text.
   */
  public static String getBsToken() {
    mSharedPreferences = getSharedPreferences();
    return SecretUtils.decrypt(
      mSharedPreferences.getString("bsToken", ""), "SECRET_KEY_PLACEHOLDER");
  }

  public static void setBsTokenValidity(long bstoken_validity) {
    mEditor = getEditor();
    mEditor.putLong("bsTokenValidity", bstoken_validity);
    mEditor.commit();
  }

  public static long getBsTokenValidity()
  {
    mSharedPreferences = getSharedPreferences();
    return mSharedPreferences.getLong("bsTokenValidity", 0L);
  }

  /**
   * channelurlprefix and db_encrypt are not in this list, so they survive a clear, while appid and
   * imuid read as 0 afterwards.
   */
  public static void clearAll()
  {
    mEditor = getEditor();
    mEditor.remove("imuid");
    mEditor.remove("appid");
    mEditor.remove("urlprefix");
    mEditor.remove("bsToken");
    mEditor.remove("bsTokenValidity");
    mEditor.remove("bs_login_password");

    mEditor.remove("im_diff_time");

    mEditor.remove("imLoadFileUrl");
    mEditor.remove("imUploadFileUrl");
    mEditor.remove("imIp");
    mEditor.remove("imPort");

    mEditor.remove("imSourceTime");
    mEditor.remove("log_lock");

    mEditor.remove("largefile_url");
    mEditor.remove("largefile_port");
    mEditor.commit();
  }

  public static void setBsLoginPassword(String password) {
    mEditor = getEditor();
    mEditor.putString("bs_login_password", password);
    mEditor.commit();
  }

  public static String getBsLoginPassword() {
    mSharedPreferences = getSharedPreferences();
    return mSharedPreferences.getString("bs_login_password", "");
  }

  /**
   * The argument is stored unchanged as the offset that getIMServerCurrentTime adds to the local
   * clock.
   */
  public static void setIMServerDiffTime(long imServerCurrentTime) {
    mEditor = getEditor();
    mEditor.putLong("im_diff_time", imServerCurrentTime);
    mEditor.commit();
  }

  /**
   * Estimates server time as local time plus the stored offset: with an offset of 1500 ms and a
   * local clock of 1,000,000 ms the result is 1,001,500; with nothing stored it is just the local
   * time.
   */
  public static long getIMServerCurrentTime() {
    mSharedPreferences = getSharedPreferences();
    long diff = mSharedPreferences.getLong("im_diff_time", 0L);
    return System.currentTimeMillis() + diff;
  }

  public static void setLargeFileUrl(String largeFileUrl) {
    mEditor = getEditor();
    mEditor.putString("largefile_url", 
      SecretUtils.encrypt(largeFileUrl, "SECRET_KEY_PLACEHOLDER"));
    mEditor.commit();
  }

  public static String getLargeFileUrl() {
    mSharedPreferences = getSharedPreferences();
    return SecretUtils.decrypt(
      mSharedPreferences.getString("largefile_url", ""), "SECRET_KEY_PLACEHOLDER");
  }

  public static void setLargeFilePort(int largeFilePort) {
    mEditor = getEditor();
    mEditor.putInt("largefile_port", largeFilePort);
    mEditor.commit();
  }

  public static int getLargeFilePort() {
    mSharedPreferences = getSharedPreferences();
    return mSharedPreferences.getInt("largefile_port", 0);
  }

  /**
   * These setters call getEditor each time instead of using the field, but it returns the same
   * cached editor, so the put and the commit act on one object.
   */
  public static void setImLoadFileUrl(String imLoadFileUrl) {
    getEditor().putString("imLoadFileUrl", imLoadFileUrl);
    getEditor().commit();
  }

  public static String getImLoadFileUrl() {
    return getSharedPreferences().getString("imLoadFileUrl", "");
  }

  public static void setImUploadFileUrl(String imUploadFileUrl) {
    getEditor().putString("imUploadFileUrl", imUploadFileUrl);
    getEditor().commit();
  }

  public static String getImUploadFileUrl() {
    return getSharedPreferences().getString("imUploadFileUrl", "");
  }

  /**
   * The IP is encrypted like the token and large-file URL; the port below stays plain.
   */
  public static void setImIp(String imIp) {
    getEditor().putString("imIp", SecretUtils.encrypt(imIp, "SECRET_KEY_PLACEHOLDER"));
    getEditor().commit();
  }

  public static String getImIp() {
    return SecretUtils.decrypt(getSharedPreferences()
      .getString("imIp", ""), "SECRET_KEY_PLACEHOLDER");
  }

  public static void setImPort(int imPort) {
    getEditor().putInt("imPort", imPort);
    getEditor().commit();
  }

  public static String getChannelURLPrefix()
  {
    mSharedPreferences = getSharedPreferences();
    return mSharedPreferences.getString("channelurlprefix", "");
  }

  public static void setChannelURLPrefix(String channelUrlPrefix)
  {
    mEditor = getEditor();
    mEditor.putString("channelurlprefix", channelUrlPrefix);
    mEditor.commit();
  }

  public static int getImPort() {
    return getSharedPreferences().getInt("imPort", 0);
  }

  public static void setImSourceTime(long imSourceTime) {
    getEditor().putLong("imSourceTime", imSourceTime);
    getEditor().commit();
  }

  public static long getImSourceTime() {
    return getSharedPreferences().getLong("imSourceTime", 0L);
  }

  public static void setDbEncrypt(int encrypt) {
    getEditor().putInt("db_encrypt", encrypt);
    getEditor().commit();
  }

  public static int getDbEncrypt() {
    return getSharedPreferences().getInt("db_encrypt", 0);
  }
}
