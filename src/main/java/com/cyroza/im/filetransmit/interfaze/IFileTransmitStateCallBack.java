/*
 * Reports transfer progress and outcome for a message of kind T, with the state argument taken
 * from the constants below.
 */
package com.cyroza.im.filetransmit.interfaze;

import com.cyroza.im.model.BaseMsg;

/**
 * 对外提供回调接口，告诉UI层业务层文件传送进度
 *
 *
 */
public interface IFileTransmitStateCallBack<T extends BaseMsg> {
    public static final int STATE_IN_PROGRESS = 1;      //进度
    public static final int STATE_SUCCESS = 2;          //成功
    public static final int STATE_TRANSFER_ERROR = 3;   //传输错误
    public static final int STATE_PARAM_ERROR = 4;      //参数错误
    public static final int STATE_RENAME_FILE = 5;      //重命名文件
    public static final int STATE_PAUSE = 11;           //暂停
    public static final int STATE_CANCEL = 12;          //取消

    /**
     * The percentage comes with the state code and the message being handled.
     */
    void progress(int state, int transferredProgressPercent, T handledMessage);
}
