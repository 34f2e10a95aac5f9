package com.cyroza.ecp.other.net;

/**
 * Single callback for every request outcome; state is one of the STATE_ constants below.
 */
public interface OnRequestCallBack {

    public static final int STATE_SUCCESS = 0; // 成功
    public static final int STATE_ERROR = 1;   // 失败
    public static final int STATE_CANCELED = 2; // 取消
    public static final int STATE_FINISHED = 3; // 完成

    /**
     * @param result 返回的数据
     * @param state 状态
     * @param errorMsg 异常信息
     */
     void callBack(String result,int state,String errorMsg) ;

}
