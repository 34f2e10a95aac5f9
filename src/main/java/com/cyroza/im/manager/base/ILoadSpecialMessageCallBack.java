package com.cyroza.im.manager.base;

import com.cyroza.im.model.channebean.ChannelMessage;

import java.util.List;

/**
 * 频道特殊消息加载回调
 */
public interface ILoadSpecialMessageCallBack {

    void onSuccess(List<ChannelMessage> messages, boolean hasMore);

    void onFail(int errorCode, String errorInfo);
}
