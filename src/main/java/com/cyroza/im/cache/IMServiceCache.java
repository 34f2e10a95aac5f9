/*
 * Keeps the IM login parameters, server address and logger flag in a private SharedPreferences
 * file through static getters and setters, so they outlive the service process. setContext must
 * run before the first access, because getPreferences dereferences the stored context to open the
 * file once and then reuses it. Token and IP are encrypted on write and decrypted on read; the
 * other values are stored as given.
 */
package com.cyroza.im.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyroza.im.constants.Constants;
import com.cyroza.im.utils.Logger;
import com.cyroza.im.utils.SecretUtils;

public class IMServiceCache {

    private static Context context;

    private static SharedPreferences sp;

    public static void setContext(Context contextobj) {
        context = contextobj;
    }

    public static Context getContext() {
        return context;
    }


    /**
     * 网络地址、appid、token等
     */
    public static SharedPreferences getPreferences() {
        if (null == sp) {
            sp = context.getSharedPreferences("im_sdk_config", Context.MODE_PRIVATE);
        }
        return sp;
    }

    public static long getIMUid() {
        // Returns 0 when no uid is stored; IMBinder.connect treats 0 as not logged in.
        return getPreferences().getLong("im_uid", 0);
    }

    public static void putIMUid(long uid) {
        // commit() writes synchronously on the calling thread, so the value is on disk when the
        // setter returns.
        getPreferences().edit().putLong("im_uid", uid).commit();
    }

    public static int getAppId() {
        return getPreferences().getInt("app_id", 0);
    }

    public static void putAppId(int appid) {
        getPreferences().edit().putInt("app_id", appid).commit();
    }

    public static String getToken() {
        // The stored string is the SecretUtils.encrypt output from putToken, so reads and writes
        // must both go through these methods with the same key.
        return SecretUtils.decrypt(getPreferences().getString("im_token", ""), Constants.SECRETKEY);
    }

    public static void putToken(String token) {
        getPreferences().edit().putString("im_token", SecretUtils.encrypt(token, Constants.SECRETKEY)).commit();
    }

    public static String getDeviceid() {
        return getPreferences().getString("im_deviceid", "");
    }

    public static void putDeviceid(String deviceid) {
        getPreferences().edit().putString("im_deviceid", deviceid).commit();
    }

    public static String getImIp() {
        return SecretUtils.decrypt(getPreferences().getString("im_ip", ""), Constants.SECRETKEY);
    }

    public static void setImIp(String imIp) {
        getPreferences().edit().putString("im_ip", SecretUtils.encrypt(imIp, Constants.SECRETKEY)).commit();
    }

    public static int getIMPort() {
        return getPreferences().getInt("im_port", 0);
    }

    public static void setImPort(int imPort) {
        getPreferences().edit().putInt("im_port", imPort).commit();
    }

    public static String getIMLoadFileUrl() {
        return getPreferences().getString("im_loadfileurl", "");
    }

    public static void setImLoadFileUrl(String imLoadFileUrl) {
        getPreferences().edit().putString("im_loadfileurl", imLoadFileUrl).commit();
    }

    public static void setLoggerLock(boolean isaidlLog) {
        getPreferences().edit().putBoolean("im_logger_lock", isaidlLog).commit();
    }

    public static boolean getLoggerLock() {
        return getPreferences().getBoolean("im_logger_lock", false);
    }

    public static void clearAll(){
        Logger.d("IMServiceCache clearall....");
        // Removes every key in the file, including the logger lock and channel id, not only the
        // login data.
        getPreferences().edit().clear().commit();
    }

    public static void putChannelId(String channelId){
        getPreferences().edit().putString("im_channelId", channelId).commit();
    }
    public static String getChannelId(){
        return getPreferences().getString("im_channelId","");
    }
}
