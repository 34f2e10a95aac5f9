/*
 * Builds and sends the app's channel-message requests: new messages of several types, attachment
 * uploads, delete, edit, read reports, read-sequence updates and online state. sendChannelMessage
 * routes each message by its type. Text and already-uploaded messages go straight to
 * Sender.sendChannelIMMessage on a background executor. Other attachment messages are first saved
 * locally with status -1 and then handed to AttachUploadUtils. Send results come back through
 * fireSuccessListener, fireErrorListener and the transfer*State methods, which update the DAO rows
 * and ChannelMuc's shared channel map and broadcast through transferState to Sender's listener
 * list. Resends run one message at a time: beginReSendMessage puts a message into the DelaySend
 * pool, and its success callback removes it and starts the next one.
 */
package com.cyroza.im.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.cyroza.im.constants.ProgressState;
import com.cyroza.im.data.Data;
import com.cyroza.im.db.dao.ChannelMessageDao;
import com.cyroza.im.db.dao.XDataDao;
import com.cyroza.im.filetransmit.FileTransmitManagerInstance;
import com.cyroza.im.filetransmit.timeout.ChannelTimeoutManagerInstance;
import com.cyroza.im.manager.attach.ImageCache;
import com.cyroza.im.manager.attach.resend.DelaySend;
import com.cyroza.im.manager.base.ChannelMuc;
import com.cyroza.im.manager.base.IChannelListener;
import com.cyroza.im.manager.base.IMCallBack;
import com.cyroza.im.manager.base.Muc;
import com.cyroza.im.manager.thread.XExecutorFactory;
import com.cyroza.im.model.XData;
import com.cyroza.im.model.channebean.ChannelInfo;
import com.cyroza.im.model.channebean.ChannelMessage;
import com.cyroza.im.utils.AttachUploadUtils;
import com.cyroza.im.utils.HttpListener;
import com.cyroza.im.utils.Logger;
import com.cyroza.im.utils.NetUtils;
import com.cyroza.im.utils.PreferenceCache;
import com.cyroza.im.utils.Utils;
import com.cyroza.im.utilsim.FillImageMsgUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance fields; the state it reads and changes lives in ChannelMuc's channel map, the
 * DelaySend pool, the DAOs and Sender's listener list.
 */
public class ChannelSender {
    private static final String TAG = "ChannelSender";
    /**
     * Lazily created single instance, set only inside getChannelSender.
     */
    private static ChannelSender channelSender = null;

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from building two instances. The lock
     * object is Sender.class, so this shares a monitor with any other code that locks that class.
     */
    public static ChannelSender getChannelSender() {
        if (channelSender == null) {
            synchronized (Sender.class) {
                if (channelSender == null) {
                    channelSender = new ChannelSender();
                }
            }
        }
        return channelSender;
    }

    /**
     * Private so instances come only from getChannelSender.
     */
    private ChannelSender() {
    }

    /**
     * 发送附件
     *
     * @param channelMessage
     */
    public void sendIMChannelAttachMessage(final ChannelMessage channelMessage) {
        // Wraps the message in a type-126 Data with a fresh trace id, the same request type the
        // text, attachment and resend paths use. Unlike those, it sends on the caller's thread and
        // neither sets status nor notifies listeners.
        final Data data = new Data();
        data.setTraceid(Utils.getPBTraceId());
        data.setType(126);
        data.setData(channelMessage);
        Logger.d("send message ChannelSender traceid:" + data.getTraceid());
        Sender.getSender().sendChannelIMMessage(data, channelMessage);
    }

