package com.cyroza.module.im.utils;

import java.io.File;

/**
 * File name helpers.
 */
public class FileUtils {

    /**
     * "a/b/photo.jpg" gives "photo"; a name without a dot is returned whole; null gives "".
     */
    public static String getFileNameWithoutSuffix(File file) {
        if (file == null) {
            return "";
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
