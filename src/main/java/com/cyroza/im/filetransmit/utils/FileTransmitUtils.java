/*
 * Bulk pause and restart of file transfers for two message kinds, channel messages and X messages,
 * plus status updates and validity checks for them. The restart methods first return when the
 * network is unavailable, wait 200 ms, then ask the DAOs for file messages whose attach status is
 * LOADING or FAILED and hand each to FileTransmitManagerInstance.INSTANCE as an upload or a
 * download. The pause methods do the same with LOADING-only lists and without a network check. The
 * change helpers set fields on the passed object first, then write those same values to the
 * database by msgId.
 */
package com.cyroza.im.filetransmit.utils;

import android.text.TextUtils;

import com.cyroza.im.constants.ProgressState;
import com.cyroza.im.db.dao.ChannelMessageDao;
import com.cyroza.im.db.dao.XMessageDao;
import com.cyroza.im.filetransmit.FileTransmitManagerInstance;
import com.cyroza.im.manager.Sender;
import com.cyroza.im.model.BaseMsg;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.model.channebean.ChannelMessage;
import com.cyroza.im.utils.Logger;
import com.cyroza.im.utils.NetUtils;
import com.cyroza.im.utils.PreferenceCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileTransmitUtils {


    /**
     * Restarts every channel file transfer left in LOADING or FAILED state, and does nothing when
     * the network check fails. Messages for which isSelf is true given the stored IM uid are
     * restarted as uploads, and all others as downloads.
     */
    public static void beginRestartAllTransmitChannelFileMsg(){

        if (!NetUtils.isNetAvailable(Sender.getSender().getContext())) {
            Logger.e("beginReSendAllLoadingChannelFileMsg check network is not available");
            return;
        }
        try {
            // Blocks the calling thread for 200 ms before querying. An interrupt is only printed,
            // and the method carries on.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        List<ChannelMessage> list = getToTransmitChannelFileMsg();
        // A null or empty list from the DAO means there is nothing to restart.
        if (list != null && !list.isEmpty()) {
            for (ChannelMessage msg : list) {
                if(msg.isSelf(PreferenceCache.getIMUid())){
                    Logger.d("beginReSendAllLoadingChannelFileMsg msgid=" + msg.getMsgId() + msg.getMsgSeqId() + " msgtype:" + msg.getMsgType());
                    FileTransmitManagerInstance.INSTANCE.restartUploadFile(msg);
                }else{
                    Logger.d("beginReDownloadAllLoadingChannelFileMsg msgid=" + msg.getMsgId() + msg.getMsgSeqId() + " msgtype:" + msg.getMsgType());
                    FileTransmitManagerInstance.INSTANCE.restartDownloadFile(msg);
                }

            }
        }

    }

    /**
     * Unlike the restart path, this has no network check and selects only LOADING messages, so
     * FAILED transfers are not touched. Direction is chosen as in the restart: isSelf true pauses
     * the upload, otherwise the download.
     */
    public static void pauseAllLoadingChannelMsgFileMsg(){

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        List<ChannelMessage> list = FileTransmitUtils.getLoadingChannelFileMsg();

        if (list != null && !list.isEmpty()) {

            for (ChannelMessage msg : list) {
                if(msg.isSelf(PreferenceCache.getIMUid())){
                    Logger.d("pauseAllUploadLoadingChannelFileMsg msgid=" + msg.getMsgId() + msg.getMsgSeqId() + " msgtype:" + msg.getMsgType());
                    FileTransmitManagerInstance.INSTANCE.pauseUploadFile(msg);
                }else{
                    Logger.d("pauseAllDownloadLoadingChannelFileMsg msgid=" + msg.getMsgId() + msg.getMsgSeqId() + " msgtype:" + msg.getMsgType());
                    FileTransmitManagerInstance.INSTANCE.pauseDownloadFile(msg);
                }
            }
        }


    }

    /**
     * X-message counterpart of the channel restart, with the same network check and delay. Here
     * direction comes from the local original path rather than from the sender.
     */
    public static void beginRestartAllTransmitXMsgFileMsg(){

        //第一步 检测网络是否可用
        if (!NetUtils.isNetAvailable(Sender.getSender().getContext())) {
            Logger.e("beginReDownloadAllLoadingXMsgFileMsg check network is not available");
            return;
        }

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        List<XMessage> list = FileTransmitUtils.getToTransmitXFileMsg();
        if (list != null && !list.isEmpty()) {
            for (XMessage msg : list) {

                // For example, a message with an empty original path goes to restartDownloadFile,
                // and one with a path set goes to restartUploadFile.
                if(!TextUtils.isEmpty(msg.getOriginalPath())){
                    Logger.e("beginResendAllLoadingXMsgFileMsg=" + msg.getMsgId() + msg.getMsgSeqId() + " msgtype:" + msg.getMsgType());
                    FileTransmitManagerInstance.INSTANCE.restartUploadFile(msg);
                }else{
                    Logger.e("beginResendAllLoadingXMsgFileMsg=" + msg.getMsgId() + msg.getMsgSeqId() + " msgtype:" + msg.getMsgType());
                    FileTransmitManagerInstance.INSTANCE.restartDownloadFile(msg);
                }

            }
        }

    }

    /**
     * Pauses X-message transfers in LOADING state only. The test is written the other way round
     * from the restart method but routes the same way: an empty original path pauses the download,
     * and a set path pauses the upload.
     */
    public static void pauseAllLoadingXMsgFileMsg(){

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        List<XMessage> list = FileTransmitUtils.getLoadingXFileMsg();

        if (list != null && !list.isEmpty()) {

            for (XMessage msg : list) {

                if(TextUtils.isEmpty(msg.getOriginalPath())){

                    Logger.e("pauseDownloadFileLoadingXMsgFileMsg=" + msg.getMsgId() + msg.getMsgSeqId() + " msgtype:" + msg.getMsgType());
                    FileTransmitManagerInstance.INSTANCE.pauseDownloadFile(msg);
                }else{
                    Logger.e("pauseUploadFileLoadingXMsgFileMsg=" + msg.getMsgId() + msg.getMsgSeqId() + " msgtype:" + msg.getMsgType());
                    FileTransmitManagerInstance.INSTANCE.pauseUploadFile(msg);
                }
            }
        }

    }

    /**
     * Queries X messages of type 6 whose attach status is LOADING or FAILED. Statuses are passed
     * as ProgressState ordinals, so the order of the ProgressState constants must match the values
     * stored in the database.
     */
    public static List<XMessage> getToTransmitXFileMsg() {
        List<Integer> msgList = new ArrayList<>();
        msgList.add(6); //消息类型为文件

        List<Integer> attachList = new ArrayList<>();
        attachList.add(ProgressState.LOADING.ordinal()); //发出去没有结果状态，或者发送失败状态
        attachList.add(ProgressState.FAILED.ordinal());

        return XMessageDao.getMessageListByAttachStatus("", msgList, attachList);
    }

    /**
     * Same query as getToTransmitXFileMsg but with LOADING only; the pause path uses it.
     */
    private static List<XMessage> getLoadingXFileMsg() {
        List<Integer> msgList = new ArrayList<>();
        msgList.add(6);
        List<Integer> attachList = new ArrayList<>();
        attachList.add(ProgressState.LOADING.ordinal());

        return XMessageDao.getMessageListByAttachStatus("", msgList, attachList);
    }

    /**
     * Passes the current IM uid and the LOADING ordinal to the channel DAO; the pause path uses
     * it.
     */
    private static List<ChannelMessage> getLoadingChannelFileMsg(){

        List<Integer> attachList = new ArrayList<>();
        attachList.add(ProgressState.LOADING.ordinal());
        return ChannelMessageDao.getInTransmitFileMessageListByAttachStatus(PreferenceCache.getIMUid(), attachList);
    }

    /**
     * 可能是断点续传的恢复操作，所以是返回attachStatus 为 loading/failed状态的
     * @return
     */
    public static List<ChannelMessage> getToTransmitChannelFileMsg(){

        // Listing both LOADING and FAILED lets a transfer that was cut off or that failed be
        // picked up again by the restart path.
        List<Integer> attachList = new ArrayList<>();
        attachList.add(ProgressState.LOADING.ordinal());
        attachList.add(ProgressState.FAILED.ordinal());
        return ChannelMessageDao.getInTransmitFileMessageListByAttachStatus(PreferenceCache.getIMUid(), attachList);

    }

    /**
     * Sets both fields on the in-memory message, then persists them by msgId using the values just
     * set, so the object and the row agree. A null message is logged and ignored.
     */
    public static void changeXMsgStatusAndAttachStatus(XMessage msg, int status, int attachStatus) {
        if (checkParamNull(msg)) return;
        Logger.e("changeMsgStatus msgId=" + msg.getMsgId() + " msgStatus=" + status + " attachStatus=" + attachStatus);
        msg.setStatus(status);
        msg.setAttachStatus(attachStatus);
        XMessageDao.updateMsgStatusAndAttachFileStatus(msg.getMsgId(), msg.getStatus(),
                msg.getAttachStatus());
    }

    /**
     * Changes only the attach status; the message status in memory and in the database stays as it
     * was.
     */
    public static void changeXMsgAttachStatus(XMessage msg, int attachStatus) {
        if (checkParamNull(msg)) return;
        Logger.e("changeXMsgAttachStatus  msgStatus=" + attachStatus);
        msg.setAttachStatus(attachStatus);
        XMessageDao.updateMessageAttachStatus(msg.getMsgId(), attachStatus);
    }

    /**
     * Channel variant with the same set-then-persist order, but it writes no log entry.
     */
    public static void changeChannelMsgAttachStatus(ChannelMessage msg, int attachStatus) {
        if (checkParamNull(msg)) return;

        msg.setAttachStatus(attachStatus);
        ChannelMessageDao.updateAttachStatus(msg.getMsgId(), msg.getAttachStatus());
    }

    /**
     * Updates status and attach status together in one DAO call, after setting both on the object.
     */
    public static void changeChannelMsgStatusAndAttachStatus(ChannelMessage msg, int status, int attachStatus){

        if(checkParamNull(msg)) return;
        msg.setStatus(status);
        msg.setAttachStatus(attachStatus);
        ChannelMessageDao.updateAttachFileStatus(msg.getMsgId(), msg.getStatus(),
                msg.getAttachStatus());

    }

    /**
     * Updates only the message status; null input returns without touching the database.
     */
    public static void changeChannelMsgStatus(ChannelMessage msg, int status){

        if(checkParamNull(msg)){
            return;
        }
        msg.setStatus(status);
        ChannelMessageDao.updateMsgStatus(msg.getMsgId(), msg.getStatus());

    }

    /**
     * Returns true when the message should be skipped. That happens for a null message, an empty
     * msgId or attachId, a type other than 6, or a stored copy whose type is 209. A message not
     * yet in the database counts as valid: for example, msgId and attachId set, type 6 and no row
     * gives false.
     */
    public static boolean checkMsgTypeError(ChannelMessage msg){

        if(msg == null){
            Logger.e("msg cannot be null");
            return true;
        }

        if(!TextUtils.isEmpty(msg.getMsgId()) && !TextUtils.isEmpty(msg.getAttachId())
                && msg.getMsgType() == 6){

            String msgId = msg.getMsgId();

            // The stored copy is checked as well as the passed object, because the row's type can
            // differ from the type on the object in hand.
            ChannelMessage channelMessageDBCopy = ChannelMessageDao.getMessageByMsgId(msgId);

            if(channelMessageDBCopy == null){
                //but 我库里没不存在呀
                Logger.e("msg have not save into db, no error ");
                return false;

            }else if(209 == channelMessageDBCopy.getMsgType()){
                //消息被撤回了
                Logger.e("msg msgId=" + msgId + "has been revoked now msg type is " + channelMessageDBCopy.getMsgType() +"need not callback");
                return true;
            }

            return false;
        }else{

            Logger.e("msg msgId=" + msg.getMsgId() +" param is not full " + msg.toString());
            return true;
        }

    }

    /**
     * Same rules and results as the channel overload, but the stored copy is looked up through
     * XMessageDao.
     */
    public static boolean checkMsgTypeError(XMessage msg){

        if(msg == null){
            Logger.e("msg cannot be null");
            return true;
        }

        if(!TextUtils.isEmpty(msg.getMsgId()) && !TextUtils.isEmpty(msg.getAttachId())
                && msg.getMsgType() == 6){

            String msgId = msg.getMsgId();

            XMessage channelMessageDBCopy = XMessageDao.getMessageByMsgId(msgId);

            if(channelMessageDBCopy == null){
                //but 我库里没不存在呀
                Logger.e("msg have not save into db, no error ");
                return false;

            }else if(209 == channelMessageDBCopy.getMsgType()){
                //消息被撤回了
                Logger.e("msg msgId=" + msgId + "has been revoked now msg type is " + channelMessageDBCopy.getMsgType() +"need not callback");
                return true;
            }

            return false;
        }else{

            Logger.e("msg msgId=" + msg.getMsgId() +" param is not full " + msg.toString());
            return true;
        }

    }

    /**
     * Accepts an upload only when the original path is non-empty and names an existing regular
     * file with non-zero length. For example, a directory path or a zero-byte file returns false.
     * The path is checked for emptiness before any File is built from it.
     */
    public static boolean checkUploadFileMsgValid(BaseMsg msg){

        if(msg == null || TextUtils.isEmpty(msg.getOriginalPath())){
            Logger.e("msg to up load is not a valid upload file msg，msg is null or originalFile path is empty ");
            return false;
        }
        File file = new File(msg.getOriginalPath());
        if(!file.exists()){
            Logger.e("msg to up load is not a valid upload file msg，originalFile not exist or file length is 0");
            return false;
        }
        if(file.isDirectory()){ //过滤下图片文件夹路径
            Logger.e("msg to up load is not a valid upload file msg，originalFile not a file but a directory");
            return false;
        }
        if(0 == file.length()){
            Logger.e("msg to up load is not a valid upload file msg， originalFile length is 0");
            return false;
        }
        return true;
    }

    /**
     * Logs and returns true for null, and false otherwise; callers return early when it is true.
     */
    private static<T> boolean checkParamNull(T msg) {
        if (msg == null) {
            Logger.e("param msg cannot be null");
            return true;
        }
        return false;
    }

}
