package com.cyroza.im.manager.base;

/**
 * 请求/发送结果回调：Complete 成功（code 一般为服务端结果码），Error 失败。
 * 可能在任意线程回调。
 */
public interface IMCallBack<T> {

    void Complete(int code, T result);

    void Error(int code, Object error);
}
