package com.bradania.library.develop.utils.file;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradania.library.develop.base.UtilsBase;
import com.cyroza.baseapp.daobean.UserInfo;
import com.cyroza.utils.GsonUtil;

/**
 * App-wide SharedPreferences access.
 */
public class PreferenceUtil extends UtilsBase {

    private static final String PREFERENCE_NAME = "app.preference";

    /** IM login record: Gson JSON of UserInfo, written at login and cleared at logout. */
    private static final String KEY_LOGIN_IM_TICKET_INFO = "ticket.im.info";

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance.
     */
    private static volatile PreferenceUtil instance;

    private PreferenceUtil() {
    }

    public static PreferenceUtil getInstance() {
        if (instance == null) {
            synchronized (PreferenceUtil.class) {
                if (instance == null) {
                    // Only the first caller to hold the lock creates it; later callers see it at
                    // the outer check.
                    instance = new PreferenceUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Looked up on every call, so the current application context is always used.
     */
    private SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public void setString(String key, String value) {
        // apply() writes to disk in the background; the new value is readable in this process at
        // once.
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * The stored IM login record, or null when none is stored (logged out) or it does not parse.
     */
    public UserInfo getLoginImTicketInfo() {
        // With no record stored, "" is what gets parsed; that is the logged-out case.
        return GsonUtil.jsonToObject(UserInfo.class, getString(KEY_LOGIN_IM_TICKET_INFO, ""));
    }
}
