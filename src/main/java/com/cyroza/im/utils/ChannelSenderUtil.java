/*
 * Keeps the in-memory channel list in ChannelMuc in step with server notifications and login, and
 * pages channel messages through ChannelBusiness.pullChannelMsgForPage. Paging runs on the cached
 * background executor and reports through ILoadChannelCallBack. The shared state is each
 * ChannelInfo's maxSeqId, readSeqId and localReceiveSeqId. Each update checks the new value first,
 * so those counters only move forward. It also computes attachment data for a channel file before
 * upload and deletes downloaded files, but only inside the download folder.
 */
package com.cyroza.im.utils;

import android.text.TextUtils;

import com.cyroza.im.constants.ProgressState;
import com.cyroza.im.db.dao.XDataDao;
import com.cyroza.im.filetransmit.FileTransmitManagerInstance;
import com.cyroza.im.manager.ChannelBusiness;
import com.cyroza.im.manager.ChannelSender;
import com.cyroza.im.manager.IMManager;
import com.cyroza.im.manager.base.ChannelMuc;
import com.cyroza.im.manager.base.IChannelListener;
import com.cyroza.im.manager.base.ILoadChannelCallBack;
import com.cyroza.im.manager.base.IMMessageListener;
import com.cyroza.im.manager.thread.XExecutorFactory;
import com.cyroza.im.model.XData;
import com.cyroza.im.model.channebean.ChannelInfo;
import com.cyroza.im.model.channebean.ChannelMessage;
import com.cyroza.im.model.channebean.ChannelMsgNotify;
import com.cyroza.im.model.channebean.ChannelSpecialMsg;
import com.cyroza.im.protobuf.ProtoChannel;
import com.cyroza.im.protobuf.UnpackFactory;
import com.cyroza.im.utils.pullchannelmsg.PullChannelMsgExecutor;
import com.cyroza.im.utilsim.ImFilePathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 频道消息相关逻辑<br>
 *     1.登录成功后的频道同步<br>
 *     2.频道消息通知、已读通知、编辑通知<br>
 *     3.分页拉取频道消息<br>
 *     4.频道文件的准备和删除<br>
 */
public class ChannelSenderUtil {

    /**
     * 没有指定条数时一页拉取的消息数
     */
    private static final int DEFAULT_PAGE_SIZE = 20;

    /**
     * 拉取方向：以给定 seq 为终点向前（更早的消息）
     */
    private static final int PULL_UP = 0;

    /**
     * 频道消息通知（2001）：更新频道的最新 seq、时间和特殊消息数，通知频道列表，再按序拉取漏掉的消息
     */
    public static void handleChannelMsgNotify(ChannelMsgNotify notify) {
        // Notifications without a channel id are dropped before any state changes.
        if (notify == null || TextUtils.isEmpty(notify.getChannelId())) {
            return;
        }
        // Messages sent by the current account are treated differently: they advance the read
        // position instead of the special-message count.
        boolean self = notify.getFromUid() == PreferenceCache.getIMUid();
        // A notify for a channel not yet in the map creates and stores a minimal ChannelInfo, so
        // later notifications and pulls find it.
        ChannelInfo info = ChannelMuc.getInstance().mapChannelList.get(notify.getChannelId());
        if (info == null) {
            info = new ChannelInfo();
            info.setChannelId(notify.getChannelId());
            info.setChannelName(notify.getChannelName());
            info.setChannelType(notify.getChannelType());
            ChannelMuc.getInstance().mapChannelList.put(notify.getChannelId(), info);
        }
        // Stale or repeated notifications leave the newest position alone. With maxSeqId 10, a
        // notify with seq 8 changes neither maxSeqId nor lastMsgTime.
        if (notify.getMsgSeqId() > info.getMaxSeqId()) {
            info.setMaxSeqId(notify.getMsgSeqId());
            info.setLastMsgTime(notify.getSendTime());
        }
        // Only one branch runs: own messages never add to the special count, and other users'
        // messages never move readSeqId.
        if (self) {
            // 自己发的消息视为已读
            if (notify.getMsgSeqId() > info.getReadSeqId()) {
                info.setReadSeqId(notify.getMsgSeqId());
            }
        } else if (notify.getSpecialMsg() > 0) {
            // Adds one per notification from another user flagged special.
            // handleChannelReadSeqNotify resets the count to 0 once reading catches up.
            info.setSepcialMsgCount(info.getSepcialMsgCount() + 1);
        }
        // The list listener fires before the pull starts, so the list shows the new seq and time
        // right away.
        ChannelMuc.getInstance().fireChannelListListener();
        // The whole notify goes to PullChannelMsgExecutor, which the method note says fetches
        // missed messages in order.
        PullChannelMsgExecutor.INSTANCE.pullMsg(notify);
    }

