/*
 * Keeps three lists, regions, categories and KD items, each in a static field backed by a Gson
 * JSON string in preferences. A setter writes the JSON and replaces the field. A getter reads
 * preferences only while its field is null, so after the first load or set, later calls return the
 * in-memory list without rereading storage.
 */
package com.cyroza.ecp.cache;

import android.text.TextUtils;

import com.cyroza.baseapp.entity.DaiAnOrderKDInfo;
import com.cyroza.baseapp.entity.DataDicItem;
import com.cyroza.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.bradania.library.develop.utils.file.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Cache manager used to cache the data.
 */

public class CacheManager {

    public static List<DataDicItem> getDaquList() {
        if (daquList == null) {
            String temp = PreferenceUtil.getInstance().getString("report.region.list", "");
            if (!TextUtils.isEmpty(temp)) {
                // If nothing was stored, the field stays null and the getter returns null, trying
                // preferences again on the next call.
                daquList = GsonUtil.getGson().fromJson(temp, dataDicTypeToken.getType());
            }
        }
        return daquList;
    }

    public static void setDaquList(List<DataDicItem> list) {
        String temp = GsonUtil.getGson().toJson(list);
        PreferenceUtil.getInstance().setString("report.region.list", temp);
        // Caches the caller's list itself, while the category and KD setters store a copy, so
        // later changes to the passed list show up in getDaquList but are not written to
        // preferences.
        daquList = list;
    }

    public static void setCategoryList(List<DataDicItem> list) {
        String temp = GsonUtil.getGson().toJson(list);
        PreferenceUtil.getInstance().setString("report.category.list", temp);
        categoryList = new ArrayList<>(list);
    }

    public static List<DataDicItem> getCategoryList() {
        if (categoryList == null) {
            String temp = PreferenceUtil.getInstance().getString("report.category.list", "");
            if (!TextUtils.isEmpty(temp)) {
                categoryList = GsonUtil.getGson().fromJson(temp, dataDicTypeToken.getType());
            }
        }
        return categoryList;
    }

    public static void setKDList(List<DaiAnOrderKDInfo.DataItem> list) {
        String temp = GsonUtil.getGson().toJson(list);
        PreferenceUtil.getInstance().setString("report.kd.list", temp);
        kdLIst = new ArrayList<>(list);
    }

    public static List<DaiAnOrderKDInfo.DataItem> getKDList() {
        if (kdLIst == null) {
            // The anonymous TypeToken keeps the element type so Gson builds DataItem objects
            // rather than generic maps.
            TypeToken<List<DaiAnOrderKDInfo.DataItem>> typeToken = new TypeToken<List<DaiAnOrderKDInfo.DataItem>>() {
            };
            String temp = PreferenceUtil.getInstance().getString("report.kd.list", "");
            if (!TextUtils.isEmpty(temp)) {
                kdLIst = GsonUtil.getGson().fromJson(temp, typeToken.getType());
            }
        }
        return kdLIst;
    }

    private static List<DataDicItem> daquList;

    private static List<DataDicItem> categoryList;

    private static List<DaiAnOrderKDInfo.DataItem> kdLIst;

    private static TypeToken<List<DataDicItem>> dataDicTypeToken = new TypeToken<List<DataDicItem>>() {
    };
}
