/*
 * Exposes the messaging library to the app through one lazily created IMManager whose public
 * methods mostly forward straight to other singletons. Connection and token calls go to Sender;
 * chat sending and paged queries go to CommonSender; local data, paths and server requests go to
 * ImBusiness; listeners go to Muc or ChannelMuc; channel work goes to ChannelSender,
 * ChannelBusiness and ChannelSenderUtil; file transfers go to FileTransmitManagerInstance. init
 * has to run first in the app process: it sets up Sender and the transfer manager, then wires the
 * connectivity receiver and the network-state listener. Apart from the singleton, the only state
 * held here is one connectivity receiver. Real logic is limited to building file-upload batches,
 * channel upload preparation, the channel sequence-gap check, the download path join and a few
 * null or empty guards.
 */
package com.cyroza.im.manager;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.cyroza.im.constants.ProgressState;
import com.cyroza.im.db.dao.ChannelMessageDao;
import com.cyroza.im.db.dao.XConversationDao;
import com.cyroza.im.db.dao.XMessageDao;
import com.cyroza.im.filetransmit.FileTransmitManagerInstance;
import com.cyroza.im.filetransmit.interfaze.IFileTransmitStateCallBack;
import com.cyroza.im.filetransmit.netandtransmiteventhandler.NetAndTransmitStateManagerInstance;
import com.cyroza.im.filetransmit.utils.FileTransmitUtils;
import com.cyroza.im.manager.base.ChannelMuc;
import com.cyroza.im.manager.base.GlobalListener;
import com.cyroza.im.manager.base.IChannelListener;
import com.cyroza.im.manager.base.IChannelNoticeListener;
import com.cyroza.im.manager.base.IConversationListener;
import com.cyroza.im.manager.base.ILoadChannelCallBack;
import com.cyroza.im.manager.base.ILoadMessageCallBack;
import com.cyroza.im.manager.base.ILoadSpecialMessageCallBack;
import com.cyroza.im.manager.base.IMCallBack;
import com.cyroza.im.manager.base.IMMessageListener;
import com.cyroza.im.manager.base.INetChangeListener;
import com.cyroza.im.manager.base.IProgressCallBack;
import com.cyroza.im.manager.base.Muc;
import com.cyroza.im.manager.base.NoticeListener;
import com.cyroza.im.model.XConversation;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.model.channebean.ChannelInfo;
import com.cyroza.im.model.channebean.ChannelMessage;
import com.cyroza.im.model.channebean.ChannelSpecialMsg;
import com.cyroza.im.net.netstate.ConnectivityChangeReceiver;
import com.cyroza.im.net.netstate.IMConnectivityStateManager;
import com.cyroza.im.net.netstate.INetStateChangeListener;
import com.cyroza.im.utils.ChannelSenderUtil;
import com.cyroza.im.utils.DataBeanUtils;
import com.cyroza.im.utils.GetBigFileMD5;
import com.cyroza.im.utils.Logger;
import com.cyroza.im.utils.ResponseHandler;
import com.cyroza.im.utils.SenderUtil;
import com.cyroza.im.utils.Utils;
import com.cyroza.im.utilsim.IMMediaUtils;
import com.cyroza.im.utilsim.ImFilePathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 相关类库说明：
 * <p>
 * 1.发送消息类（供外部使用且只有一个相关类）
 * -->共用消息Service 是 {@link CommonSender}
 * -->频道Service是 {@link ChannelSender}
 * <p>
 * 2.所有的回调监听类都在manager.base 之下，如 {@link IProgressCallBack} ,{@link ChannelMuc}
 */
public class IMManager {

    /**
     * Created once together with the singleton. Every call to registerConnectivityReceiver
     * registers this same receiver object, so broadcasts for every context it was registered on
     * arrive at one instance.
     */
    private ConnectivityChangeReceiver connectivityChangeReceiver = new ConnectivityChangeReceiver();

    /**
     * Set on the first getManager call and never cleared anywhere in this class, so the one
     * instance lasts for the rest of the process.
     */
    private static IMManager manager;

    /**
     * Private, so getManager is the only way code outside this class can obtain an IMManager.
     */
    private IMManager() {
    }

    public static IMManager getManager() {
        // The first check skips the class lock once the instance exists. The second check, made
        // inside the lock, stops two threads that both saw null from each creating their own
        // instance.
        if (manager == null) {
            synchronized (IMManager.class) {
                if (manager == null) {
                    manager = new IMManager();
                }
            }
        }
        return manager;
    }

    /**
     * 初始化长连接
     *
     * @param context       上下文
     * @param isAnonymous   是否为匿名登陆 true为匿名登陆，false为登陆
     * @param isDataConnect 是否连接数据服务 true为数据服务，false为长连接服务
     */
    public void init(Context context, boolean isAnonymous, boolean isDataConnect) {
        // Logged before the process check, so the line appears even when the call does nothing
        // else.
        Logger.d("Immanager init");
        // Outside the app's own process, as judged by Utils.isAppProcess, none of the four setup
        // steps below run.
        if (Utils.isAppProcess(context)) {
            // Sender is initialised first with the login mode and the service choice. doParam,
            // connect, isConnected and getAppContext all reach the same Sender singleton later.
            Sender.getSender().init(context, isAnonymous, isDataConnect);
            FileTransmitManagerInstance.INSTANCE.init();
            // Uses the caller's context exactly as given, through the public method below, which
            // listens only for connectivity broadcasts.
            registerConnectivityReceiver(context);
            // Subscribes the transfer state manager to IMConnectivityStateManager, which is the
            // same route registerNetStateChangeListener offers to business code.
            registerNetStateChangeListener(NetAndTransmitStateManagerInstance.INSTANCE);
        }
    }