    /**
     * 上报频道已读readSeqId
     * {
     * "channelId": "xxxx", // 频道id
     * "uid": "xxx",  //用户uid
     * "readSeqId": "xxxx", // 读扩散值
     * "extra": "", // 拓展字段
     * }
     */
    public void sendChannelReadSeqId(final String channelId) {
        // An empty id returns at once, and so does a channel missing from ChannelMuc's map, so
        // unknown channels never produce a report.
        if (TextUtils.isEmpty(channelId)) {
            return;
        }
        final ChannelInfo channelInfo = ChannelMuc.getInstance().
                mapChannelList.get(channelId);
        if (channelInfo != null) {
            // Marks the channel fully read before anything is sent. For example, with maxSeqId 57,
            // the special count becomes 0, readSeqId becomes 57 and the listeners are fired; the
            // payload below also carries 57.
            channelInfo.setSepcialMsgCount(0L);
            channelInfo.setReadSeqId(channelInfo.getMaxSeqId());
            //step1 readseq notify update
            ChannelMuc.getInstance().fireChannelListListener();
            //step2 put xdata temp
            Map<String, Object> readSeqIdMap = new HashMap<String, Object>();
            // One map serves both as the stored copy and as the request body, so the XData row and
            // the sent JSON always hold the same text.
            readSeqIdMap.put("channelId", channelId);
            readSeqIdMap.put("uid", PreferenceCache.getIMUid());
            readSeqIdMap.put("readSeqId", channelInfo.getMaxSeqId());
            readSeqIdMap.put("extra", "");
            // The report is saved as an XData row of type 4, keyed by channel id, before the
            // request goes out. It stays stored until sendChannelReadSeqData's Complete deletes it
            // by the same type and key.
            XData data = new XData();
            data.setKey(channelId);
            data.setValue(JSON.toJSONString(readSeqIdMap));
            data.setType(4);
            XDataDao.saveOrUpdate(data);
            //send readseq
            sendChannelReadSeqData(channelId, JSON.toJSONString(readSeqIdMap));
        }
    }

    /**
     * 更新频道readSeqId valueJsonStr
     *
     * @param channelID
     */
    public void sendChannelReadSeqData(final String channelID, final String valueJsonStr) {
        // Both values must be non-empty; otherwise nothing is sent and no stored row is touched.
        if (TextUtils.isEmpty(valueJsonStr) || TextUtils.isEmpty(channelID)) {
            return;
        }
        Data data = new Data();
        data.setType(122);
        data.setTraceid(Utils.getPBTraceId());
        // The body here is a JSON string, whereas the delete and edit requests pass a Map.
        data.setData(valueJsonStr);
        // Complete deletes the type-4 XData row for this channel. Error only logs, so after a
        // failed send the row stays in the database.
        IMCallBack iMCallBack = new IMCallBack() {
            @Override
            public void Complete(int code, Object response) {
                Logger.d("sendChannelReadSeqData success");
                XDataDao.delete(4, channelID);
            }

            @Override
            public void Error(int code, Object response) {
                Logger.d("sendChannelReadSeqData error");
            }
        };
        Sender.getSender().sendRequest(data, iMCallBack);
    }

    /**
     * channel消息删除操作
     */
    public void sendChannelDeleteMsg(final ChannelMessage channelMessage, final String extra, String nickName,
                                     IMCallBack iMCallBack) {
        // A null message gets Error(-1, null) when a callback is given. No request is made.
        if (channelMessage == null) {
            if (iMCallBack != null) {
                iMCallBack.Error(-1, channelMessage);
            }
            return;
        }
        // Both channel id and message id are required, because the local delete and the server
        // request are keyed on them.
        if (TextUtils.isEmpty(channelMessage.getChannelId()) || TextUtils.isEmpty(channelMessage.getMsgId())) {
            if (iMCallBack != null) {
                iMCallBack.Error(-1, channelMessage);
            }
            return;
        }
        //step1 remove from local db
        ChannelMessageDao.updateDeleteMessage(channelMessage.getChannelId(), channelMessage.getMsgId());
        //step2 remove from resend and filetransfer msg pool
        if (6 == channelMessage.getMsgType()) {
            // For type-6 messages still at status -1 (set while sending) or -2 (set on failure),
            // any upload in the file transfer manager is cancelled before the pending task is
            // checked.
            int messageStatus = channelMessage.getStatus();
            if (-1 == messageStatus || -2 == messageStatus) {
                //cancel file transfer
                FileTransmitManagerInstance.INSTANCE.cancelUploadFile(channelMessage);
            }
            // When cancelTask returns true, the delete finishes locally: the callback gets
            // Complete(0, message) and no type-123 request is sent. A false result falls through
            // to the server request below.
            if (ChannelTimeoutManagerInstance.INSTANCE.cancelTask(channelMessage)) {
                if (iMCallBack != null) {
                    iMCallBack.Complete(0, channelMessage);
                }
                return;
            }
        } else {
            // Non-file messages found in the DelaySend resend pool are removed and finished
            // locally in the same way as the cancelled file task above.
            if (DelaySend.getInstance().removeMessageFromPool(channelMessage.getMsgId())) {
                if (iMCallBack != null) {
                    iMCallBack.Complete(0, channelMessage);
                }
                return;
            }
        }
        //step3 is a normal msg need send to remote server to change status
        Data data = new Data();
        // The server request is reached only when neither pool held the message. The local row was
        // already marked deleted, so a failed request leaves it deleted locally. Null nickName and
        // extra are sent as "".
        data.setType(123);
        data.setTraceid(Utils.getPBTraceId());
        Map<String, Object> deleteMap = new HashMap<String, Object>();
        deleteMap.put("channelId", channelMessage.getChannelId());
        deleteMap.put("msgId", channelMessage.getMsgId());
        deleteMap.put("uid", PreferenceCache.getIMUid());
        deleteMap.put("nickName", TextUtils.isEmpty(nickName) ? "" : nickName);
        deleteMap.put("extra", TextUtils.isEmpty(extra) ? "" : extra);
        data.setData(deleteMap);
        Sender.getSender().sendRequest(data, iMCallBack);
    }

