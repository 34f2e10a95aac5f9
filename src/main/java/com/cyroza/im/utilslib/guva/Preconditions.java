/*
 * Null check that returns its argument, so a call can check and assign in one expression, as in
 * this.x = checkNotNull(x).
 */
package com.cyroza.im.utilslib.guva;

/**
 * 参数检查
 */
public final class Preconditions {

    private Preconditions() {
    }

    /**
     * @return reference 本身；为空时抛出 NullPointerException
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
