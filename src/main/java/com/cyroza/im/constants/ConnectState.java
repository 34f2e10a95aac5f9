package com.cyroza.im.constants;

/**
 * State of the IM socket, sent from the service to the client as XResult.state (the ordinal).
 */
public enum ConnectState {

    /** 未连接 */
    CONNECT_NOT,

    /** 连接中 */
    CONNECT_INING,

    /** 连接成功（已登录） */
    CONNECT_SUCCESS,

    /** 连接失败 */
    CONNECT_FAILED;

}
