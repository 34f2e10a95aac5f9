package com.cyroza.im.manager.base;

/**
 * 网络恢复并同步完会话列表后通知聊天界面刷新，可能在任意线程回调。
 */
public interface INetChangeListener {

    void NetChangeUpdate();
}