    /**
     * Channel消息编辑操作
     */
    public void sendChannelEditMsg(final ChannelMessage channelMessage, String nickName, final String extra,
                                   IMCallBack iMCallBack) {
        // Only a null message is rejected here. Empty channel or message ids are sent as they are,
        // unlike in sendChannelDeleteMsg.
        if (channelMessage == null) {
            if (iMCallBack != null) {
                iMCallBack.Error(-1, channelMessage);
            }
            return;
        }
        Data data = new Data();
        // The message's current msgBody is sent as its content together with its msgSeqId. No
        // local row is updated here.
        data.setType(124);
        data.setTraceid(Utils.getPBTraceId());
        Map<String, Object> updateMap = new HashMap<String, Object>();
        updateMap.put("channelId", channelMessage.getChannelId());
        updateMap.put("msgId", channelMessage.getMsgId());
        updateMap.put("msgSeqId", channelMessage.getMsgSeqId());
        updateMap.put("msgBody", channelMessage.getMsgBody());
        updateMap.put("uid", PreferenceCache.getIMUid());
        updateMap.put("nickName", TextUtils.isEmpty(nickName) ? "" : nickName);
        updateMap.put("extra", TextUtils.isEmpty(extra) ? "" : extra);
        data.setData(updateMap);
        Sender.getSender().sendRequest(data, iMCallBack);
    }

    /**
     * Channel消息已读确认
     */
    public void sendChannelReadMsgReport(final ChannelMessage channelMessage, final String extra, IMCallBack iMCallBack) {
        if (channelMessage == null) {
            if (iMCallBack != null) {
                iMCallBack.Error(-1, channelMessage);
            }
            return;
        }
        Data data = new Data();
        // The read report carries the original sender's uid, the current user as readUid and the
        // message's specialMsgType. Null extra becomes "".
        data.setType(125);
        data.setTraceid(Utils.getPBTraceId());
        Map<String, Object> updateMap = new HashMap<String, Object>();
        updateMap.put("fromUid", channelMessage.getFromUid());
        updateMap.put("channelId", channelMessage.getChannelId());
        updateMap.put("readUid", PreferenceCache.getIMUid());
        updateMap.put("msgId", channelMessage.getMsgId());
        updateMap.put("specialMsgType", channelMessage.getSpecialMsgType());
        updateMap.put("extra", TextUtils.isEmpty(extra) ? "" : extra);
        data.setData(updateMap);
        Sender.getSender().sendRequest(data, iMCallBack);
    }

