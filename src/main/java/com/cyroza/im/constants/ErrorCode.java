/*
 * Integer result codes, 0 for success and negative values for failures.
 */
package com.cyroza.im.constants;

public class ErrorCode {
    public static final int OK = 0;

    public static final int TOKEN_ERR = -2;

    public static final int USER_NOT_EXIT = -3;

    public static final int TOKEN_TIMEOUT = -4;
    //用户不存在群组
    public static final int USER_NOT_INGROUP = -5;

    /**
     * Shares -5 with USER_NOT_INGROUP, so a comparison against either constant matches both.
     */
    public static final int UPLOAD_CONTENG_TOO_LARGE = -5;

    public static final int UPLOAD_CONTENT_NULL = -6;

    public static final int FILE_NOT_EXIST = -7;

    public static final int FILE_TIME_OUT = -8;

    /**
     * Shares -6 with UPLOAD_CONTENT_NULL in the same way.
     */
    public static final int REVOEK_MSG_OUTTIME = -6;

    public static final int FILE_ERROR = -9;

    public static final int NET_ERROR = -99;

    public static final int ERROR = -1;
    
}
