package com.cyroza.im.manager.base;

import com.cyroza.im.model.XMessage;

/**
 * 通知消息监听，设置后代替 GlobalListener.onNoticeComming
 */
public interface NoticeListener {

    void onNoticeComming(XMessage message);
}