    public void sendChannelMessage(ChannelMessage chatMessage) {
        if (chatMessage == null) {
            return;
        }
        // A message missing a positive sender uid or a channel id is reported to the global
        // listener as onImParamError(-1), if one is registered, and is not sent.
        if (chatMessage.getFromUid() <= 0 || TextUtils.isEmpty(chatMessage.getChannelId())) {
            if (Muc.getInstance().getGlobleListener() != null) {
                Muc.getInstance().getGlobleListener().onImParamError(-1);
            }
            return;
        }
        // Only messages whose sender is the current IM user are sent. Any other message is logged
        // and dropped without a listener callback.
        if (chatMessage.getFromUid() != IMManager.getManager().getIMUid()) {
            Logger.d("message param is error");
            return;
        }
        // Type 1 is sent directly. Types 2 to 5 are sent directly only if the attachment already
        // has SUCCESS status and a non-empty attachUrl; otherwise they take the background
        // prepare-and-upload path. Type 6 is handled below. Other types are ignored.
        switch (chatMessage.getMsgType()) {
            case 1:
                sendChannelTextMessage(chatMessage);
                break;
            case 2:
                // For example, a voice message retried after its upload succeeded has SUCCESS and
                // a URL, so it is resent without uploading the file again.
                if (chatMessage.getAttachStatus() == ProgressState.SUCCESS.ordinal()
                        && !TextUtils.isEmpty(chatMessage.getAttachUrl())) {
                    sendChannelTextMessage(chatMessage);
                } else {

                    sendChannelVoiceInSubThread(chatMessage);
                }
                break;
            case 3:
                if (chatMessage.getAttachStatus() == ProgressState.SUCCESS
                        .ordinal() && !TextUtils.isEmpty(chatMessage.getAttachUrl())) {
                    sendChannelTextMessage(chatMessage);
                } else {

                    sendChannelImageInSubThread(chatMessage, null);
                }
                break;
            case 4:
                if (chatMessage.getAttachStatus() == ProgressState.SUCCESS
                        .ordinal() && !TextUtils.isEmpty(chatMessage.getAttachUrl())) {
                    sendChannelTextMessage(chatMessage);
                } else {

                    sendChannelVideoInSubThread(chatMessage, null);
                }
                break;
            case 5:
                if (chatMessage.getAttachStatus() == ProgressState.SUCCESS
                        .ordinal() && !TextUtils.isEmpty(chatMessage.getAttachUrl())) {
                    sendChannelTextMessage(chatMessage);
                } else {

                    sendChannelLocationInSubThread(chatMessage);
                }
                break;
            case 6:
                // Type 6 tests originalPath instead of attachUrl: with a local path and no SUCCESS
                // status, the message is queued for upload; otherwise it is sent as an
                // already-uploaded attachment.
                if (!TextUtils.isEmpty(chatMessage.getOriginalPath()) &&
                        chatMessage.getAttachStatus() != ProgressState.SUCCESS.ordinal()) {
                    ArrayList<ChannelMessage> sendList = new ArrayList<>();
                    sendList.add(chatMessage);
                    // The upload entry point takes a list, so the single message is wrapped in a
                    // one-element list.
                    IMManager.getManager().beginToUploadChannelMessages(sendList);
                } else {
                    sendChannelAttachMessage(chatMessage);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Status -1 is set and every listener gets Complete(0) before the network send, so listeners
     * see the message as sending right away. The send itself runs on a background thread.
     */
    public void sendChannelTextMessage(final ChannelMessage chatMessage) {
        final Data data = new Data();
        data.setType(126);
        data.setTraceid(Utils.getPBTraceId());
        chatMessage.setStatus(-1);
        data.setData(chatMessage);
        transferState(0, chatMessage);
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Sender.getSender().sendChannelIMMessage(data, chatMessage);
                    }
                }
        );
    }

