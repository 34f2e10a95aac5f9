/*
 * Wraps the IM SDK singleton behind one app-level singleton, and most public methods forward their
 * arguments straight to IMManager.getManager(). init hands the SDK a context and registers the
 * app-wide listener through IMGlobalListenerManager. The login path runs login(true), then
 * loginByIMWorkManager, getImLoginBean and doLoginByIMManager: it reads the stored ticket from
 * PreferenceUtil into an IMLoginBean and gives it to the SDK through doParamIM. Only if the SDK
 * accepts it does the code connect and mark in-flight messages as failed. Message loaders check
 * that the conversation exists locally before asking the SDK, and the top and shield settings
 * create an empty conversation first when none is stored.
 */
package com.cyroza.module.im;

import android.content.Context;
import android.text.TextUtils;

import com.cyroza.baseapp.daobean.UserInfo;
import com.cyroza.im.filetransmit.interfaze.IFileTransmitStateCallBack;
import com.cyroza.im.manager.IMManager;
import com.cyroza.im.manager.base.ILoadMessageCallBack;
import com.cyroza.im.manager.base.IMCallBack;
import com.cyroza.im.manager.base.IMMessageListener;
import com.cyroza.im.manager.base.IProgressCallBack;
import com.cyroza.im.model.XConversation;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.utils.ResponseHandler;
import com.cyroza.module.im.bean.IMLoginBean;
import com.orhanobut.logger.Logger;
import com.bradania.library.develop.utils.file.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class IMWorkManager {
    /**
     * Eager singleton built when the class loads; together with the private constructor it keeps
     * every caller on this one instance and its shared mContext and isInitSdk.
     */
    private static final IMWorkManager ourInstance = new IMWorkManager();
    private Context mContext;
    /**
     * Set to true by init and back to false by logout.
     */
    private boolean isInitSdk = false;

    public static IMWorkManager getInstance() {
        return ourInstance;
    }

    private IMWorkManager() {
    }

    /**
     * Sets the flag and context, then initializes the SDK with flags true and false and registers
     * the global listener, in that order.
     */
    public void init(Context context) {
        isInitSdk = true;
        this.mContext = context;
        IMManager.getManager().init(context, true, false);
        IMGlobalListenerManager.getInstance().addGlobalListener(context);
        Logger.e("IM_SDK_初始化");
    }

    /**
     * Only resets the init flag; it does not disconnect the SDK or clear any stored ticket or
     * messages.
     */
    public void logout() {

        isInitSdk = false;
    }

    /**
     * Unlike the login path, this reconnect hook does not call doParamIM or connect; it only moves
     * sending messages to the failed state.
     */
    public void reConnetNotLogin() {//将发送中的消息全部标记为发送失败
        markAllSendingMessage2Failure();
    }

    /**
     * Callback shape for reporting, per receipt message, which user ids have read it and which
     * have not.
     */
    public interface ReceiptMessageReadersListener {
        void listenReceiptMessageReaders(List<Long> readerIds,
                                         List<Long> unReadIds);
    }

    /**
     * Reached from login(true); it builds the ticket from stored preferences and hands it on for
     * the parameter check and connect.
     */
    private void loginByIMWorkManager() {


        IMLoginBean loginTicket = getImLoginBean();
        doLoginByIMManager(loginTicket);
    }


    /**
     * Fields whose stored strings are empty keep their default of 0; for example, an empty
     * validity leaves tokenValidity at 0. A non-numeric id or validity such as "12a" makes
     * Long.parseLong throw NumberFormatException. The stored UserInfo must be non-null, because
     * getImId is called on it at once.
     */
    private IMLoginBean getImLoginBean() {
        UserInfo userInfo =
                PreferenceUtil.getInstance().getLoginImTicketInfo();
        Logger.e("im_userInfo:" + userInfo.getImId());
        IMLoginBean imLoginBean = new IMLoginBean();
        if (!TextUtils.isEmpty(userInfo.getImId())) {
            imLoginBean.userId = Long.parseLong(userInfo.getImId());
        }
        imLoginBean.token = userInfo.getToken();
        if (!TextUtils.isEmpty(userInfo.getValidity())) {
            imLoginBean.tokenValidity = Long.parseLong(userInfo.getValidity());
        }
        return imLoginBean;
    }

    private void doLoginByIMManager(IMLoginBean imLoginTicketBean) {
        {

            // The SDK must accept the ticket before anything else happens; when doParamIM returns
            // false, there is no connect and no message state change.
            if (doParamIM(imLoginTicketBean)) {
                // connect() skips the SDK call when it is already connected, so calling it again
                // on a live session is harmless.
                IMWorkManager.getInstance().connect();
                //将发送中的消息全部标记为发送失败
                IMWorkManager.getInstance().markAllSendingMessage2Failure();
            }
        }
    }

    /**
     * 验证在线 IM 是否有效
     *
     * @return true 在线 IM 有效，false 在线 IM 无效
     */
    private boolean validateIMLoginToken(IMLoginBean imLoginBean) {
        // The token counts as valid while its validity is at or after the SDK's server time, so
        // equality passes. For example, validity 1000 and server time 1000 give true, and validity
        // 999 gives false. A bean built from an empty validity string has 0 and so fails against
        // any positive server time.
        if (imLoginBean == null) {
            return false;
        }
        long imServerCurTime = IMManager.getManager().getIMServerCurTime();
        if (imLoginBean.tokenValidity >= imServerCurTime) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Joins the ticket's user id, token and validity with the app id and address from
     * IMEnvironment. The bean must not be null, since its fields are read directly.
     */
    public boolean doParamIM(IMLoginBean imLoginTicketBean) {

        return IMManager.getManager().doParam(imLoginTicketBean.userId, IMEnvironment.getInstance().getImAppID(),
                IMEnvironment.getInstance().getImADDRESS(),
                imLoginTicketBean.token, imLoginTicketBean.tokenValidity);
    }

    /**
     * Ownership is decided by comparing the message against the uid of the SDK's current IM
     * session.
     */
    public boolean isSelf(XMessage msg) {
        return msg.isSelf(IMManager.getManager().getIMUid());
    }

    public void markAllSendingMessage2Failure() {
        IMManager.getManager().updateAllSendingMessageToFail();
    }

    public int getDownLoadFileState(String localPath) {
        return IMManager.getManager().getDownLoadFileState(localPath);
    }

    /**
     * Paired with getGroupDraftMsg, which reads the draft back through the SDK's getDraftMsg under
     * the same groupId.
     */
    public void saveGroupDraftMsg(String groupId, String draftMsg) {
        IMManager.getManager().setGroupDraftMsg(groupId, draftMsg);

    }

    public void setIMMessageListener(IMMessageListener iMMessageListener) {
        IMManager.getManager().setIMMessageListener(iMMessageListener);

    }

    public void removeIMMessageListener(IMMessageListener iMMessageListener) {
        IMManager.getManager().removeIMMessageListener(iMMessageListener);
    }


    public void createGroup() {
    }

    // send forward msgs

    public void sendForwardMessage(XMessage msg) {
        // The message's own sender id is passed as the second argument, so the forward keeps the
        // original sender.
        IMManager.getManager().sendForwardMessage(msg, msg.getSenderId());


    }

    public void deleteSingleMessage(XMessage msg) {
        IMManager.getManager().deleteMessage(msg);

    }

    public void setSendMsgCallBack(IMCallBack iimCallBack) {
        IMManager.getManager().setSendMsgCallBack(iimCallBack);

    }

    public void removeSendMsgCallBack(IMCallBack iimCallBack) {
        IMManager.getManager().removeSendMsgCallBack(iimCallBack);

    }


    /**
     * 文件的上传
     */
    public void setUpLoadFileProgressListener(IFileTransmitStateCallBack iFileTransmitStateCallBack) {
        IMManager.getManager().setUpLoadFileProgressListener(iFileTransmitStateCallBack);
    }

    public void setDownLoadFileProgressListener(IFileTransmitStateCallBack iFileTransmitStateCallBack) {
        IMManager.getManager().setDownLoadFileProgressListener(iFileTransmitStateCallBack);

    }

    public void removeUpLoadFileProgressListener(IFileTransmitStateCallBack iFileTransmitStateCallBack) {
        IMManager.getManager().removeUpLoadFileProgressListener(iFileTransmitStateCallBack);
    }

    public void removeDownLoadProgressListener(IFileTransmitStateCallBack iFileTransmitStateCallBack) {
        IMManager.getManager().removeDownLoadProgressListener(iFileTransmitStateCallBack);

    }


    /**
     * Any exception from the batch upload is caught and only printed, so the caller gets no return
     * value or callback that reports the failure.
     */
    public void beginToUploadMoreFiles(List<XMessage> xMessageList) {
        try {
            IMManager.getManager().beginToUploadMoreFiles(xMessageList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void pauseUploadFile(XMessage xMessage) {
        IMManager.getManager().pauseUploadFile(xMessage);
    }

    public void reStartUploadFile(XMessage xMessage) {
        IMManager.getManager().reStartUploadFile(xMessage);
    }


    public void beginToDownLoadFile(XMessage xMessage) {
        IMManager.getManager().beginToDownLoadFile(xMessage);
    }

    public void pauseDownloadFile(XMessage xMessage) {
        IMManager.getManager().pauseDownLoadFile(xMessage);
    }

    public String getDownFilePath(XMessage xMessage) {
        return IMManager.getManager().getDownFilePath(xMessage);
    }

// single operation

    /**
     * get draft message------单个会话的草稿----通用
     */
    public String getGroupDraftMsg(String groupId) {
        return IMManager.getManager().getDraftMsg(groupId);
    }

    /**
     * 将会话的未读变成0
     */
    public void markAllRecvMessageAsRead(String groupId) {
        //将会话列表里面的未读数清0
        IMManager.getManager().changeConvListMucTipCntFlag(groupId, true);
        //将消息的未读全部标记为已读
        IMManager.getManager().markAllRecvMessageAsRead(groupId);
    }


    /**
     * 发送消息
     */
    public void sendMessage(XMessage msg) {
        IMManager.getManager().sendMessage(msg);
    }

    public String getSingleGroupId(long fId) {
        return IMManager.getManager().getSingleGroupId(fId);
    }


    /**
     * 加载消息---没有考虑是群组还是一对一-----都调用
     */
    public void loadChatMessageFromSDKBySize(String groupId, int msgCount, ILoadMessageCallBack iLoadMessageCallBack) {
        // A null or empty id returns before the SDK is called, so the callback is never invoked;
        // callers waiting on it get nothing.
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        // 判断本地会话列表是否存在该会话
        if (IMManager.getManager().getGroupById(groupId) == null) {
            return;
        }
        // -1 is passed where loadMoreChatMessageFromSDKBySize passes an anchor message's send
        // time, because the first page has no anchor.
        IMManager.getManager().getListMessageBySize(groupId, -1, msgCount, iLoadMessageCallBack);
    }

    public void loadMoreChatMessageFromSDKBySize(XMessage msg, int msgCount, ILoadMessageCallBack iLoadMessageCallBack) {
        // The given message supplies both the conversation and the send-time anchor for fetching
        // the next msgCount messages.
        IMManager.getManager().getListMessageBySize(msg.getGroupId(), msg.getSendTime(), msgCount, iLoadMessageCallBack);
    }

    public void loadNewChatMessageFromSDK(String uidKey, ILoadMessageCallBack iLoadMessageCallBack) {
        // Same guard as loadChatMessageFromSDKBySize: the SDK needs the stored conversation.
        if (IMManager.getManager().getGroupById(uidKey) == null) {
            return;
        }
        IMManager.getManager().getListNewMessage(uidKey, iLoadMessageCallBack);
    }


    /**
     * 按时间范围获取聊天记录
     */
    public void loadMoreChatMessageFromSDKByTime(String groupId, long startTime, long endTime, ILoadMessageCallBack iLoadMessageCallBack) {
        IMManager.getManager().getListMessageByTime(groupId, startTime, endTime, iLoadMessageCallBack);
    }

    /**
     * A null or empty id yields a fresh empty list instead of an SDK call, so callers can iterate
     * the result without a null check in that case.
     */
    public List<XMessage> getListMessageByType(String groupId, List<Integer> includType, List<Integer> excludeType) {
        List<XMessage> xMessages = new ArrayList<>();
        if (TextUtils.isEmpty(groupId)) {
            return xMessages;
        }
        return IMManager.getManager().getListMessageByType(groupId, includType, excludeType);
    }

    public List<XMessage> getAllImageXMessage(String groupId) {
        return IMManager.getManager().getAllImageMsgByGroupId(groupId);

    }

    /**
     * 清除之前滞留的消息数据
     */
    public void clearStashChatMessageData() {
        IMManager.getManager().clearMessageData();
    }


    /**
     * 删除会话所有消息
     *
     * @param uid
     */
    public void deleteConversationAllMessageById(String uid) {
        // Sends the last-message sequence ack for the conversation first, and then clears its
        // stored messages with the flag true.
        IMManager.getManager().sendLastMessageSeq(uid);
        IMManager.getManager().clearGroupMessageById(uid,true);
    }

    public XConversation getXConversationByGroupId(String groupdId) {
        return IMManager.getManager().getGroupById(groupdId);
    }

    public XMessage getLastXMessageByGroupId(String groupdId) {
        return IMManager.getManager().getLastMessage(groupdId);
    }

    /**
     * 进入会话，发送消息ack给服务器
     *
     * @param groupId
     */
    public void sendLastMessageSeq(String groupId) {
        IMManager.getManager().sendLastMessageSeq(groupId);
    }

    /**
     * 会话置顶-------------网络接口
     *
     * @param groupId
     * @param isTop    true 置顶 ，false 取消置顶
     * @param handler
     */
    public void setTopConversation(String groupId, boolean isTop, int systemId, ResponseHandler handler) {

        // setTop is only given a conversation that exists locally; a missing one is first created
        // empty with the given systemId.
        if (IMManager.getManager().getGroupById(groupId) == null) {
            IMManager.getManager().createEmptyGroup(groupId, systemId);
        }
        IMManager.getManager().setTop(groupId, isTop, handler);
    }

    /**
     * 是否是置顶的会话
     *
     * @return
     */
    public boolean isTopConversation(String groupdId) {
        XConversation xConversation = getXConversationByGroupId(groupdId);
        if (xConversation != null) {
            // A positive sort order means the conversation is pinned. Zero or a negative order
            // gives false, and so does a conversation missing locally.
            return xConversation.getSortOrder() > 0;
        }
        return false;
    }

    /**
     * 设置消息屏蔽--------------网络接口
     *
     * @param groupId
     */
    public void setShieldGroup(String groupId, int isAlert, int systemId, ResponseHandler handler) {

        //本地不存在该会话时先创建空会话
        if (IMManager.getManager().getGroupById(groupId) == null) {
            IMManager.getManager().createEmptyGroup(groupId, systemId);
        }
        IMManager.getManager().shieldGroup(groupId, isAlert, systemId, handler);
    }

    /**
     * 获取是否屏蔽
     *
     * @param groupId
     * @param systemId
     * @param handler
     */
    public void isShieldGroupByNet(String groupId, int systemId, ResponseHandler handler) {
        IMManager.getManager().getIsShield(groupId, systemId, handler);
    }


    /**
     * 设置会话是否已读
     *
     * @param uidkey
     * @param isRead
     */
    public void setConversationListReadState(String uidkey, boolean isRead, IMCallBack imCallBack) {
        // The SDK takes the read flag before the id, which is the reverse of this method's
        // parameter order.
        IMManager.getManager().setConversationListReadState(isRead, uidkey, imCallBack);
    }

    /**
     * 获取会话未读数
     */
    public long getUnReadMsgCount(String groupId) {
        return IMManager.getManager().getUnReadMsgCount(groupId);
    }

    /**
     * 删除本地会话
     *
     * @param uidKey
     */
    public void deleteConversationByGroupId(String uidKey) {
        IMManager.getManager().delListGroupById(uidKey);
    }

    /**
     * 消息免打扰
     *
     * @param uidKey
     */
    public void setGroupAltState(String uidKey) {
        IMManager.getManager().setGroupAltState(uidKey);
    }

    /**
     * 获取sdk所有会话未读数
     */
    public int getAllSDKMessageWithoutReadCount() {
        return IMManager.getManager().getAllUnReadMsgCount();
    }


    /**
     * 获取本地会话列表
     *
     * @return
     */
    public List<XConversation> getConversationList() {
        return IMManager.getManager().getListGroupFromLocal();
    }

    public void saveNoticeMessage(XMessage xMessage) {
        IMManager.getManager().saveMessage(xMessage);
    }

    public long getImId() {
        return IMManager.getManager().getIMUid();
    }

    public long getIMServerTime() {
        return IMManager.getManager().getIMServerCurTime();
    }

    /**
     * login(false) does nothing; only true starts the ticket-based login path.
     */
    public void login(boolean isLogin) {
        if (isLogin) {
            loginByIMWorkManager();
        }
    }

    public void updateGroupState(String groupId, int state, int systemId) {

        IMManager.getManager().conversationGroupQuit(groupId, state, systemId);

    }

    public void sendNoticeMessageAck(final String groupId, final String messageId) {
        // -1 is passed as the third argument, and both callback branches only log the ids without
        // retrying or reporting to the caller.
        IMManager.getManager().sendNoticeMessageAck(groupId, messageId, -1, new IMCallBack() {
            @Override
            public void Complete(int resultCode, Object data) {
                Logger.e("XJsonNotice上报成功 自定义通知NoticeMsg:" + "Ack=" + messageId + "  groupId =  " + groupId);
            }

            @Override
            public void Error(int resultCode, Object data) {
                Logger.e("XJsonNotice上报失败 messageId =" + messageId + "  groupId =  " + groupId);

            }
        });

    }

    public String getServerImagePath(XMessage xMessage, int type) {

        return IMManager.getManager().getServerImagePath(xMessage,type);
    }

    public String getLocalImagePath(XMessage xMessage, int type) {
        return IMManager.getManager().getLocalImagePath(xMessage,type);
    }
    public void downLoadPicture(XMessage xMessage,IProgressCallBack iProgressCallBack){
        IMManager.getManager().downLoadPicture(xMessage, iProgressCallBack);
    }
    /**
     * 获取录音文件的播放路径
     */
    public String getPlayVoicePath(XMessage xMessage) {
        //优先使用客户端提供的路径
        String localPathFromClient = getLocalVoicePathFromClient(xMessage);
        // getLocalVoicePathFromClient returns an empty string as written, so this falls through to
        // the SDK's local voice path.
        if (!TextUtils.isEmpty(localPathFromClient)) {
            return localPathFromClient;
        } else {
            return getLocalVoicePath(xMessage);
        }
    }

    public void downLoadVoiceMessage(XMessage xMessage, IProgressCallBack iProgressCallBack) {
        IMManager.getManager().downLoadVoiceMessage(xMessage, iProgressCallBack);
    }

    //根据封装获取文件地址
    public String getLocalVoicePath(XMessage voiceMsg) {
        return IMManager.getManager().getLocalVoicePath(voiceMsg);
    }

    /**
     * Returns an empty string, which makes getPlayVoicePath use the SDK path instead.
     */
    public String getLocalVoicePathFromClient(XMessage voiceMsg) {
        return "";
    }

    /**
     * 获取指定类型的未读消息
     */
    private List<XMessage> getUnreadMessages(String groupId, int MUST_READ_MESSAGE) {

        // Selection is by type only, with one included type (the argument) and one excluded type
        // (-4); read state is not checked here.
        List<Integer> exclude = new ArrayList<>();
        exclude.add(-4);
        List<Integer> xMessageTypes = new ArrayList<>();
        xMessageTypes.add(MUST_READ_MESSAGE);
        // Goes through getListMessageByType, so an empty group id gives an empty list and no SDK
        // query.
        List<XMessage> xMessage = IMWorkManager.getInstance().
                getListMessageByType(groupId, xMessageTypes, exclude);
        return xMessage;

    }


    /**
     * 上报消息为已读
     */
    public void reportReceiptMessageRead(XMessage xMessage, IMCallBack imCallBack) {
        IMManager.getManager().sendReadReportMsg(xMessage, imCallBack);
    }

    public void changeConvListMucTipCntFlag(String groupId, boolean isRead) {
        IMManager.getManager().changeConvListMucTipCntFlag(groupId, isRead);
    }

    /**
     * Marks each listed message id in the group as read (true) in the SDK's stored message state.
     */
    public void updateReceiptMessage2DB(String groupId, List<String> messageIds) {
        IMManager.getManager().updateMessageReadState(groupId, messageIds, true);
    }

    public void setMessageAttachIsRead(String messageId, boolean isRead) {
        IMManager.getManager().setMessageAttachIsRead(messageId, isRead);
    }

    public void connect() {

        // Checks the connection first so that a live session is not asked to connect again.
        if (!IMManager.getManager().isConnected()) {
            IMManager.getManager().connect();
        }

    }

    public boolean isConnected() {
        return IMManager.getManager().isConnected();
    }

    public void getReceiptMessageFromMeUnreadCount(String totalCount, List<String> messageMap, IMCallBack imCallBack) {

        // The total count string and the id list are passed through unchanged; the result arrives
        // through imCallBack.
        IMManager.getManager().sendListMsgUnReadNum(totalCount, messageMap, imCallBack);


    }

    public void getListMsgReaderPerson(String messageId, String groupId, ResponseHandler responseHandler) {
        IMManager.getManager().getListMsgReaderPerson(messageId, groupId, responseHandler);
    }

    /**
     * 撤回消息
     */
    public void revokeMessage(XMessage xMessage, String revokeText, IMCallBack imCallBack) {
        IMManager.getManager().revokeMessage(xMessage, revokeText, imCallBack);

    }

}
