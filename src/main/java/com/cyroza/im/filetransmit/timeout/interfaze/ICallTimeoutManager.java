/*
 * Declares a type that exposes the ITimeoutManager for its message type.
 */
package com.cyroza.im.filetransmit.timeout.interfaze;

import com.cyroza.im.model.BaseMsg;

/**
 * 持有一个ITimeoutManager 的接口
 * @param <T>
 */
public interface ICallTimeoutManager<T extends BaseMsg> {

    ITimeoutManager<T> getTimeoutManager();



}
