/*
 * Adds channel-message bookkeeping in front of the shared transmit logic, using the channel
 * uploader and downloader singletons. Before an upload or restarted upload it sets each message's
 * status and attachment status through FileTransmitUtils. Before a download it makes sure a stored
 * copy exists with its attachment status set to LOADING and hands that copy to the downloader.
 * Pausing or restarting everything is delegated to FileTransmitUtils.
 */
package com.cyroza.im.filetransmit.realtransmit.transmit;

import com.cyroza.im.constants.ProgressState;
import com.cyroza.im.db.dao.ChannelMessageDao;
import com.cyroza.im.filetransmit.realtransmit.download.ChannelFileDownloaderInstance;
import com.cyroza.im.filetransmit.realtransmit.interfaze.IFileDownload;
import com.cyroza.im.filetransmit.realtransmit.interfaze.IFileUpload;
import com.cyroza.im.filetransmit.realtransmit.upload.ChannelFileUploaderInstance;
import com.cyroza.im.filetransmit.utils.FileTransmitUtils;
import com.cyroza.im.model.channebean.ChannelMessage;

import java.util.List;

public class ChannelFileTransmit extends BaseFileTransmit<ChannelMessage> {

    @Override
    public IFileDownload<ChannelMessage> getFileDownloader() {
        return ChannelFileDownloaderInstance.INSTANCE;
    }

    @Override
    public IFileUpload<ChannelMessage> getFileUploader() {
        return ChannelFileUploaderInstance.INSTANCE;
    }

    @Override
    public void uploadFile(ChannelMessage saveMessage) {
        changeMsgStatusToSendingAndLoading(saveMessage);
        super.uploadFile(saveMessage);
    }

    @Override
    public void uploadFile(List<ChannelMessage> msgList) {
        // A null or empty list returns here without reaching the uploader; unlike the XMessage
        // version, list entries are not checked for validity.
        if (msgList == null || msgList.isEmpty()) {
            return;
        }

        for (ChannelMessage channelMessage : msgList) {
            changeMsgStatusToSendingAndLoading(channelMessage);
        }

        super.uploadFile(msgList);
    }

    @Override
    public void restartUploadFile(ChannelMessage saveMessage) {
        changeMsgStatusToSendingAndLoading(saveMessage);
        super.restartUploadFile(saveMessage);
    }


    @Override
    public void downloadFile(ChannelMessage saveMessage) {
        // The downloader receives the message returned here, which may be the stored copy rather
        // than the caller's object.
        saveMessage = saveAndSetMsgStatus(saveMessage);
        super.downloadFile(saveMessage);
    }

    private ChannelMessage saveAndSetMsgStatus(ChannelMessage saveMessage) {
        // Looks the message up by msgId, and a stored copy takes the place of the passed object,
        // so its saved fields are what the downloader sees. Example: if the caller passes a fresh
        // object whose msgId is already stored, the stored row is set to LOADING and returned.
        ChannelMessage tempMsg = ChannelMessageDao.getChannelMessageByMsgId(saveMessage.getMsgId());
        if (tempMsg != null) {
            saveMessage = tempMsg;
            changeMsgAttachStatusToLoading(saveMessage);
        } else {
            //由于频道这边有可能不存储直接下载的文件消息，所以在这里初始化一下附件状态
            saveMessage.setAttachStatus(ProgressState.LOADING.ordinal());
            ChannelMessageDao.saveOrUpdate(saveMessage);
        }
        return saveMessage;
    }


    @Override
    public void restartDownloadFile(ChannelMessage saveMessage) {
        saveMessage = saveAndSetMsgStatus(saveMessage);
        super.restartDownloadFile(saveMessage);
    }

    @Override
    public void onRestartAll() {
        FileTransmitUtils.beginRestartAllTransmitChannelFileMsg();
    }

    @Override
    public void onPauseAllChangeState() {
        FileTransmitUtils.pauseAllLoadingChannelMsgFileMsg();
    }

    private void changeMsgStatusToSendingAndLoading(ChannelMessage saveMessage) {
        FileTransmitUtils.changeChannelMsgStatusAndAttachStatus(saveMessage, -1, ProgressState.LOADING.ordinal());
    }

    private void changeMsgAttachStatusToLoading(ChannelMessage saveMessage) {
        FileTransmitUtils.changeChannelMsgAttachStatus(saveMessage, ProgressState.LOADING.ordinal());
    }
}
