/*
 * Builds, when the class loads, an ordered map from emoticon name to drawable resource id out of
 * two parallel resource arrays. The application from GlobalConfig.getApp() must already exist
 * before this class is first used.
 */
package com.cyroza.module.im.emoticon.emoticons;

import android.content.res.TypedArray;

import com.cyroza.module.im.R;
import com.cyroza.utils.LogUtil;
import com.bradania.library.GlobalConfig;

import java.util.LinkedHashMap;

/**
 * <pre>
 * desc   : 标准系统表情
 * 功能：①存放系统表情的key和Id ② 需要获取标准系统表情时请调用此类
 * </pre>
 */
public class SystemEmoticons {
    private static final String TAG = SystemEmoticons.class.getSimpleName();

    /**
     * 表情名字 -> 表情图片资源Id
     */
    public static final LinkedHashMap<String, Integer> emoticonHashMap = new LinkedHashMap<>();

    //通过Application级别的context读取表情资源
    static {
        String[] keys = GlobalConfig.getApp().getResources().getStringArray(R.array.emotions_key);
        TypedArray values = GlobalConfig.getApp().getResources().obtainTypedArray(R.array.emotions_value);
        int keyCount = keys.length;
        int valueCount = values.length();
        // Stops at the shorter array, so extra trailing keys or values are dropped; with 10 keys
        // and 8 values, 8 entries are stored.
        for (int i = 0; i < keyCount && i < valueCount; i++) {
            // getResourceId yields 0 for an entry with no resource, and DrawableFilter skips any
            // id that is not above 0.
            emoticonHashMap.put(keys[i], values.getResourceId(i, 0));  //表情的名字
        }
        LogUtil.e(TAG,"size: "+emoticonHashMap.size());
    }

}
