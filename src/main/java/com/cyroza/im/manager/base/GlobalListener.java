package com.cyroza.im.manager.base;

import com.cyroza.im.model.XConversation;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.model.XReadMsg;
import com.cyroza.im.model.XResult;

import java.util.List;

/**
 * 全局监听：登录、连接状态、被踢、token 异常、新消息和通知。可能在任意线程回调。
 */
public interface GlobalListener {

    /** 登录 IM 成功 */
    void onImLogin();

    /** 被踢下线 */
    void onKickUser();

    /** token 过期 */
    void onTokenTimeOut();

    /** token 错误 */
    void onTokenError();

    /** 参数错误（如发送者或会话为空） */
    void onImParamError(int errorcode);

    /** 透传消息 */
    void onCMDMessageComming(XMessage message);

    /** 对方已读我的消息 */
    void onMessageReaded(XReadMsg msg);

    /** 连接状态改变，state 为 ConnectState 的 ordinal */
    void onImConnectChanged(XResult result);

    /** 离线提醒：同步后有离线消息的会话 */
    void onOffLineMessageAlert(List<XConversation> info);

    /** 拉取到的离线消息 */
    void onOffLineMsgs(List<XMessage> msgs);

    /** 新消息 */
    void onNewMessageComming(XMessage message);

    /** 通知消息 */
    void onNoticeComming(XMessage message);
}
