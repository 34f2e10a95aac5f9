/*
 * Carries an int error code, for which constants 1 to 5 are defined here, and an optional message.
 * The fields have no getters, so toString is the only way they are read out.
 */
package com.cyroza.im.filetransmit.realtransmit.model;

public class RequestError {

    public static final int ERROR_CODE_EXCEPTION = 1;// 异常错误

    public static final int ERROR_CODE_NET_TIME_OUT = 2;// 网络超时

    public static final int ERROR_CODE_NET_NOT_CONNECTED = 3;// 网络未连接

    public static final int ERROR_CODE_CONNECT_NOT_INIT = 4;// 网络未初始化好

    public static final int ERROR_CODE_NO_RESPONSE = 5;// 无反馈错误

    private int code;// 错误号
    private String msg;// 错误内容

    public RequestError(int code, String msg){
        this.code = code;
        this.msg = msg;
    }

    /**
     * Leaves msg null, so toString prints msg='null'.
     */
    public RequestError(int code){
        this.code = code;
    }

    @Override
    public String toString() {
        return "RequestError{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }

}