    /**
     * Same request as sendChannelTextMessage, but the status is left unchanged and no listener is
     * notified.
     */
    private void sendChannelAttachMessage(final ChannelMessage chatMessage) {
        Logger.e("send channel file msg " + chatMessage.toString());
        final Data data = new Data();
        data.setTraceid(Utils.getPBTraceId());
        data.setType(126);
        data.setData(chatMessage);
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Sender.getSender().sendChannelIMMessage(data, chatMessage);
                    }
                }
        );
    }

    /**
     * 子线程发送语音
     *
     */
    public void sendChannelVoiceInSubThread(final ChannelMessage chatMessage) {
        // Returns at once; the voice is prepared and uploaded on the cache executor.
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(
                new Runnable() {
                    @Override
                    public void run() {
                        sendChannelVoice(chatMessage);
                    }
                }
        );
    }

    private void sendChannelVoice(ChannelMessage chatMessage) {
        // A null message or one without a local path goes to transferFailedState. With a null
        // message that call only returns, so nothing is notified.
        if (chatMessage == null || TextUtils.isEmpty(chatMessage.getOriginalPath())) {
            transferFailedState(chatMessage, "");
            return;
        }
        chatMessage.setStatus(-1);
        String voicePath = chatMessage.getOriginalPath();
        // The attach id is the file name without directory or ".amr"; for example,
        // "/sdcard/rec/v123.amr" gives "v123".
        String voiceName = voicePath.substring(voicePath.lastIndexOf("/") + 1);
        voiceName = voiceName.replace(".amr", "");
        chatMessage.setAttachType(2);
        chatMessage.setAttachId(voiceName);
        chatMessage.setAttachName("");
        chatMessage.setAttachSize(0);
        // attachUrl holds the local path at this point. The upload utility receives the whole
        // message, not this path.
        chatMessage.setAttachUrl(voicePath);
        chatMessage.setAttachPlayTime(chatMessage.getAttachPlayTime());
        // Saving with status -1 before the upload lets beginReSendMessage's status -1 query find
        // the message if the upload does not finish.
        ChannelMessageDao.saveOrUpdate(chatMessage);
        transferState(0, chatMessage);
        readyToUpLoadChannelAttach(chatMessage, voicePath);
    }

    /**
     * 子线程发送视频
     *
     */
    public void sendChannelVideoInSubThread(final ChannelMessage chatMessage,
                                            final HttpListener listener) {
        // Returns at once; sendChannelVideo runs on the cache executor with the given progress
        // listener.
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(
                new Runnable() {
                    @Override
                    public void run() {
                        sendChannelVideo(chatMessage, listener);
                    }
                }
        );
    }

    private void sendChannelVideo(ChannelMessage channelMessage, HttpListener listener) {
        // Video requires originalvideo, not originalPath. A missing value marks the message
        // failed.
        if (channelMessage == null || TextUtils.isEmpty(channelMessage.getOriginalvideo())) {
            transferFailedState(channelMessage, "");
            return;
        }
        // The existing attachId is kept unchanged.
        String voiceName = channelMessage.getAttachId();
        String localVoicePath = channelMessage.getOriginalvideo();
        channelMessage.getOriginalPath();
        // The progress listener is registered under the local video path, the same value later
        // stored in attachUrl.
        ImageCache.getInstance().addImageProgressListener(localVoicePath,
                listener);
        channelMessage.setAttachType(4);
        channelMessage.setAttachId(voiceName);
        channelMessage.setAttachName("");
        // Size is in KB by integer division: a 2,560,000-byte file gives 2500.
        channelMessage.setAttachSize((int) new File(localVoicePath).length() / 1024);
        channelMessage.setAttachUploadTime(System.currentTimeMillis());
        channelMessage.setAttachPlayTime(channelMessage.getAttachPlayTime());
        channelMessage.setAttachUrl(localVoicePath);
        channelMessage.setStatus(-1);
        ChannelMessageDao.saveOrUpdate(channelMessage);
        transferState(0, channelMessage);
        readyToUpLoadChannelAttach(channelMessage, localVoicePath);
    }

    /**
     * 子线程发送定位
     *
     */
    public void sendChannelLocationInSubThread(final ChannelMessage chatMessage) {
        // Location messages reuse the image path with no progress listener, so they need an
        // originalPath and must pass fillImageFileData.
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(
                new Runnable() {
                    @Override
                    public void run() {
                        sendChannelImage(chatMessage, null);
                    }
                }
        );
    }

    /**
     * 子线程发送图片
     *
     */
    public void sendChannelImageInSubThread(final ChannelMessage chatMessage,
                                            final HttpListener listener) {
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(
                new Runnable() {
                    @Override
                    public void run() {
                        sendChannelImage(chatMessage, listener);
                    }
                }
        );
    }

    /**
     * Synchronized on the singleton, so image preparation started from several executor threads
     * runs one at a time. It also shares that monitor with readyToUpLoadChannelAttach.
     */
    private synchronized void sendChannelImage(ChannelMessage chatMessage, HttpListener listener) {
        if (chatMessage == null) {
            transferFailedState(chatMessage, "");
            return;
        }
        if (TextUtils.isEmpty(chatMessage.getOriginalPath())) {
            transferFailedState(chatMessage, "");
            return;
        }
        // If filling the image data fails, listeners get Error(-1), but status and attachStatus
        // are not changed or saved, unlike in transferFailedState.
        if (!FillImageMsgUtils.fillImageFileData(chatMessage)) {
            Logger.e("error: compress image and set data error please check your code");
            transferState(-1, chatMessage);
            return;
        }
        // attachUrl is read after fillImageFileData has run, so the listener key and upload use
        // whatever value that call set.
        String url = chatMessage.getAttachUrl();
        ImageCache.getInstance().addImageProgressListener(url,
                listener);
        chatMessage.setStatus(-1);
        ChannelMessageDao.saveOrUpdate(chatMessage);
        transferState(0, chatMessage);
        readyToUpLoadChannelAttach(chatMessage, url);
    }

    /**
     * 组群聊--上传附件
     */
    private synchronized void readyToUpLoadChannelAttach(final ChannelMessage chatMessage,
                                                         final String url) {
        // Delegates to AttachUploadUtils with the whole message. It is synchronized on this
        // instance together with sendChannelImage.
        AttachUploadUtils.getInstance().uploadAttach(chatMessage);
    }

    /**
     * 群发fail反馈
     *
     */
    public void fireErrorListener(int errorCode, final ChannelMessage chatMessage) {
        // chatMessage must be non-null. The message is stored with status -2 and the code is
        // broadcast. A code of 0 would reach listeners as Complete, because transferState branches
        // only on zero.
        chatMessage.setStatus(-2);
        ChannelMessageDao.saveOrUpdate(chatMessage);
        transferState(errorCode, chatMessage);
    }

    /**
     * 群发success反馈
     *
     */
    public void fireSuccessListener(final ChannelMessage temp, final ChannelMessage callBackMessage) {
        //更新状态，更新page
        ChannelMessageDao.deleteMessage(temp.getMsgId());
        // After the local row for this msgId is deleted, the server's sendTime, seq id, status and
        // unread count are copied onto temp. temp is not saved back in this method.
        temp.setSendTime(callBackMessage.getSendTime());
        temp.setMsgSeqId(callBackMessage.getMsgSeqId());
        temp.setStatus(callBackMessage.getStatus());
        temp.setUnReaderNum(callBackMessage.getUnReaderNum());
        Logger.d("sendReadReportBySuc sync response msgid:" + temp.getMsgId()
                + " unReadNum:" + temp.getUnReaderNum());
        transferState(0, temp);
        //首次为频道初始化
        ChannelInfo channelInfo = ChannelMuc.getInstance().
                mapChannelList.get(temp.getChannelId());
        if (channelInfo != null) {
            // maxSeqId only moves forward. With max 40 and a reply seq of 42, both max and
            // lastMsgTime update; a reply seq of 38 leaves both unchanged. An equal seq still
            // refreshes the time.
            if (channelInfo.getMaxSeqId() <= temp.getMsgSeqId()) {
                channelInfo.setMaxSeqId(temp.getMsgSeqId());
                channelInfo.setLastMsgTime(temp.getSendTime());
            }
        } else {
            // A channel not yet in the map gets a new entry with readSeqId equal to maxSeqId, so
            // the new entry starts with nothing between the read and max sequence ids.
            ChannelInfo channelInfoTmp = new ChannelInfo();
            channelInfoTmp.setChannelId(temp.getChannelId());
            channelInfoTmp.setChannelType(temp.getChannelType());
            channelInfoTmp.setChannelName(temp.getChannelName());
            channelInfoTmp.setLastMsgTime(temp.getSendTime());
            channelInfoTmp.setSepcialMsgCount(0L);
            channelInfoTmp.setMaxSeqId(temp.getMsgSeqId());
            channelInfoTmp.setReadSeqId(temp.getMsgSeqId());
            ChannelMuc.getInstance().mapChannelList.put(channelInfoTmp.getChannelId(), channelInfoTmp);
        }
        //更新列表
        ChannelMuc.getInstance().fireChannelListListener();
        //重发逻辑
        if (DelaySend.getInstance().removeMessageFromPool(callBackMessage.getMsgId())) {
            // The next resend starts only when the acknowledged message was in the DelaySend pool.
            // This is what chains resends one after another.
            isReSendNext(0);
        }
    }

    /**
     * 业务类型送达失败情况处理，如图片、语音、视频
     *
     */
    public void transferFailedState(final ChannelMessage msg, final String localPath) {
        // The progress listener is removed before the null check, so it is removed even when msg
        // is null.
        if (!TextUtils.isEmpty(localPath)) {
            ImageCache.getInstance().removeImageProgressListener(
                    localPath);
        }
        if (msg == null) {
            return;
        }
        msg.setAttachStatus(ProgressState.FAILED.ordinal());
        // Every non-null message gets attachStatus FAILED, but only the current user's own
        // messages get status -2.
        if (msg.isSelf(PreferenceCache.getIMUid())) {
            msg.setStatus(-2);
        }
        ChannelMessageDao.saveOrUpdate(msg);
        transferState(-1, msg);

    }

    public void transferPauseFile(final ChannelMessage msg) {
        // msg must be non-null. Own messages go back to status -1, the same value the resend scan
        // queries, and listeners get Complete(0) rather than Error.
        msg.setAttachStatus(ProgressState.PAUSE.ordinal());
        if (msg.isSelf(PreferenceCache.getIMUid())) {
            msg.setStatus(-1);
        }
        ChannelMessageDao.saveOrUpdate(msg);
        transferState(0, msg);
    }

    /**
     * 通知发送消息回执监听，0为成功，其余为失败
     *
     */
    public void transferState(int error_code, final ChannelMessage msg) {
        // Broadcasts to every listener in Sender's list: code 0 calls Complete, and any other
        // value calls Error with that code.
        Logger.d("sendMsgCallBack transferState 发送消息回执监听个数:" +
                Sender.getSender().getIMsgListeners().size());
        for (IMCallBack i : Sender.getSender().getIMsgListeners()) {
            if (error_code == 0) {
                i.Complete(error_code, msg);
            } else {
                i.Error(error_code, msg);
            }
        }
    }

    /**
     * 下一条重发机制检查
     *
     */
    private void isReSendNext(int errorCode) {
        // The resend chain continues only if the current user still has messages at status -1.
        // Otherwise it only logs when file transfer on mobile network is allowed.
        Logger.d("createDelayNode ReSendNext!!!!");
        //检查文本
        List<ChannelMessage> sendMsgList = ChannelMessageDao.getMessageListByStatus(
                PreferenceCache.getIMUid(), -1);
        if (!sendMsgList.isEmpty()) {
            beginReSendMessage();
        } else {
            if (FileTransmitManagerInstance.INSTANCE.isTransmitAllowedInMobileNet()) {
                Logger.d("createDelayNode ReSendNext File!!!!");
            }
        }
    }

    /**
     * 业务类型送达失败情况处理，如text,图片、语音、视频
     *
     */
    public void fireListenerReSendFailure(final int error_code, final ChannelMessage chatMessage) {
        // Text messages are stored with status -2 and get Error(-1). Other types go through
        // transferFailedState, using attachUrl as the progress-listener key.
        if (chatMessage.getMsgType() == 1) {
            chatMessage.setStatus(-2);
            ChannelMessageDao.saveOrUpdate(chatMessage);

            transferState(-1, chatMessage);
        } else {
            transferFailedState(chatMessage, chatMessage.getAttachUrl());
        }
    }

    /**
     * 下一条重发消息检查
     *
     */
    public void beginReSendMessage() {
        // With no network, it returns before anything is queued. The chain then resumes only on a
        // later call.
        if (!NetUtils.isNetAvailable(Sender.getSender()
                .getContext())) {
            Logger.e("beginReSendMessage check network is not available");
            return;
        }
        try {
            // Blocks the calling thread for 200 ms before querying, which includes
            // fireSuccessListener's thread when called through isReSendNext. An interrupt is
            // printed and the method continues.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        final List<ChannelMessage> textList = ChannelMessageDao.getMessageListByStatus(
                PreferenceCache.getIMUid(), -1);
        if (!textList.isEmpty()) {
            // Only the first status -1 message is resent per call; the next waits for this one's
            // success callback. A null first element ends the chain.
            final ChannelMessage message = textList.get(0);
            if (message == null) {
                return;
            }
            Logger.d("createDelayNode beginsend msgid:" + message.getMsgId() + " body:" +
                    message.getMsgBody()+ " seqid:" + message.getMsgSeqId() + " msgtype:" + message.getMsgType());
            // The message enters the pool before it is sent, so fireSuccessListener can remove it
            // and start the next resend.
            DelaySend.getInstance().putMessageInPool(message);
            // Text is resent directly. Other types go to the background: types 2 to 5 are uploaded
            // again from the stored message, and any other type, such as 6, is resent as a
            // message.
            if (message.getMsgType() == 1) {
                reSendMessage(message);
            } else {
                //file
                XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (message.getMsgType() == 3
                                        || message.getMsgType() == 2
                                        || message.getMsgType() == 5
                                        || message.getMsgType() == 4) {
                                    readyToUpLoadChannelAttach(message, message.getAttachUrl());
                                } else {
                                    reSendMessage(message);
                                }
                            }
                        }
                );

            }
        }
    }

    /**
     * Same type-126 request as sendChannelTextMessage, but no listener is notified. The log line
     * includes the message body.
     */
    public void reSendMessage(final ChannelMessage message) {
        final Data data = new Data();
        data.setType(126);
        data.setTraceid(Utils.getPBTraceId());
        message.setStatus(-1);
        data.setData(message);
        Logger.d("createDelayNode delaysend message msgid:" + message.getMsgId() + " body:" +
                message.getMsgBody() + " traceid:" + data.getTraceid());
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Sender.getSender().sendChannelIMMessage(data, message);
                    }
                }
        );
    }

    /**
     * Fetches the server list, merges it into ChannelMuc's map and passes the same list, possibly
     * null, on to the caller's listener.
     */
    public void pullChannelList(final IChannelListener channelListener) {
        ChannelBusiness.getInstance().getChannelList(new IChannelListener() {
            @Override
            public void onCoversationUpdate(List<ChannelInfo> channelInfos) {
                if (channelInfos != null) {
                    for (ChannelInfo channelInfo : channelInfos) {
                        if (channelInfo != null) {
                            //保留本地较大的readseqid
                            if (!TextUtils.isEmpty(channelInfo.getChannelId())) {
                                ChannelInfo temp = ChannelMuc.getInstance().mapChannelList.get(channelInfo.getChannelId());
                                // The larger readSeqId is kept: with a local value of 30 and a
                                // server value of 25, the stored server object gets 30. All other
                                // fields of the entry are replaced by the server's.
                                if (temp != null && temp.getReadSeqId() > channelInfo.getReadSeqId()) {
                                    channelInfo.setReadSeqId(temp.getReadSeqId());
                                }
                            }
                            // Entries are put into the map even when their channel id is empty;
                            // only the readSeqId merge is skipped for them.
                            ChannelMuc.getInstance().mapChannelList.put(channelInfo.getChannelId(), channelInfo);
                        }
                    }
                }
                if (channelListener != null) {
                    channelListener.onCoversationUpdate(channelInfos);
                }
            }
        });
    }

    public List<ChannelInfo> getChannelListFromLoacal() {
        // Returns a new list copied from the map's values. An empty map gives a new empty list, so
        // the result is never null.
        Collection<ChannelInfo> channelInfoCollection = ChannelMuc.getInstance().mapChannelList.values();
        if (channelInfoCollection.size() > 0) {
            return new ArrayList<>(channelInfoCollection);
        }
        return new ArrayList<>();
    }

    /**
     * 转发消息调用此接口即可
     *
     * @param chatMessage
     */
    public void sendForwardMessage(final ChannelMessage chatMessage, long forwardToUid) {
        // Only messages sent by the current user are forwarded. For any other message, nothing is
        // sent and no callback runs.
        if (chatMessage.getFromUid() > 0
                && chatMessage.getFromUid() == IMManager.getManager().getIMUid()) {

            // When forwardToUid equals the current uid, the message's upload state is checked on a
            // background thread first. Any other target goes straight to the text send path.
            if (forwardToUid == PreferenceCache.getIMUid()) {
                XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // A type-6 message with an unfinished upload is restarted through
                                // IMManager. Types 2 to 5 in the same state get status -1,
                                // attachStatus LOADING and a new upload. All other cases fall
                                // through to sendChannelTextMessage.
                                if (chatMessage.getMsgType() == 6) {
                                    if (!TextUtils.isEmpty(chatMessage.getOriginalPath()) &&
                                            chatMessage.getAttachStatus() != ProgressState.SUCCESS.ordinal()) {
                                        IMManager.getManager().reStartUploadChannelMessage(chatMessage);
                                        return;
                                    }
                                } else if (chatMessage.getMsgType() == 3
                                        || chatMessage.getMsgType() == 2
                                        || chatMessage.getMsgType() == 5
                                        || chatMessage.getMsgType() == 4) {

                                    if (!TextUtils.isEmpty(chatMessage.getOriginalPath()) &&
                                            chatMessage.getAttachStatus() != ProgressState.SUCCESS.ordinal()) {

                                        chatMessage.setStatus(-1);
                                        chatMessage.setAttachStatus(
                                                ProgressState.LOADING.ordinal());
                                        readyToUpLoadChannelAttach(chatMessage, chatMessage.getAttachUrl());
                                        return;
                                    }
                                }
                                chatMessage.setStatus(-1);
                                sendChannelTextMessage(chatMessage);
                            }
                        }
                );
            } else {
                chatMessage.setStatus(-1);
                sendChannelTextMessage(chatMessage);
            }
        }
    }

    /**
     * 改变上下线状态
     *
     * @param state
     * @param iMCallBack
     */
    public void sendChangeOnlineState(int state, IMCallBack iMCallBack) {
        // Accepts states 1 to 6 inclusive, so 0 or 7 is rejected. iMCallBack must be non-null
        // here, since the rejection calls it without a check.
        if (state < 1 || state > 6) {
            Logger.d("sendChangeOnlineState state is wrong  " + state);
            iMCallBack.Error(-1, "state is wrong");
            return;
        }
        Map<String, Object> channeldeleteMap = new HashMap<>();
        // The payload holds a fixed clientId value, the current uid, the state and an empty extra.
        // It is sent as a JSON string, like the read-sequence request.
        channeldeleteMap.put("clientId", 11);
        channeldeleteMap.put("uid", PreferenceCache.getIMUid());
        channeldeleteMap.put("state", state);
        channeldeleteMap.put("extra", "");
        Data data = new Data();
        data.setType(127);
        data.setTraceid(Utils.getPBTraceId());
        data.setData(JSON.toJSONString(channeldeleteMap));
        //发送
        Sender.getSender().sendRequest(data, iMCallBack);
    }
}
