package com.cyroza.im.manager.base;

import com.cyroza.im.model.channebean.ChannelMsgNotify;

/**
 * 频道通知监听（删除、编辑、已读同步、点赞等，见 ChannelMsgNotify.noticeType）
 */
public interface IChannelNoticeListener {

    void onChannelNotice(ChannelMsgNotify notify);
}
