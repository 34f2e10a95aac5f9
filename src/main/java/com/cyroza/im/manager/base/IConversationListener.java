package com.cyroza.im.manager.base;

/**
 * 会话（频道）列表变化监听，可能在任意线程回调。
 */
public interface IConversationListener {

    void onCoversationUpdate();
}
