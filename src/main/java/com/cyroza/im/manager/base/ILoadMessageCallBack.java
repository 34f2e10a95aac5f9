package com.cyroza.im.manager.base;

import com.cyroza.im.model.XMessage;

import java.util.List;

/**
 * 聊天记录加载回调，可能回调多次（先本地，再补齐服务器消息），可能在任意线程。
 */
public interface ILoadMessageCallBack {

    void onSuccess(List<XMessage> messages, boolean hasMore);

    void onFail(int errorCode, String errorInfo);
}
