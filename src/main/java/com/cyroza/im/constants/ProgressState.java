package com.cyroza.im.constants;

/**
 * State of an attachment transfer. The ordinal is stored in the attachStatus column, so the order
 * must not change; INIT (0) is the default of a new message and means "not set".
 */
public enum ProgressState {

    /** 未开始 */
    INIT,

    /** 传输中 */
    LOADING,

    /** 成功 */
    SUCCESS,

    /** 失败 */
    FAILED,

    /** 暂停 */
    PAUSE;

}
