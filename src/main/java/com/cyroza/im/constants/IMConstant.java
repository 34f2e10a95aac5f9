/*
 * One static, mutable counter starting at 0, shared process-wide.
 */
package com.cyroza.im.constants;

public class IMConstant {
    public static int tokenErroCount = 0;
}
