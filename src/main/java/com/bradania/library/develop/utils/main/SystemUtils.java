package com.bradania.library.develop.utils.main;

import android.text.TextUtils;

import com.bradania.library.develop.base.UtilsBase;
import com.bradania.library.develop.utils.file.PreferenceUtil;

import java.util.UUID;

/**
 * System helpers.
 */
public class SystemUtils extends UtilsBase {

    private static final String KEY_UUID = "device.uuid";

    /**
     * Identifier of this installation: a random UUID made on first use and kept in preferences.
     */
    public static synchronized String getUUID() {
        String uuid = PreferenceUtil.getInstance().getString(KEY_UUID, "");
        if (TextUtils.isEmpty(uuid)) {
            // Cleared app data or a reinstall removes the preference, so a new UUID is made then.
            uuid = UUID.randomUUID().toString();
            PreferenceUtil.getInstance().setString(KEY_UUID, uuid);
        }
        return uuid;
    }
}
