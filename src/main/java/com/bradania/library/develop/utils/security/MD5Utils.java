package com.bradania.library.develop.utils.security;

import org.xutils.common.util.MD5;

/**
 * MD5 digests.
 */
public class MD5Utils {

    /**
     * Lower-case hex MD5 of the UTF-8 text; the same digest the request sign uses.
     */
    public static String digest(String text) {
        return MD5.md5(text);
    }
}
