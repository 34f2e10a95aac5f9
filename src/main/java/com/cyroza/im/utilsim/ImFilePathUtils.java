/*
 * Builds IM storage paths under a cyrozaIM folder in external storage: one folder per user uid and
 * conversation id, plus a shared download folder. The directory getters create their folder when
 * it is missing. Trailing separators differ: the one-argument group path and the download path end
 * with one, while the root path and the two-argument group path do not.
 */
package com.cyroza.im.utilsim;

import android.os.Environment;

import com.cyroza.im.utils.PreferenceCache;

import java.io.File;

/**
 * IM 文件目录：根目录 &lt;外部存储&gt;/cyrozaIM，下面按用户和会话分目录保存图片、语音、视频，
 * 大文件下载到 download 目录。
 */
public class ImFilePathUtils {

    private static final String ROOT_FOLDER = "cyrozaIM";
    private static final String DOWNLOAD_FOLDER = "download";

    /**
     * IM 根目录（不以分隔符结尾）
     */
    public static String getIMRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ROOT_FOLDER;
    }

    public static boolean isSdCardExists() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 当前用户某会话的文件目录（以分隔符结尾）
     */
    public static String getGroupFolderPath(String groupId) {
        // Takes the uid from PreferenceCache and adds the separator to the two-argument result,
        // which also creates the folder.
        return getGroupFolderPath(PreferenceCache.getIMUid(), groupId) + File.separator;
    }

    /**
     * 指定用户某会话的文件目录（不以分隔符结尾），不存在时创建
     */
    public static String getGroupFolderPath(long uid, String groupId) {
        // Layout is root/uid/groupId; uid 42 and group "g1" give .../cyrozaIM/42/g1.
        File dir = new File(getIMRootPath() + File.separator + uid + File.separator + groupId);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 大文件下载目录（以分隔符结尾），不存在时创建
     */
    public static String getGoMeDownloadFolderPath() {
        File dir = new File(getIMRootPath() + File.separator + DOWNLOAD_FOLDER);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
