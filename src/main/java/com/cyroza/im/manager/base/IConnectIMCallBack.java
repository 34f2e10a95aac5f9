package com.cyroza.im.manager.base;

/**
 * 登录 IM 成功后要执行的操作
 */
public interface IConnectIMCallBack {

    void doLoginIM();
}
