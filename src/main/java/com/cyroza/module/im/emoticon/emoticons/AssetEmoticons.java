/*
 * Holds two lookups for emoticons drawn from image files: an array of "file,name" strings and a
 * map from bracketed name to file name. Both hold the same six pairs, so an edit to one must be
 * mirrored in the other.
 */
package com.cyroza.module.im.emoticon.emoticons;

import java.util.HashMap;

/**
 * <pre>
 *
 *      desc   : 使用assets中的自定义图片作为表情，存放表情名与图片文件名的对应关系
 * </pre>
 */
public class AssetEmoticons {

    /**
     * 表情列表，每项格式为「图片文件名,表情名」
     */
    public static String[] sysEmoticonArray = {
            "ic_im_emoticons_2.png,[YY]",
            "ic_im_emoticons_3.png,[惊恐]",
            "ic_im_emoticons_18.png,[恶心]",
            "ic_im_emoticons_20.png,[伤心]",
            "ic_im_emoticons_23.png,[迷茫]",
            "ic_im_emoticons_25.png,[努力]"
    };

    /**
     * Keyed by the bracketed name, such as "[YY]", with the image file name as value; filled once
     * by the static block when the class loads.
     */
    public static final HashMap<String, String> emoticonHashMap = new HashMap<>();

    static {
        emoticonHashMap.put("[YY]", "ic_im_emoticons_2.png");
        emoticonHashMap.put("[惊恐]", "ic_im_emoticons_3.png");
        emoticonHashMap.put("[恶心]", "ic_im_emoticons_18.png");
        emoticonHashMap.put("[伤心]", "ic_im_emoticons_20.png");
        emoticonHashMap.put("[迷茫]", "ic_im_emoticons_23.png");
        emoticonHashMap.put("[努力]", "ic_im_emoticons_25.png");
    }

}
