package com.cyroza.im.utils;

public enum CallStates {
    /**
     * Spelling IDEL is kept as is; renaming it changes name() and valueOf results.
     */
    IDEL,       //空闲
    ACCEPT      //接听
}
