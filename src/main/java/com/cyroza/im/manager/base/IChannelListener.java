package com.cyroza.im.manager.base;

import com.cyroza.im.model.channebean.ChannelInfo;

import java.util.List;

/**
 * 频道列表拉取结果
 */
public interface IChannelListener {

    void onCoversationUpdate(List<ChannelInfo> channelInfos);
}
