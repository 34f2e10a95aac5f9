/*
 * Deletes a group's IM folder. A group whose folder path resolves to empty counts as already
 * deleted and returns true.
 */
package com.cyroza.im.utilsim;

import android.text.TextUtils;

import com.cyroza.im.utilslib.file.FileUtils;

/**
 * @descripiton 文件操作工具类
 */
public class IMFileOperateUtils {

    /**
     * 删除群组对应的文件夹
     *
     * @param groupId 群组ID
     * @return 是否删除成功
     */
    public static boolean deleteGroupFolder(String groupId) {
        String savePath = ImFilePathUtils.getGroupFolderPath(groupId);
        if (TextUtils.isEmpty(savePath)) {
            return true;
        }
        return FileUtils.deleteFile(savePath);
    }
}
