package com.cyroza.im.manager.base;

import com.cyroza.im.model.channebean.ChannelMessage;

import java.util.List;

/**
 * 频道消息加载回调
 */
public interface ILoadChannelCallBack {

    void onSuccess(List<ChannelMessage> messages, boolean needClearChat);

    void onFail(int errorCode, String errorInfo);
}