    /**
     * 初始化网络监听类
     *
     * @param appContext 注册者的上下文
     */
    public void registerConnectivityReceiver(Context appContext) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registers the shared receiver field on the supplied context. Nothing in this class
        // unregisters it.
        appContext.registerReceiver(connectivityChangeReceiver, intentFilter);
    }

    /**
     * 传入参数并连接socket
     *
     * @param imUid         用户id
     * @param appId         应用id
     * @param urlPrefix     IM接口地址前缀
     * @param bsToken       鉴权Token
     * @param tokenValidity 失效时间
     * @return boolean 是否成功
     */
    public boolean doParam(long imUid, final int appId, final String urlPrefix, final String bsToken, long tokenValidity) {
        // The five values are handed to Sender in the same order, and the boolean returned is
        // Sender's own result.
        return Sender.getSender().doParam(imUid, appId, urlPrefix, bsToken, tokenValidity);
    }

    /**
     * 判断Token是否已过期
     *
     * @return true:有效  false:无效
     */
    public boolean isTokenEffect() {
        // Answered by Sender, which is also where doParam sends tokenValidity.
        return Sender.getSender().isTokenEffect();
    }

    public void setGlobalListener(final GlobalListener globalListener) {
        // Muc stores the global listener; this class keeps no reference to it.
        Muc.getInstance().setGlobalListener(globalListener);
    }

    public void removeGlobleListener() {
        // Takes no argument, unlike removeIMMessageListener, so the caller cannot pick which
        // listener Muc drops.
        Muc.getInstance().removeGlobleListener();
    }

    /**
     * 忽略该方法 用于测试全局监听消息是否正常
     *
     * @param message
     */
    public void makeGlobalNoticeListener(XMessage message) {
        // Lets a caller send a message it built itself through Muc's global-notice path. The doc
        // marks this as a test hook to be ignored in normal use.
        Muc.getInstance().makeGlobalNoticeListener(message);
    }

    public void setNoticeListener(final NoticeListener globalListener) {
        // Although the parameter is named globalListener, it is a NoticeListener, and it goes to a
        // different Muc setter from setGlobalListener.
        Muc.getInstance().setNoticeListener(globalListener);
    }

    public void removeNoticeListener() {
        Muc.getInstance().removeNoticeListener();
    }

    public Context getAppContext() {
        // The context is read from Sender rather than from a field here. init is the only method
        // in this class that passes a context to Sender.
        return Sender.getSender().getContext();
    }

    /**
     * 设置是否订阅单聊或群聊的消息
     *
     * @param imMessageListener 订阅者实例
     */
    public void setIMMessageListener(final IMMessageListener imMessageListener) {
        // Subscribers are added by instance, and the removal method also takes an instance, so
        // keep the reference registered here in order to remove it later.
        Muc.getInstance().setMsgChangeListener(imMessageListener);
    }

    /**
     * 移除订阅者
     *
     * @param imMessageListener 订阅者实例
     */
    public void removeIMMessageListener(final IMMessageListener imMessageListener) {
        Muc.getInstance().removeMsgChangeListener(imMessageListener);
    }

    /**
     * 设置其他通知回调
     *
     * @param iMCallBack 回调实例
     */
    public void setSendMsgCallBack(final IMCallBack iMCallBack) {
        // Send callbacks are held by Sender, not by Muc as the message, conversation and network
        // listeners are.
        Sender.getSender().setSendMsgCallBack(iMCallBack);
    }

    /**
     * 移除回调
     *
     * @param iMCallBack 回调实例
     */
    public void removeSendMsgCallBack(final IMCallBack iMCallBack) {
        Sender.getSender().removeSendMsgCallBack(iMCallBack);
    }

    /**
     * 设置会话列表的回调
     *
     * @param iConversationListener
     */
    public void setIMConversationListener(final IConversationListener iConversationListener) {
        // Registered in Muc. The matching removal below takes no argument.
        Muc.getInstance().setConversationListener(iConversationListener);
    }

    /**
     * 移除会话列表回调（单例无需手动移除）
     */
    public void removeIMConversationListener() {
        Muc.getInstance().removeConversationListener();
    }

    /**
     * 保存草稿
     *
     * @param groupId  目标组id
     * @param draftMsg 草稿内容
     */
    public void setGroupDraftMsg(final String groupId, final String draftMsg) {
        // Drafts are stored per groupId through ImBusiness, and getDraftMsg below takes the same
        // groupId to read the draft back.
        ImBusiness.getInstence().setGroupDraftMsg(groupId, draftMsg);
    }

    /**
     * 获取草稿
     *
     * @param groupId 目标组id
     * @return
     */
    public String getDraftMsg(final String groupId) {
        return ImBusiness.getInstence().getDraftMsg(groupId);
    }

    /**
     * 初始化被@状态
     *
     * @param groupId 目标组id
     */
    public void setGroupAltState(final String groupId) {
        ImBusiness.getInstence().setGroupAltState(groupId);
    }

    public void sendMessage(XMessage xMessage) {
        // Plain send through CommonSender. File batches go through beginToUploadMoreFiles instead,
        // and channel messages go through sendChannelMessage.
        CommonSender.getCommonSender().sendMessage(xMessage);
    }

    public void sendForwardMessage(XMessage xMessage, long seqid) {
        // seqid travels with the message to CommonSender unchanged.
        CommonSender.getCommonSender().sendForwardMessage(xMessage, seqid);
    }

    public void sendMorePicturesMessage(XMessage mainPic, List<String> pictures) {
        // The only thing this wrapper adds is the null passed as the third argument of
        // sendMorePicturesInSubThread.
        CommonSender.getCommonSender().sendMorePicturesInSubThread(mainPic, pictures, null);
    }

    /**
     * 拷贝本地视频
     *
     * @param inputPath            视频源地址
     * @param outPath              输出地址
     * @param copyVideoInThreadCallback 回调
     */
    public void copyLocalVideo(String inputPath, String outPath, IMMediaUtils.CopyVideoInThreadCallback copyVideoInThreadCallback) {
        // Completion is reported through the callback rather than through a return value.
        ImBusiness.getInstence().copyLocalVideo(inputPath, outPath, copyVideoInThreadCallback);
    }

    public void deleteMessage(XMessage xMessage) {
        ImBusiness.getInstence().deleteMessage(xMessage);
    }

    public XMessage getMessageById(String msgId) {
        // Synchronous lookup: the message comes back directly from ImBusiness.
        return ImBusiness.getInstence().getMessageById(msgId);
    }

    public List<XMessage> getMessageListByIdAndKeyWord(String groupId, String keyWord) {
        // Returns the matching list directly. The search rules for keyWord are ImBusiness's.
        return ImBusiness.getInstence().getMessageListByIdAndKeyWord(groupId, keyWord);
    }

    public Map<XConversation, Long> getCountByKeyWord(String keyWord) {
        // One map entry per conversation, holding the Long that ImBusiness reports for that
        // keyword.
        return ImBusiness.getInstence().getCountByKeyWord(keyWord);
    }

    public Map<XConversation, List<XMessage>> getMessageMapByKeyWord(String keyWord) {
        // List-valued companion to getCountByKeyWord: the same keyword, with the messages
        // themselves grouped per conversation.
        return ImBusiness.getInstence().getMessageMapByKeyWord(keyWord);
    }

    public void setMessageAttachIsRead(String mid, boolean isRead) {
        ImBusiness.getInstence().setMessageAttachIsRead(mid, isRead);
    }

    public void setMessageExtra(String msgId, String extra) {
        ImBusiness.getInstence().setMessageExtra(msgId, extra);
    }

    public void sendReadReportMsg(XMessage xMessage, IMCallBack iCallBack) {
        // The report's outcome arrives through iCallBack.
        ImBusiness.getInstence().sendReadReportMsg(xMessage, iCallBack);
    }

    /**
     * 获取群成员是否已读
     *
     * @param messageId
     * @param groipId
     */
    public void getListMsgReaderPerson(String messageId, String groipId, ResponseHandler responseHandler) {
        // The wrapper and the ImBusiness method have different names: this calls getMsgReaderList,
        // and the reader data arrives through responseHandler.
        ImBusiness.getInstence().getMsgReaderList(messageId, groipId, responseHandler);
    }

    public void revokeMessage(XMessage xMessage, String newcontent, IMCallBack iCallBack) {
        // newcontent is passed along with the message being revoked, and the result arrives in
        // iCallBack. Code that wants to hear about received revokes registers with
        // addRevokeTextMsgListener near the end of this class.
        CommonSender.getCommonSender().revokeMessage(xMessage, newcontent, iCallBack);
    }

    /**
     * 获取本地数据库组表数据
     *
     * @return 组表数据
     */
    public List<XConversation> getListGroupFromLocal() {
        // Returned synchronously; this wrapper makes no server call.
        return ImBusiness.getInstence().getListGroupFromLocal();
    }

    public List<XMessage> getSpecialRedPackageCount(String groupId, int offlinetype, int type, int msgTypeRedEnvelop) {
        // All four ints are forwarded in order. Their codes are defined by ImBusiness.
        return ImBusiness.getInstence().getSpecialRedPackageCount(groupId, offlinetype, type, msgTypeRedEnvelop);
    }

    /**
     * 删除组表数据
     *
     * @param groupId 组id
     */
    public void delListGroupById(String groupId) {
        // Goes through CommonSender, unlike getListGroupFromLocal above, which reads through
        // ImBusiness.
        CommonSender.getCommonSender().delListGroupById(groupId);
    }

    public void clearGroupMessageById(String groupId, boolean isChat) {
        // isChat is forwarded as given.
        CommonSender.getCommonSender().clearGroupMessageById(groupId, isChat);
    }

    public void setIMNetChangeListener(INetChangeListener iNetChangeListener) {
        // This network listener lives in Muc. The transfer-level INetStateChangeListener is
        // registered with IMConnectivityStateManager through registerNetStateChangeListener
        // instead.
        Muc.getInstance().setNetChangeListener(iNetChangeListener);
    }

    public void removeIMNetChangeListener() {
        Muc.getInstance().removeNetChangeListener();
    }

    /**
     * 根据时序查询消息 查询方向查一页
     * 1.默认 都是晚于当前seqid的消息
     *
     * @param onIMMessageList 查询回调
     * @param size            0:默认查询的条数
     */
    public void getListMessageBySize(String groupId, long seqid,
                                     int size, ILoadMessageCallBack onIMMessageList) {
        // Results arrive through the callback. Per the doc, a size of 0 asks for the default page
        // length.
        CommonSender.getCommonSender().getMessageListBySize(groupId, seqid, size, onIMMessageList);
    }

    public void getListMessageByTime(String groupId, long stime, long etime,
                                     ILoadMessageCallBack onIMMessageList) {
        // Time-window variant of the paged query. stime and etime are passed unchanged, and
        // results again come through the callback.
        CommonSender.getCommonSender().getMessageListByTimeZone(groupId, stime, etime,
                onIMMessageList);
    }

    public void getListMessageBySeqId(String groupId, long startSeqid, long endSeqid,
                                      ILoadMessageCallBack onIMMessageList) {
        // Sequence-range variant of the same callback-based query.
        CommonSender.getCommonSender().getMessageListBySeqId(groupId, startSeqid, endSeqid,
                onIMMessageList);
    }

    public void getListNewMessage(String groupId,
                                  ILoadMessageCallBack onIMMessageList) {
        // Only groupId is supplied; CommonSender decides which messages count as new.
        CommonSender.getCommonSender().getNewMessageList(groupId, onIMMessageList);
    }

    public List<XMessage> getListMessageByType(String groupId, List<Integer> includeTypes,
                                               List<Integer> exceptTypes) {
        // Unlike the four callback queries above, this one returns synchronously from ImBusiness,
        // filtered by the include and except type lists.
        return ImBusiness.getInstence().getMessageListByTypes(groupId, includeTypes, exceptTypes);

    }

    public List<XMessage> getToTransmitXMessageList() {
        // Static utility read with no singleton involved. The channel counterpart follows.
        return FileTransmitUtils.getToTransmitXFileMsg();
    }

    public List<ChannelMessage> getToTransmitChannelMessageList() {
        return FileTransmitUtils.getToTransmitChannelFileMsg();
    }

    public void clearMessageData() {
        // Goes through ImBusiness only. disConnectAndClear below also clears data, but through
        // Sender and together with disconnecting.
        ImBusiness.getInstence().clearMessageData();
    }

    /**
     * 以 groupId 获取会话
     *
     * @param groupId
     * @return 会话对象
     */
    public XConversation getGroupById(String groupId) {
        return ImBusiness.getInstence().getGroupById(groupId);
    }

    /**
     * 主动拉取最后的消息
     *
     * @param groupId
     */
    public void sendLastMessageSeq(String groupId) {
        // Runs through CommonSender's background variant, and nothing is returned to the caller.
        CommonSender.getCommonSender().sendLastMessageSeqOnBackGround(groupId);
    }

    public void sendSeqWhenShared(String groupId, int goMeGroupType) {
        CommonSender.getCommonSender().sendSeqWhenShared(groupId, goMeGroupType);
    }

    /**
     * 失败所有 发送中的消息
     */
    public void updateAllSendingMessageToFail() {
        // The target method has a different name: setAllSendingMessageToFail.
        ImBusiness.getInstence().setAllSendingMessageToFail();
    }

    public void updateMessageReadState(String groupId, List<String> midList, boolean isRead) {
        ImBusiness.getInstence().updateMessageReadState(groupId, midList, isRead);
    }

    public void updateMessageAttachStatus(String msgId, int state) {
        ImBusiness.getInstence().updateMessageAttachStatus(msgId, state);
    }

    public void conversationGroupQuit(String groupId, int groupType, int type) {
        CommonSender.getCommonSender().conversationGroupQuit(groupId, groupType, type);
    }

    public void sendListMsgUnReadNum(String groupId, List<String> messageIds, IMCallBack iCallBack) {
        // Null or empty id lists are refused here. No request is sent and iCallBack is never
        // invoked; only a debug line is logged.
        if (messageIds != null && messageIds.size() != 0) {
            CommonSender.getCommonSender().sendListMsgUnReadNum(groupId, messageIds, iCallBack);
        } else {
            Logger.d("sendListMsgUnReadNum 参数错误，消息id列表为空");
        }
    }

    public String getSingleGroupId(long uid) {
        // Derives the single-chat group id from the peer uid through ImBusiness.getGroupId.
        return ImBusiness.getInstence().getGroupId(uid);
    }

    /**
     * 获取登陆成功uid
     *
     * @return im uid
     */
    public long getIMUid() {
        return ImBusiness.getInstence().getIMUid();
    }

    /**
     * 是否链接状态
     *
     * @return true为连接
     */
    public boolean isConnected() {
        // The connection state is Sender's; this class does not cache it.
        return Sender.getSender().isConnected();
    }

    /**
     * 连接服务
     */
    public void connect() {
        Sender.getSender().connect();
    }

    /**
     * 断开连接，并清空im表数据
     * （切换环境时要用到该方法）
     */
    public void disConnectAndClear() {
        // Both disconnecting and clearing happen inside Sender, in whatever order Sender uses.
        Sender.getSender().disConnectAndClear();
    }

    public String getLocalImagePath(XMessage xMessage, int type) {
        return ImBusiness.getInstence().getLocalImagePath(xMessage, type);
    }

    /**
     * 获取图片服务器地址
     *
     * @param type 0缩略图 1原图
     * @return
     */
    public String getServerImagePath(XMessage xMessage, int type) {
        // Server image paths come from Sender, whereas local image paths and the video and picture
        // server paths come from ImBusiness.
        return Sender.getSender().getServerImagePath(xMessage, type);
    }

    public String getLocalVoicePath(XMessage xMessage) {
        return ImBusiness.getInstence().getLocalVoicePath(xMessage);
    }

    public String getServerVoicePath(XMessage xMessage) {
        // Unlike the server image path, the server voice path comes from ImBusiness.
        return ImBusiness.getInstence().getServerVoicePath(xMessage);
    }

    public String[] createVideoAndPicPath(String groupId) {
        // Returns an array whose length and element order are set by ImBusiness.
        return ImBusiness.getInstence().createVideoAndPicPath(groupId);
    }

    public String createVoiceFilePath(String groupId) {
        return ImBusiness.getInstence().createVoiceFilePath(groupId);
    }

    public String createLocationPicPath(String originalPath) {
        return ImBusiness.getInstence().createLocationPicPath(originalPath);
    }

    /**
     * 获取图片本地地址
     *
     * @param type 0缩略图 1原图 2下载短版
     * @return
     */
    public String getLocalVideoAndPicPath(XMessage xMessage, int type) {
        return ImBusiness.getInstence().getLocalVideoAndPicPath(xMessage, type);
    }

    /**
     * 获取图片服务器地址
     *
     * @param type 0缩略图 1原图 2下载短版
     * @return
     */
    public String getServerVideoAndPicPath(XMessage xMessage, int type) {
        return ImBusiness.getInstence().getServerVideoAndPicPath(xMessage, type);
    }

    public void downLoadVideoMessage(XMessage xMessage, IProgressCallBack iProgressCallBack) {
        // Progress and completion arrive through iProgressCallBack. These per-message media
        // downloads run through ImBusiness, while file attachments use beginToDownLoadFile and the
        // transfer manager.
        ImBusiness.getInstence().downLoadVideoMessage(xMessage, iProgressCallBack);
    }

    public void downLoadVoiceMessage(XMessage xMessage, IProgressCallBack iProgressCallBack) {
        // Same ImBusiness download route as the video method, applied to a voice message.
        ImBusiness.getInstence().downLoadVoiceMessage(xMessage, iProgressCallBack);
    }

    public void downLoadPicture(XMessage xMessage, IProgressCallBack iProgressCallBack) {
        // Same ImBusiness download route, applied to a picture message.
        ImBusiness.getInstence().downLoadPicture(xMessage, iProgressCallBack);
    }

    /**
     * 获取服务器时间
     *
     * @return 服务器当前时间
     */
    public long getIMServerCurTime() {
        return ImBusiness.getInstence().getIMServerCurTime();
    }

    /**
     * 获取im文件根目录
     * @return
     */
    public String getImFilePath() {
        return ImBusiness.getInstence().getImFilePath();
    }
    /**
     * 获取文件下载地址
     *
     * @return
     */
    public String getImFileDownPath() {
        return ImBusiness.getInstence().getImFileDownPath();
    }

    /**
     * 设置置顶
     *
     * @param groupId          组id
     * @param isTop            是否置顶 true置顶，false不置顶
     * @param responseHandler  回调
     */
    public void setTop(final String groupId, final boolean isTop, final ResponseHandler responseHandler) {
        // Server-side pinning: this calls ImBusiness.setGroupTopToServer and reports through
        // responseHandler. The wrapper itself does not touch the local table;
        // updateConversationTopFromDB does that.
        ImBusiness.getInstence().setGroupTopToServer(groupId, isTop, responseHandler);
    }

    /**
     * 本地数据库更新组置顶状态
     *
     * @param groupId 组id
     * @param isTop   置顶状态 true置顶 false不置顶
     */
    public void updateConversationTopFromDB(String groupId, boolean isTop) {
        // Local-only counterpart of setTop. Note that ImBusiness.setTop runs here, not the server
        // method.
        ImBusiness.getInstence().setTop(groupId, isTop);
    }

    /**
     * 更改消息已读
     * @param groupId
     */
    public void markAllRecvMessageAsRead(String groupId) {
        ImBusiness.getInstence().markAllRecvMessageAsRead(groupId);
    }

    public int getUnReadMsgCount(String groupId) {
        // The per-group unread count is read from Muc, not from ImBusiness.
        return Muc.getInstance().getMapConverListNum(groupId);
    }

    public List<XMessage> getAllImageMsgByGroupId(String groupId) {
        return ImBusiness.getInstence().getAllImageMsgByGroupId(groupId);
    }

    public int getAllUnReadMsgCount() {
        // Total across all groups, also read from Muc. The @-mention count below comes from
        // ImBusiness instead.
        return Muc.getInstance().getAllUnreadNums();
    }

    /**
     * 获取有@消息未查阅的数量
     * @return
     */
    public int getAllTipCntFlagCount(){
     return ImBusiness.getInstence().getAllTipCntFlagCount();
    }

    /**
     * 会话列表取消@消息提醒
     *
     * @param groupId
     * @return
     */
    public int changeConvListMucTipCntFlag(String groupId, boolean isRead) {
    // Returns ImBusiness's int result unchanged, and isRead is forwarded as given.
    return	ImBusiness.getInstence().changeConvListMucTipCntFlag(groupId, isRead);
    }

    public void sendNoticeMessageAck(final String groupId, final String noticeUid,
                                     long msgid, IMCallBack iCallBack) {
        CommonSender.getCommonSender().sendNoticeMessageAck(groupId, noticeUid,
                msgid, iCallBack);
    }

    public XConversation createEmptyGroup(String groupName, int type) {
        // Returns the created conversation synchronously.
        return ImBusiness.getInstence().createEmptyGroup(groupName, type);
    }

    /**
     * 设置会话列表在线状态
     *
     * @param isOnline 是否在线
     */
    public void setConversationListReadState(boolean isOnline, String lastMessageId, IMCallBack iCallBack) {
        CommonSender.getCommonSender().setConversationListReadState(isOnline,
                lastMessageId, iCallBack);
    }

    public void getIsShield(String groupId, int groupType, ResponseHandler responseHandler) {
        // The shield status arrives through responseHandler, not as a return value.
        ImBusiness.getInstence().getIsShield(groupId, groupType, responseHandler);
    }

    /**
     *  屏蔽群消息
     * @param groupId
     * @param status
     * @param type
     * @param handler
     */
    public void shieldGroup(String groupId, int status, int type, ResponseHandler handler) {
        // Server request. The local shield field is updated separately with
        // updateConversationShieldFromDB.
        ImBusiness.getInstence().shieldGroup(groupId, status, type, handler);
    }

    /**
     * 本地数据库更新组免打扰状态
     *
     * @param groupId 组id
     * @param isAlt   屏蔽状态  1屏蔽 2不屏蔽
     */
    public void updateConversationShieldFromDB(String groupId, int isAlt) {
        // Calls updateConversationShieldStatus, and isAlt carries the doc's codes 1 and 2.
        ImBusiness.getInstence().updateConversationShieldStatus(groupId, isAlt);
    }

    /**
     * 获取本地数据库组最新消息
     *
     * @param groupId 组id
     * @return 消息对象
     */
    public XMessage getLastMessage(String groupId) {
        return ImBusiness.getInstence().getLastMessage(groupId);
    }

    /**
     * 存入指定消息
     *
     * @param xMessage 消息对象
     */
    public void saveMessage(XMessage xMessage) {
        ImBusiness.getInstence().saveMessage(xMessage);
    }

    public List<XConversation> getConversations(int type) {
        return ImBusiness.getInstence().getConversations(type);
    }

    /**
     * 语音视频通话
     *
     * @param groupId     语音视频对应的groupId
     * @param callType      操作类型（0：取消，1：发起，2：确认、3：拒绝、4：挂断）
     *                      当type=1时，必须提供对应的groupId，否则请求异常
     * @param participants  合并以后发送的参与者列表（发起者会自动剔除出去）
     * @param roomId        房间id
     * @param extra         扩展字段
     * @param typeV2        入参类型为2时，服务端是否做merge操作，传0:不做merge,传1:做merge 默认不做merge
     * @param responseHandler 回调
     */
    public void makeTelephoneCall(String groupId, int callType, List<String> participants, String roomId, String extra, String typeV2, ResponseHandler responseHandler) {
        // The seven arguments go to requestTelephoneCall in the same order. Per the doc, callType
        // 1 requires a groupId.
        ImBusiness.getInstence().requestTelephoneCall(groupId, callType, participants, roomId, extra, typeV2, responseHandler);
    }
    /**
     * 展示音视频消息(发起者)
     *
     * @param xMessage 消息对象
     */
    public void showCallingMsg(XMessage xMessage) {
        ImBusiness.getInstence().showCallingMsg(xMessage);
    }

    /**
     * 当弱网提醒的时候进行后台网络判断
     *
     * @param isContinue true：代表发送，false代表不发送
     */
    public void reSendFileWhenNetWarning(boolean isContinue) {
        // The same flag goes to both utilities, single and group chat first and channel second, so
        // one answer to the weak-network prompt covers both kinds of pending file.
        SenderUtil.reSendFileWhenNetWarning(isContinue);
        ChannelSenderUtil.reSendFileWhenNetWarning(isContinue);
    }

    /**
     * 业务层注册上传监听
     */
    public void setUpLoadFileProgressListener(IFileTransmitStateCallBack<XMessage> xMessageUpstateCallBack) {
        // Listener for XMessage uploads. Channel uploads register separately through
        // setChannelUpLoadFileProgressListener.
        FileTransmitManagerInstance.INSTANCE.registerXMessageFileUploadListener(xMessageUpstateCallBack);
    }

    /**
     * 业务层移除上传监听
     */
    public void removeUpLoadFileProgressListener(IFileTransmitStateCallBack<XMessage> xMessageUpstateCallBack) {
        FileTransmitManagerInstance.INSTANCE.unRegisterXMessageFileUploadListener(xMessageUpstateCallBack);
    }

    /**
     * 批量发送文件消息并上传文件（xMessageList中的对象是指复制后要上传的对象，
     * 附件不存在的消息会被跳过）
     *
     * @param xMessageList 消息列表
     */
    public void beginToUploadMoreFiles(List<XMessage> xMessageList) {
        // Collects only the messages whose source file exists, so the list can end up empty.
        List<XMessage> uploadList = new ArrayList<>();
        // xMessageList must not be null, because the enhanced for loop would throw
        // NullPointerException. Its elements serve only as templates and are never saved or
        // uploaded themselves.
        for (XMessage copyXMessage : xMessageList) {
            // A fresh outgoing message is built for each template with type code 6, the same code
            // that compressUploadFile later stores as the attach type.
            XMessage xMessage = XMessage.createSendMessage(6);
            xMessage.setGroupId(copyXMessage.getGroupId());
            xMessage.setGroupType(copyXMessage.getGroupType());
            // A null or empty extra becomes the empty string, so the new message never carries a
            // null extra.
            xMessage.setExtra(TextUtils.isEmpty(copyXMessage.getExtra()) ? "" : copyXMessage.getExtra());
            xMessage.setOriginalPath(copyXMessage.getOriginalPath());
            // Push data is copied only when present, as both the object and its fastjson string,
            // so the two stay consistent. Otherwise both keep the values set by createSendMessage.
            if (copyXMessage.getPushData() != null) {
                xMessage.setPushData(copyXMessage.getPushData());
                xMessage.setPushDataStr(JSON.toJSONString(copyXMessage.getPushData()));
            }
            // Receiver ids and the push-block flag are copied as they are.
            xMessage.setReceiveUids(copyXMessage.getReceiveUids());
            xMessage.setIsPushBlock(copyXMessage.getIsPushBlock());
            // getOriginalPath must not be null, because the File constructor throws
            // NullPointerException on a null path.
            File file = new File(xMessage.getOriginalPath());
            // A missing file drops the message entirely: it is not saved, not announced through
            // Muc and not uploaded. Only an error naming the new message's id is logged.
            if (file.exists()) {
                // compressUploadFile saves and announces the message before it joins the upload
                // list.
                xMessage = compressUploadFile(xMessage);
                uploadList.add(xMessage);
            } else {
                Logger.e("msg attach file not exist msgId=" + xMessage.getMsgId());
            }
        }
        // The batch goes to the transfer manager in a single call after every message in it has
        // been saved, and it is passed even when empty.
        FileTransmitManagerInstance.INSTANCE.uploadXMessageList(uploadList);
    }

    /**
     * 填充附件信息并保存要上传的消息
     *
     * @param xMessage 要上传的xmessagecopy
     */
    private XMessage compressUploadFile(XMessage xMessage) {
        // Opens the same path the caller just confirmed exists.
        File file = new File(xMessage.getOriginalPath());
        // attachId is the file's MD5 as computed by GetBigFileMD5, so identical file contents give
        // the same attachId.
        String attachID = GetBigFileMD5.getMD5(file);
        Logger.d("path: " + xMessage.getOriginalPath() + "  GetBigFileMD5.getMD5 :" + attachID);
        // Uses the same code 6 that beginToUploadMoreFiles passed to createSendMessage.
        xMessage.setAttachType(6);
        xMessage.setAttachId(attachID);//attachId, md5生成
        xMessage.setAttachName(file.getName());
        // The URL starts empty, so getDownFilePath returns an empty string for a message in this
        // state.
        xMessage.setAttachUrl("");
        // The file length is cast to int before it is stored.
        xMessage.setAttachSize((int) file.length());
        // Upload time is stored in epoch milliseconds.
        xMessage.setAttachUploadTime(System.currentTimeMillis());
        // The status is stored as the ordinal of ProgressState.LOADING, so reordering that enum
        // would change the stored number.
        xMessage.setAttachStatus(ProgressState.LOADING.ordinal());
        // The conversation row is updated only when the message save reports a positive result.
        // The listener call below runs either way.
        if (XMessageDao.saveOrUpdate(xMessage) > 0) {
            XConversationDao.saveOrUpdate(xMessage);
        }
        // Listeners hear about the filled-in message here, before beginToUploadMoreFiles hands the
        // batch to the transfer manager.
        Muc.getInstance().fireMessageChangeListener(xMessage);
        // Returns the same object it received, now filled in.
        return xMessage;

    }

    /**
     * 商务层统一监听网络和上传下载网络的回调
     *
     * @param netStateChangeListener
     */
    public void registerNetStateChangeListener(INetStateChangeListener netStateChangeListener) {
        // The listener registry lives in IMConnectivityStateManager, and init uses this same
        // method for the transfer state manager.
        IMConnectivityStateManager.INSTANCE.registerNetStateChangeListener(netStateChangeListener);
    }

    public void unRegisterNetStateChangeListener(INetStateChangeListener netStateChangeListener) {
        IMConnectivityStateManager.INSTANCE.unRegisterNetStateChangeListener(netStateChangeListener);
    }

    /**
     * 继续上传文件（单个）
     *
     * @param xMessage 上传消息
     */
    public void reStartUploadFile(XMessage xMessage) {
        // Resumes an XMessage upload. The channel version below calls the same transfer-manager
        // method with a ChannelMessage.
        FileTransmitManagerInstance.INSTANCE.restartUploadFile(xMessage);
    }

    /**
     * 暂停上传文件（单个）
     *
     * @param xMessage 上传消息
     */
    public void pauseUploadFile(XMessage xMessage){
        FileTransmitManagerInstance.INSTANCE.pauseUploadFile(xMessage);
    }

    /**
     * 取消上传文件
     *
     * @param xMessage 上传消息
     */
    public void cancelUploadFile(XMessage xMessage) {
        FileTransmitManagerInstance.INSTANCE.cancelUploadFile(xMessage);
    }

    public void cancelDownloadFile(XMessage xMessage) {
        // Cancels only the transfer. deleteAttachFile is the call that also removes the downloaded
        // file.
        FileTransmitManagerInstance.INSTANCE.cancelDownloadFile(xMessage);
    }

    //*********************************下面是下载的方法******************************************//

    /**
     * 业务层注册下载监听
     */
    public void setDownLoadFileProgressListener(IFileTransmitStateCallBack<XMessage> downStateCallBack) {
        // Download listener for XMessage. Channel downloads use
        // setChannelDownLoadFileProgressListener.
        FileTransmitManagerInstance.INSTANCE.registerXMessageFileDownloadListener(downStateCallBack);
    }

    /**
     * 业务层移除下载监听
     */
    public void removeDownLoadProgressListener(IFileTransmitStateCallBack<XMessage> downStateCallBack) {
        FileTransmitManagerInstance.INSTANCE.unRegisterXMessageFileDownloadListener(downStateCallBack);
    }

    /**
     * 商务层开始下载
     *
     * @param xMessage 下载对象
     */
    public void beginToDownLoadFile(XMessage xMessage) {
        // File downloads go through the transfer manager, whose state getDownLoadFileState can
        // report afterwards.
        FileTransmitManagerInstance.INSTANCE.downloadFile(xMessage);
    }

    /**
     * 暂停一个正在下载的文件
     *
     * @param xMessage 下载对象
     */
    public void pauseDownLoadFile(XMessage xMessage) {
        FileTransmitManagerInstance.INSTANCE.pauseDownloadFile(xMessage);
    }

    public String getFileBoxPath() {
        // The same folder that getDownFilePath puts in front of attach URLs.
        return ImFilePathUtils.getGoMeDownloadFolderPath();
    }

    public int getDownLoadFileState(String attachId) {
        // Takes the attachId directly. getDownLoadFileStateByAttach calls the same lookup with a
        // combined key, so the key format the caller passes decides which entry is read.
        return FileTransmitManagerInstance.INSTANCE.getDownLoadFileState(attachId);
    }

    public String getDownFilePath(XMessage xMessage) {
        // A null message or an empty attachUrl gives the empty string. Otherwise folder and URL
        // are joined with no separator: folder F and URL U give F immediately followed by U, so
        // any path separator must already be part of one of them.
        if(xMessage!=null&&!TextUtils.isEmpty(xMessage.getAttachUrl())) {
            return ImFilePathUtils.getGoMeDownloadFolderPath() + xMessage.getAttachUrl();
        }else{
            return "";
        }
    }

    public void deleteAttachFile(XMessage xMessage) {
        // SenderUtil does both the pausing and the deleting. The channel counterpart is
        // deleteChannelAttachFile.
        SenderUtil.pauseAndDelDownLoadFile(xMessage);
    }

    /**
     * 删除图片语音视频的临时缓存文件
     * @param groupId 界面groupid
     */
    public void deleteMediaDirectoryByGrpId(String groupId) {
        ImBusiness.getInstence().deleteMediaDirectoryByGrpId(groupId);
    }

    /**
     * 根据时间区间搜索某一类消息
     *
     * @param messageType 单聊 默认传0
     * @param start       开始时间
     * @param end         结束时间
     */
    public List<XMessage> getMessageTypeByTime(int messageType, long start, long end) {
        // Returns synchronously. Per the doc, single chat passes 0 as messageType.
        return CommonSender.getCommonSender().getMessageTypeByTime(messageType, start, end);
    }

    //*******************頻道********************//

    /**
     * 发送频道消息
     *
     * @param channelMessage 频道对象
     */
    public void sendChannelMessage(ChannelMessage channelMessage) {
        ChannelSender.getChannelSender().sendChannelMessage(channelMessage);
    }


    /**
     * 上报频道已读时序
     *
     * @param channelId 频道id
     */
    public void sendChannelReadSeq(String channelId) {
        // A null or empty channelId returns quietly, and no request is sent.
        if (TextUtils.isEmpty(channelId)) return;
        ChannelSender.getChannelSender().sendChannelReadSeqId(channelId);
    }

    /**
     * 发送撤销消息
     *
     * @param channelMessage 频道对象
     * @param channelId      频道id
     * @param iCallBack      回调
     */
    public void sendChannelDeleteMsg(ChannelMessage channelMessage, String channelId, IMCallBack iCallBack) {
        // The third argument is fixed to the empty string; only the message, channelId and
        // callback come from the caller.
        ChannelSender.getChannelSender().sendChannelDeleteMsg(channelMessage, channelId, "", iCallBack);
    }

    /**
     * 发送编辑消息
     *
     * @param channelMessage 频道对象
     * @param content        编辑内容
     * @param iCallBack      回调
     */
    public void sendChannelEditMsg(ChannelMessage channelMessage, String content, IMCallBack iCallBack) {
        // The empty string fills the second argument, so the caller supplies only the message, the
        // new content and the callback.
        ChannelSender.getChannelSender().sendChannelEditMsg(channelMessage, "", content, iCallBack);
    }

    /**
     * 群消息已读上报（每条消息手动上报）
     *
     * @param channelMessage 频道对象
     * @param channelId      频道id
     * @param iCallBack      回调
     */
    public void sendChannelReadMsgReport(ChannelMessage channelMessage, String channelId, IMCallBack iCallBack) {
        ChannelSender.getChannelSender().sendChannelReadMsgReport(channelMessage, channelId, iCallBack);
    }

    /**
     * 设置获取频道列表事件监听回调
     *
     * @param channelNoticeListener 监听回调
     */
    public void setChannelNoticeListener(IChannelNoticeListener channelNoticeListener) {
        // Channel-list events are added and removed by instance in ChannelMuc, separately from the
        // chat listeners kept in Muc.
        ChannelMuc.getInstance().setChannelNoticeListener(channelNoticeListener);
    }

    /**
     * 移除频道列表事件回调
     *
     * @param channelNoticeListener 监听回调
     */
    public void removeChannelNoticeListener(IChannelNoticeListener channelNoticeListener) {
        ChannelMuc.getInstance().removeChannelNoticeListener(channelNoticeListener);
    }

    /**
     * 设置单个频道事件监听回调
     *
     * @param channelMsgListener 监听回调
     */
    public void setChannelMsgListener(IMMessageListener channelMsgListener) {
        // Takes the same IMMessageListener type as chat subscriptions but registers it with
        // ChannelMuc, so a chat registration and a channel registration are independent.
        ChannelMuc.getInstance().setChannelMsgListener(channelMsgListener);
    }

    /**
     * 移除单个频道列表事件回调
     *
     * @param channelMsgListener 监听回调
     */
    public void removeChannelMsgListener(IMMessageListener channelMsgListener) {
        ChannelMuc.getInstance().removeChannelMsgListener(channelMsgListener);
    }

    /**
     * 创建频道
     *
     * @param channelName         频道名称
     * @param channelType         频道类型  1代表公共群，0代表私群, 2代表会议
     * @param channelIntroduction 频道的描述
     * @param channelMembers      Array 群初始成员列表
     * @param headerImageUrl      头像路径
     * @param unlimitedMember     是否无限成员 1代表无限成员， 0代表限制成员,默认为1
     * @param timeToCloseGroup    定时关闭群 1代表定时，0代表不定时，默认为0
     * @param timeToCloseGroupUrl String 定时关闭群的URL，如果timeToCloseGroup传递1则必填，其它情况忽略
     * @param maxMember           群最大成员数
     * @param isPublicVisible     否公共群 1代表私有群，0代表公共群
     * @param canAddFriend        否是加好友 1代表可以加，0代表不可以
     * @param channelOption       频道附加选项
     * @param iCallBack           回调
     */
    public void createChannel(
            String channelName, final int channelType, String channelIntroduction,
            final Long[] channelMembers, String headerImageUrl, final int unlimitedMember,
            String timeToCloseGroup, final int timeToCloseGroupUrl, String maxMember,
            final int isPublicVisible, final int canAddFriend, final int channelOption,
            final ResponseHandler iCallBack) {
        // All thirteen arguments go to addChannel in the same order, so any change to this
        // signature must stay in step with ChannelBusiness. The outcome arrives through iCallBack.
        ChannelBusiness.getInstance().addChannel(channelName, channelType,
                channelIntroduction, channelMembers, headerImageUrl, unlimitedMember,
                timeToCloseGroup, timeToCloseGroupUrl, maxMember, isPublicVisible, canAddFriend,
                channelOption, iCallBack);
    }

    /**
     * 主动拉取频道列表
     *
     * @param iChannelListener 回调
     */
    public void pullChannelList(IChannelListener iChannelListener) {
        // Results arrive through iChannelListener. The local-only list is available synchronously
        // through getChannelListFromLocal.
        ChannelSender.getChannelSender().pullChannelList(iChannelListener);
    }

    /**
     * 从缓存或服务器里面以messageId为结束点向前拉取count条message
     *
     * @param channelId 频道id
     * @param count     加载多少条
     */
    public void pullChannelMsgListFromBottom(final String channelId, final int count, final ILoadChannelCallBack
            loadChannelCallBack) {
        // Uses the static helper on ChannelSenderUtil rather than the ChannelSender singleton, and
        // results come through loadChannelCallBack.
        ChannelSenderUtil.pullChannelMsgListFromBottom(channelId, count, loadChannelCallBack);
    }

    /**
     * 以当前频道里面最后一条消息seqid为起始点向前更新count条message，包含seqid这条message
     *
     * @param count 加载多少条
     */
    public void pullChannelMsgListFromTop(String channelId, final int count, final ILoadChannelCallBack
            loadChannelCallBack) {
        ChannelSenderUtil.pullChannelMsgListFromTop(channelId, count, loadChannelCallBack);
    }

    /**
     * 以当前频道里面传入消息为起始点加载message
     *
     * @param channelMessage      频道消息对象
     * @param pullType            拉取类型
     * @param count               加载多少条
     * @param loadChannelCallBack 回调
     */
    public void pullChannelMsgListByMessage(final ChannelMessage channelMessage, final int pullType, final int count,
                                            ILoadChannelCallBack loadChannelCallBack) {
        // pullType and count are forwarded unchanged to the same static helper class.
        ChannelSenderUtil.pullChannelMsgListByMessage(channelMessage, pullType, count, loadChannelCallBack);
    }

    /**
     * 根据特定消息拉取消息列表
     *
     * @param channelId            频道id
     * @param channelSpecialMsg    特定消息
     * @param seqType              时序类型
     * @param type                 拉取类型
     * @param loadChannelCallBack  回调
     */
    public void pullChannelMsgListBySpecialMessage(String channelId, ChannelSpecialMsg channelSpecialMsg, int seqType, int type, final ILoadChannelCallBack
            loadChannelCallBack) {
        ChannelSenderUtil.pullChannelMsgListBySpecialMessage(channelId, channelSpecialMsg, seqType, type, loadChannelCallBack);
    }

    /**
     * 业务层注册上传监听
     */
    public void setChannelUpLoadFileProgressListener(IFileTransmitStateCallBack<ChannelMessage> upStateCallBack) {
        // Upload listener for ChannelMessage, kept apart from the XMessage upload listener in the
        // transfer manager.
        FileTransmitManagerInstance.INSTANCE.registerChannelMessageFileUploadListener(upStateCallBack);
    }

    /**
     * 业务层移除上传监听
     */
    public void removeChannelUpLoadFileProgressListenerh(IFileTransmitStateCallBack<ChannelMessage> upStateCallBack) {
        FileTransmitManagerInstance.INSTANCE.unRegisterChannelMessageFileUploadListener(upStateCallBack);
    }

    /**
     * 商务层向上层发起消息上传及附件上传
     *
     * @param channelMessageList
     */
    public void beginToUploadChannelMessages(List<ChannelMessage> channelMessageList) {
        // A null list is ignored. An empty list still reaches uploadChannelMessageList.
        if (channelMessageList == null) return;
        // Unlike beginToUploadMoreFiles, the caller's own objects are prepared and uploaded, and
        // the attached file's existence is not checked here.
        for (ChannelMessage channelMessage : channelMessageList) {
            // Fills in the attachment fields before the save below, so the saved row carries them.
            ChannelSenderUtil.compressUploadFile(channelMessage);
            ChannelMessageDao.saveOrUpdate(channelMessage);//更改发送中状态
            // transferState receives code 0 for each message, after that message has been saved.
            ChannelSender.getChannelSender().transferState(0, channelMessage);
        }
        // A single batch hand-off, made once every message has been prepared and saved.
        FileTransmitManagerInstance.INSTANCE.uploadChannelMessageList(channelMessageList);
    }

    /**
     * 继续上传文件（单个）
     *
     * @param channelMessage
     */
    public void reStartUploadChannelMessage(ChannelMessage channelMessage) {
        // Same transfer-manager method as reStartUploadFile, called with a ChannelMessage.
        FileTransmitManagerInstance.INSTANCE.restartUploadFile(channelMessage);
    }

    /**
     * 暂停上传文件（单个）
     *
     * @param channelMessage
     */
    public void pauseUploadChannelMessage(ChannelMessage channelMessage) {
        FileTransmitManagerInstance.INSTANCE.pauseUploadFile(channelMessage);
    }

    public void setChannelDownLoadFileProgressListener(IFileTransmitStateCallBack<ChannelMessage> downStateCallBack) {
        // Download listener for ChannelMessage, separate from the XMessage download listener.
        FileTransmitManagerInstance.INSTANCE.registerChannelMessageFileDownloadListener(downStateCallBack);
    }

    public void removeChannelDownLoadProgressListener(IFileTransmitStateCallBack<ChannelMessage> downStateCallBack) {
        FileTransmitManagerInstance.INSTANCE.unRegisterChannelMessageFileDownloadListener(downStateCallBack);
    }

    /**
     * 商务层开始下载
     *
     * @param channelMessage
     */
    public void beginToDownLoadChannelMessage(ChannelMessage channelMessage) {
        // Same transfer-manager downloadFile used for XMessage, called here with a ChannelMessage.
        FileTransmitManagerInstance.INSTANCE.downloadFile(channelMessage);
    }

    /**
     * 暂停一个正在下载的文件
     *
     * @param channelMessage
     */
    public void pauseDownLoadFileChannelMessage(ChannelMessage channelMessage) {
        FileTransmitManagerInstance.INSTANCE.pauseDownloadFile(channelMessage);
    }

    /**
     * 根据attachId和msgId组合成唯一key汇报下载状态
     *
     * @param attachIdMsgId
     * @return
     */
    public int getDownLoadFileStateByAttach(String attachIdMsgId) {
        // Same lookup as getDownLoadFileState; only the key the caller builds differs.
        return FileTransmitManagerInstance.INSTANCE.getDownLoadFileState(attachIdMsgId);
    }

    /**
     * 根据位置获取图片原地址和缩略图地址
     *
     * @param channelMessage
     * @param type           1 原图 0 缩略图
     * @return
     */
    public String getLocalChannelImagePath(ChannelMessage channelMessage, int type) {
        // Local paths for channel images come from ChannelBusiness, with type codes as given in
        // the doc.
        return ChannelBusiness.getInstance().getLocalImagePath(channelMessage, type);
    }

    /**
     * 根据位置获取图片网络地址
     *
     * @param channelMessage
     * @param type           1 原图 0 缩略图
     * @return
     */
    public String getServerChannelImagePath(ChannelMessage channelMessage, int type) {
        return ChannelBusiness.getInstance().getServerChannelImagePath(channelMessage, type);
    }

    /**
     * 注册频道列表变化监听
     *
     * @param iConversationListener
     */
    public void setIMChannelListListener(final IConversationListener iConversationListener) {
        // Channel-list changes reuse the IConversationListener type but are stored in ChannelMuc,
        // not Muc.
        ChannelMuc.getInstance().setChannelListListener(iConversationListener);
    }

    /**
     * 移除频道列表回调（单例无需手动移除）
     */
    public void removeIMChannelListListener() {
        ChannelMuc.getInstance().removeChannelListListener();
    }

    /**
     * 获取频道未读数
     */
    public long getChannelUnreadCount(int type, String channelId) {
        // Channel unread counts come from ChannelMuc and are returned as long, whereas chat unread
        // counts are int values from Muc.
        return ChannelMuc.getInstance().getChannelUnreadCount(type, channelId);
    }

    /**
     * 获取频道未读数
     */
    public long getChannelUnreadCountBySpecialMsg(String channelId, ChannelSpecialMsg channelSpecialMsg) {
        return ChannelMuc.getInstance().getChannelUnreadCountBySpecialMsg(channelId, channelSpecialMsg);
    }

    /**
     * 获取本地数据库组表数据
     *
     * @return 组表数据
     */
    public List<ChannelInfo> getChannelListFromLocal() {
        // Calls getChannelListFromLoacal, spelled that way on ChannelSender.
        return ChannelSender.getChannelSender().getChannelListFromLoacal();
    }

    /**
     * 获取频道特殊消息列表
     *
     * @param loadSpecialMessageCallBack 回调
     */
    public void pullSpecialMessageList(String channelId, ILoadSpecialMessageCallBack loadSpecialMessageCallBack) {
        // The special-message list arrives through the callback from ChannelBusiness.
        ChannelBusiness.getInstance().pullSpecialMessageList(channelId, loadSpecialMessageCallBack);
    }

    /**
     * 检测消息串联性
     *
     * @param op1
     * @param op2
     * @return -1 无法判断，1 有消息断层，0 连续
     */
    public int checkChannelMessageIsSerial(ChannelMessage op1, ChannelMessage op2) {
        //状态为-1、-2的消息不参与判断，时序差大于1 就是有消息断层
        if (op1 == null || op2 == null || op1.getStatus() == -2
                || op2.getStatus() == -2
                || op1.getStatus() == -1
                || op2.getStatus() == -1) {
            // A null argument also lands here, so callers can pass the neighbour at the edge of a
            // list without checking it first.
            return -1;
        } else {
            // Argument order does not matter because of Math.abs. Example: seq ids 10 and 11 give
            // 1 minus 1, which is 0, so they are continuous; 10 and 13 give 3 minus 1, which is 2,
            // a gap of two missing messages; equal seq ids give minus 1, which is also treated as
            // continuous.
            long spaceSeqid = Math.abs(op1.getMsgSeqId() - op2.getMsgSeqId())-1;
            // Only a positive gap counts as a break, so duplicate seq ids never report one.
            if (spaceSeqid > 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * 大接口处理解析频道消息 List
     *
     * @param chatMessages
     * @return
     */
    public List<ChannelMessage> handleChannelMessageList(List<ChannelMessage> chatMessages) {
        // Returns the very list it was given, not a copy. Whatever DataBeanUtils changes is
        // visible through that same list.
        DataBeanUtils.handleChannelMessageList(chatMessages);
        return chatMessages;
    }

    /**
     * 给群消息点赞
     */
    public void praiseForMessageById(String channelId, long msgSeqId, String praiseValue, ResponseHandler iPraiseForMessageCallBack) {
        // The praise result arrives through the ResponseHandler.
        ChannelBusiness.getInstance().praiseForMessageById(channelId, msgSeqId, praiseValue, iPraiseForMessageCallBack);
    }

    /**
     * 转发消息
     *
     * @param channelMessage 频道对象
     * @param minMessageId   最低展示消息
     */
    public void sendForwardChannelMessage(ChannelMessage channelMessage, long minMessageId) {
        // minMessageId is forwarded to ChannelSender unchanged.
        ChannelSender.getChannelSender().sendForwardMessage(channelMessage, minMessageId);
    }

    /**
     * 获取点赞人员列表
     */
    public void getPraiseUserList(String channelId, String msgSeqid, IMCallBack iPraiseUserListCallBack) {
        // The user list arrives through the IMCallBack.
        ChannelBusiness.getInstance().getPraiseUserList(channelId, msgSeqid, iPraiseUserListCallBack);
    }

    /**
     * 获取公告阅读详情
     */
    public void pullMarkReadList(String channelId, String msgSeqid, IMCallBack iMarkReadListCallBack) {
        ChannelBusiness.getInstance().pullMarkReadList(channelId, msgSeqid, iMarkReadListCallBack);
    }

    /**
     * 群消息服务器地址
     *
     * @param channelMessage 频道消息对象
     * @param type           0原图 1中图
     */
    public String getChannelServerVideoAndPicPath(ChannelMessage channelMessage, int type) {
        // Server path for channel video and pictures. The local counterpart follows.
        return ChannelBusiness.getInstance().getChannelServerVideoAndPicPath(channelMessage, type);
    }

    //************************************************频道视频语音开始*********************************************
    public String getChannelLocalVideoAndPicPath(ChannelMessage channelMessage, int type) {
        return ChannelBusiness.getInstance().getChannelLocalVideoAndPicPath(channelMessage, type);
    }

    /**
     * 下载群视频
     *
     * @param channelMessage
     */
    public void downChannelLoadVideoMessage(ChannelMessage channelMessage, IProgressCallBack iProgressCallBack) {
        // Progress arrives through iProgressCallBack, through ChannelBusiness rather than the
        // transfer manager.
        ChannelBusiness.getInstance().downChannelLoadVideoMessage(channelMessage, iProgressCallBack);
    }

    /**
     * 获取语音消息本地地址
     *
     * @param channelMessage
     * @return
     */
    public String getChannelLocalVoicePath(ChannelMessage channelMessage) {
        return ChannelBusiness.getInstance().getChannelLocalVoicePath(channelMessage);
    }

    /**
     * 下载群语音
     *
     * @param channelMessage
     */
    public void downChanelLoadVoiceMessage(ChannelMessage channelMessage, IProgressCallBack iProgressCallBack) {
        // Calls ChannelBusiness.downChannelLoadVoiceMessage, even though this wrapper is spelled
        // downChanelLoadVoiceMessage.
        ChannelBusiness.getInstance().downChannelLoadVoiceMessage(channelMessage, iProgressCallBack);
    }

    //*********************************************频道视频语音结束*********************************************************

    /**
     * 订阅消息实时回调
     *
     * @param imMessageListener 订阅者实例
     */
    public void setChannelTimelyMsgListener(IMMessageListener imMessageListener) {
        // Timely channel messages go to ChannelMuc. The removal takes no argument.
        ChannelMuc.getInstance().setChannelTimelyMsgListener(imMessageListener);
    }

    /**
     * 移除实时消息回调
     */
    public void removeChannelTimelyMsgListener() {
        ChannelMuc.getInstance().removeChannelTimelyMsgListener();
    }

    /**
     * 商务层回调删除文件附件
     *
     * @param channelMessage
     */
    public void deleteChannelAttachFile(ChannelMessage channelMessage) {
        // ChannelSenderUtil does both the pausing and the deleting, mirroring deleteAttachFile for
        // XMessage.
        ChannelSenderUtil.pauseAndDelDownLoadFile(channelMessage);
    }

    /**
     * 根据频道id获取最后一条数据的相差时序数
     *
     * @param channelMessage
     * @return
     */
    public long getLastMessageCount(ChannelMessage channelMessage) {
        // The count is computed by ChannelMuc from the given message.
        return ChannelMuc.getInstance().getLastMessageCount(channelMessage);
    }

    /**
     * 公告分页查询接口
     */
    public void getAltMessageListForPage(long selectTime, int isContent, IMCallBack iMCallBack) {
        // Paged by selectTime, and the page arrives through iMCallBack.
        ChannelBusiness.getInstance().getAltMessageListForPage(selectTime, isContent, iMCallBack);
    }

    /**
     * 获取群文件列表
     */
    public void getChannelFileListById(String groupId, IMCallBack iGroupFileListCallBack) {
        ChannelBusiness.getInstance().getChannelFileListById(groupId, iGroupFileListCallBack);
    }

    /**
     * 删除群文件
     */
    public void deleteChannelFile(String groupId, String attachId, IMCallBack iDeleteGroupFileCallBack) {
        ChannelBusiness.getInstance().deleteChannelFile(groupId, attachId, iDeleteGroupFileCallBack);
    }

    /**
     * 修改在线状态
     * @param onlineState 0不显示在线，1显示在线
     */
    public void sendChangeOnlineState(int onlineState,IMCallBack im) {
        // Goes through ChannelSender even though it changes a user-level online state. Per the
        // doc, 0 hides and 1 shows.
        ChannelSender.getChannelSender().sendChangeOnlineState(onlineState,im);
    }

    /**
     * 获取群成员在线状态
     */
    public void getOnlineSateList(List<Long> gids, ResponseHandler iOnlineStateCallBack) {
        // Goes to ImBusiness, where the method is also spelled getOnlineSateList.
        ImBusiness.getInstence().getOnlineSateList(gids, iOnlineStateCallBack);
    }

    /**
     * 批量查询消息列表
     */
    public void getMessagesByIds(String groupId, long lastSeqId, List<String> messageIds, IMCallBack<List<XMessage>> iMessageByIds) {
        // Static call on CommonSender, unlike the other CommonSender calls here, which go through
        // getCommonSender().
        CommonSender.getMessagesByIds(groupId, lastSeqId, messageIds, iMessageByIds);
    }

    /*-------------------------撤回消息相关--------------*/

    /**
     * 注册文本消息撤回变化（接收）
     */
    public void addRevokeTextMsgListener(CommonSender.RevokeTextMsgListener msgListener) {
        // A null listener is silently ignored on both add and remove, so CommonSender never
        // receives null from these wrappers.
        if (msgListener == null) {
            return;
        }
        CommonSender.getCommonSender().addRevokeTextMsgListener(msgListener);
    }

    /**
     * 移除文本消息撤回变化（接收）
     */
    public void removeRevokeTextMsgListener(CommonSender.RevokeTextMsgListener msgListener) {
        if (msgListener == null) {
            return;
        }
        CommonSender.getCommonSender().removeRevokeTextMsgListener(msgListener);
    }

}
