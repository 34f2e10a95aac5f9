/*
 * Contract for timing out message tasks: add, cancel one, or cancel all, with or without notifying
 * state.
 */
package com.cyroza.im.filetransmit.timeout.interfaze;

import com.cyroza.im.model.BaseMsg;

/**
 * 超时接口定义
 * @param <T>
 */
public interface ITimeoutManager<T extends BaseMsg> {

    void addTask(T data);

    boolean cancelTask(T data);

    void cancelAllFileMsgTaskNotifyState();

    void cancelAllFileMsgTaskNotNotifyState();


}