    /**
     * 频道已读位置通知（2002，其他端已读）：已读 seq 只前进，读到最新时清空特殊消息数
     */
    public static void handleChannelReadSeqNotify(ChannelMsgNotify notify) {
        // Same guard as the message notify. A read notify for an unknown channel is also ignored a
        // few lines below, rather than creating the channel.
        if (notify == null || TextUtils.isEmpty(notify.getChannelId())) {
            return;
        }
        ChannelInfo info = ChannelMuc.getInstance().mapChannelList.get(notify.getChannelId());
        if (info == null) {
            return;
        }
        // A read position older than the local one is ignored, so reads from another device can
        // only advance it.
        if (notify.getReadSeqId() > info.getReadSeqId()) {
            info.setReadSeqId(notify.getReadSeqId());
        }
        // With readSeqId 30 and maxSeqId 30, the special count goes to 0. With readSeqId 25 and
        // maxSeqId 30, it is kept.
        if (info.getReadSeqId() >= info.getMaxSeqId()) {
            info.setSepcialMsgCount(0L);
        }
        ChannelMuc.getInstance().fireChannelListListener();
    }

    /**
     * 登录成功：拉取频道列表，重发未发出的频道消息，补报未上报成功的频道已读位置
     */
    public static void loginAuthenticatedByChannel() {
        // The callback only refreshes the channel list listener; ChannelSender handles the pulled
        // channels themselves.
        ChannelSender.getChannelSender().pullChannelList(new IChannelListener() {
            @Override
            public void onCoversationUpdate(List<ChannelInfo> channelInfos) {
                ChannelMuc.getInstance().fireChannelListListener();
            }
        });
        // The resend and the read-seq reports run on the cached background executor.
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                ChannelSender.getChannelSender().beginReSendMessage();
                // Each stored XData of type 4 is passed to sendChannelReadSeqData with its key and
                // value as stored.
                List<XData> readSeqList = XDataDao.getXDataListByType(4);
                for (XData readSeq : readSeqList) {
                    ChannelSender.getChannelSender().sendChannelReadSeqData(readSeq.getKey(), readSeq.getValue());
                }
            }
        });
    }

    /**
     * 弱网提醒后的选择。是否允许移动网络下传输文件是单聊和频道共用的全局设置
     * （FileTransmitManagerInstance），IMManager 同时调用的 SenderUtil.reSendFileWhenNetWarning
     * 已设置它并重启或暂停所有传输（含频道），这里只记录。
     */
    public static void reSendFileWhenNetWarning(boolean transmit) {
        // Only logs; the shared transfer setting is handled elsewhere, as the method note says.
        Logger.d("channel reSendFileWhenNetWarning transmit:" + transmit);
    }

    /**
     * 删除频道文件消息的本地文件，下载中的先取消下载
     */
    public static void pauseAndDelDownLoadFile(ChannelMessage message) {
        // A null message means nothing to cancel or delete.
        if (message == null) {
            return;
        }
        // Only a message whose attachStatus is LOADING has its download cancelled; other states go
        // straight to the file check.
        if (message.getAttachStatus() == ProgressState.LOADING.ordinal()) {
            FileTransmitManagerInstance.INSTANCE.cancelDownloadFile(message);
        }
        // attachUrl is used as the file name under the download folder. An empty value means there
        // is no local file to delete.
        String fileName = message.getAttachUrl();
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        String folder = ImFilePathUtils.getGoMeDownloadFolderPath();
        String path = folder + fileName;
        try {
            // 规范化后必须仍在下载目录内
            String base = new File(folder).getCanonicalPath();
            // The trailing separator stops a sibling such as "/data/down2" from passing the prefix
            // test for "/data/down".
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            if (!new File(path).getCanonicalPath().startsWith(base)) {
                Logger.d("pauseAndDelDownLoadFile path is outside download folder:" + path);
                return;
            }
        } catch (IOException e) {
            Logger.e(e.toString());
            // If either path cannot be resolved, the method returns without deleting anything.
            return;
        }
        // Runs only once the resolved path is inside the download folder.
        Utils.deleteFileOrDirectory(path);
    }

    /**
     * 填充频道文件消息的附件信息（attachId 为文件 MD5），状态为上传中
     */
    public static ChannelMessage compressUploadFile(ChannelMessage message) {
        // originalPath must already point at the local file. The MD5 is computed over the whole
        // file on the calling thread, and identical content gives the same attachId.
        File file = new File(message.getOriginalPath());
        String attachId = GetBigFileMD5.getMD5(file);
        Logger.d("path: " + message.getOriginalPath() + "  GetBigFileMD5.getMD5 :" + attachId);
        // Sets attachType to 6 and clears attachUrl to "". This method assigns no URL.
        message.setAttachType(6);
        message.setAttachId(attachId);
        message.setAttachName(file.getName());
        message.setAttachUrl("");
        // Byte length of the file, stored in the int attachSize column.
        message.setAttachSize((int) file.length());
        message.setAttachUploadTime(System.currentTimeMillis());
        // Marks the message as transferring before it is returned to the caller; the message
        // object itself is changed and returned.
        message.setAttachStatus(ProgressState.LOADING.ordinal());
        return message;
    }

    /**
     * 把服务端返回的频道消息转换为 ChannelMessage，按 msgId 去重（后出现的为准），去掉已删除的，保持服务端顺序
     *
     * @return 转换失败返回 null
     */
    public static List<ChannelMessage> getPageChannelMessage(long uid, ProtoChannel.ChanUserData data) {
        // Null input gives null, the same result as a conversion failure.
        if (data == null) {
            return null;
        }
        try {
            // A LinkedHashMap keeps first-insertion order. Removing before put moves a repeated
            // msgId to the spot of its later copy: ids A, B, A come out as B, A, with the second
            // A's data.
            Map<String, ChannelMessage> msgMap = new LinkedHashMap<String, ChannelMessage>();
            for (ProtoChannel.ChannelMsg channelMsg : data.getChannelMsgList()) {
                ChannelMessage message = UnpackFactory.initChannelMessage(new ChannelMessage(), null, uid,
                        IMManager.getManager().getImFileDownPath(), IMManager.getManager().getAppContext(), channelMsg);
                msgMap.remove(message.getMsgId());
                msgMap.put(message.getMsgId(), message);
            }
            List<ChannelMessage> result = new ArrayList<ChannelMessage>();
            for (ChannelMessage message : msgMap.values()) {
                // Deleted messages are filtered after de-duplication. If a later copy of an id is
                // deleted, the id disappears even when an earlier copy was not deleted.
                if (!message.isDelete()) {
                    result.add(message);
                }
            }
            return result;
        } catch (Exception e) {
            // Any exception during conversion gives null rather than a partial list, so callers
            // must tell null (failure) apart from an empty page.
            Logger.e("getPageChannelMessage error", e);
            return null;
        }
    }

    /**
     * 特殊消息（公告、@ 等）分页数据
     */
    public static List<ChannelMessage> getSpecialMessageForPage(ProtoChannel.ChanUserData data) {
        // Converts with the current IM uid through the same de-duplication path as normal pages.
        return getPageChannelMessage(IMManager.getManager().getIMUid(), data);
    }

    /**
     * 拉取频道最新的 count 条消息（以频道最后一条消息为终点向前）
     */
    public static void pullChannelMsgListFromBottom(final String channelId, final int count, final ILoadChannelCallBack callBack) {
        // The pull runs on the cached background executor; the callback fires from
        // ChannelBusiness.
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                pullLatest(channelId, count, callBack);
            }
        });
    }

    /**
     * 刷新频道最新的 count 条消息（含最后一条）；与上次收到的位置之间的消息多于 count 时，
     * needClearChat 为 true，界面应清空后只显示这一页
     */
    public static void pullChannelMsgListFromTop(final String channelId, final int count, final ILoadChannelCallBack callBack) {
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // Both values are read before pullLatest runs, because a successful pull raises
                // localReceiveSeqId to maxSeqId. Reading them afterwards would lose the gap.
                ChannelInfo info = ChannelMuc.getInstance().mapChannelList.get(channelId);
                final long received = info == null ? 0 : info.getLocalReceiveSeqId();
                final long maxSeq = info == null ? 0 : info.getMaxSeqId();
                pullLatest(channelId, count, new ILoadChannelCallBack() {
                    @Override
                    public void onSuccess(List<ChannelMessage> messages, boolean needClearChat) {
                        if (callBack != null) {
                            // With received 100, maxSeq 150 and count 20, the gap is 50 > 20, so
                            // needClearChat is true. With received 140, the gap is 10, so it is
                            // false. A channel with nothing received yet (0) always clears. The
                            // needClearChat from pullLatest is replaced.
                            callBack.onSuccess(messages, received <= 0 || maxSeq - received > count);
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorInfo) {
                        if (callBack != null) {
                            callBack.onFail(errorCode, errorInfo);
                        }
                    }
                });
            }
        });
    }

    /**
     * 以传入的消息为起点拉取 count 条消息，pullType 为拉取方向（0 向前即更早的消息）
     */
    public static void pullChannelMsgListByMessage(final ChannelMessage message, final int pullType, final int count,
                                                   final ILoadChannelCallBack callBack) {
        // A null message fails at once on the caller's thread with code -1, and nothing is
        // scheduled.
        if (message == null) {
            if (callBack != null) {
                callBack.onFail(-1, "channel message is null");
            }
            return;
        }
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // The message's sendTime and msgSeqId are the anchor, and pullType is passed
                // through unchanged as the direction.
                ChannelBusiness.getInstance().pullChannelMsgForPage(message.getChannelId(), message.getSendTime(),
                        message.getMsgSeqId(), count, pullType, callBack);
            }
        });
    }

    /**
     * 以特殊消息为起点拉取一页消息，type 为拉取方向（0 向前即更早的消息）
     */
    public static void pullChannelMsgListBySpecialMessage(final String channelId, final ChannelSpecialMsg specialMsg,
                                                          final int seqType, final int type, final ILoadChannelCallBack callBack) {
        // A null special message fails at once on the caller's thread with code -1.
        if (specialMsg == null) {
            if (callBack != null) {
                callBack.onFail(-1, "special message is null");
            }
            return;
        }
        Logger.d("pullChannelMsgListBySpecialMessage channelId:" + channelId + " seqType:" + seqType + " type:" + type);
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // The page size is DEFAULT_PAGE_SIZE (20) whatever the caller wants, and type
                // gives the direction.
                ChannelBusiness.getInstance().pullChannelMsgForPage(channelId, specialMsg.getSendTime(),
                        specialMsg.getMsgSeqId(), DEFAULT_PAGE_SIZE, type, callBack);
            }
        });
    }

    /**
     * 频道消息被编辑后重新拉取 msgSeqId 处的 count 条消息，交给订阅该频道的监听
     */
    public static void pullEditChannelMsgBySeqId(final int count, final String channelId, final long msgSeqId) {
        // A missing channel id means there is nothing to re-pull.
        if (TextUtils.isEmpty(channelId)) {
            return;
        }
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // Pulls toward older messages with msgSeqId as the anchor and sendTime passed as
                // 0.
                ChannelBusiness.getInstance().pullChannelMsgForPage(channelId, 0, msgSeqId, count, PULL_UP, new ILoadChannelCallBack() {
                    @Override
                    public void onSuccess(List<ChannelMessage> messages, boolean needClearChat) {
                        // If no listener has subscribed to the channel, the pulled page is
                        // dropped.
                        IMMessageListener listener = ChannelMuc.getInstance().getChannelIMMessageListener(channelId);
                        if (listener == null || messages == null) {
                            return;
                        }
                        for (ChannelMessage message : messages) {
                            // Only seqs in (msgSeqId - count, msgSeqId] are passed on. With
                            // msgSeqId 50 and count 3, that is 48, 49 and 50.
                            if (message.getMsgSeqId() > msgSeqId - count && message.getMsgSeqId() <= msgSeqId) {
                                listener.newMessageComing(0, message);
                            }
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorInfo) {
                        // Failures are only logged; no listener hears about them.
                        Logger.e("pullEditChannelMsgBySeqId failed channelId:" + channelId + " seq:" + msgSeqId);
                    }
                });
            }
        });
    }

    /**
     * 拉取频道最新的 count 条消息，成功后记下已收到的位置（同步执行，须在后台线程调用）
     */
    private static void pullLatest(final String channelId, int count, final ILoadChannelCallBack callBack) {
        // An empty or unknown channel id gives maxSeq 0, and sendTime falls back to the server's
        // current time.
        ChannelInfo info = TextUtils.isEmpty(channelId) ? null : ChannelMuc.getInstance().mapChannelList.get(channelId);
        final long maxSeq = info == null ? 0 : info.getMaxSeqId();
        // A channel whose lastMsgTime is 0 or less is anchored at the server's current time
        // instead.
        long sendTime = info == null || info.getLastMsgTime() <= 0
                ? IMManager.getManager().getIMServerCurTime() : info.getLastMsgTime();
        // A count of 0 or less becomes DEFAULT_PAGE_SIZE (20).
        ChannelBusiness.getInstance().pullChannelMsgForPage(channelId, sendTime, maxSeq,
                count > 0 ? count : DEFAULT_PAGE_SIZE, PULL_UP, new ILoadChannelCallBack() {
                    @Override
                    public void onSuccess(List<ChannelMessage> messages, boolean needClearChat) {
                        ChannelInfo channelInfo = ChannelMuc.getInstance().mapChannelList.get(channelId);
                        // Records the maxSeq captured before the request, not the seq of the
                        // returned messages. It only raises localReceiveSeqId, never lowers it.
                        if (channelInfo != null && maxSeq > channelInfo.getLocalReceiveSeqId()) {
                            channelInfo.setLocalReceiveSeqId(maxSeq);
                        }
                        // The channel info is updated before the caller's callback, so the caller
                        // already sees the new received position.
                        if (callBack != null) {
                            callBack.onSuccess(messages, needClearChat);
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorInfo) {
                        if (callBack != null) {
                            callBack.onFail(errorCode, errorInfo);
                        }
                    }
                });
    }
}
