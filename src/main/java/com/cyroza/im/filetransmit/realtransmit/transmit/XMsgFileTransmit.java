/*
 * Adds XMessage bookkeeping in front of the shared transmit logic, using the XMessage uploader and
 * downloader singletons. Uploads and restarted uploads go ahead only for messages that pass
 * FileTransmitUtils.checkUploadFileMsgValid, and each accepted message has its status and
 * attachment status changed first. Downloads only set the attachment status to LOADING before
 * delegating. Pausing or restarting everything is handed to FileTransmitUtils.
 */
package com.cyroza.im.filetransmit.realtransmit.transmit;

import com.cyroza.im.constants.ProgressState;
import com.cyroza.im.filetransmit.realtransmit.download.XMsgFileDownloaderInstance;
import com.cyroza.im.filetransmit.realtransmit.interfaze.IFileDownload;
import com.cyroza.im.filetransmit.realtransmit.interfaze.IFileUpload;
import com.cyroza.im.filetransmit.realtransmit.upload.XMsgFileUploaderInstance;
import com.cyroza.im.filetransmit.utils.FileTransmitUtils;
import com.cyroza.im.model.BaseMsg;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.utils.Logger;

import java.util.Iterator;
import java.util.List;

public class XMsgFileTransmit extends BaseFileTransmit<XMessage> {

    @Override
    public IFileDownload<XMessage> getFileDownloader() {

        return XMsgFileDownloaderInstance.INSTANCE;
    }

    @Override
    public IFileUpload<XMessage> getFileUploader() {

        return XMsgFileUploaderInstance.INSTANCE;
    }

    @Override
    public void uploadFile(XMessage saveMessage) {
        // An invalid message is dropped with no log and no callback, because the base upload does
        // not check it.
        if (checkUploadFileMsgValid(saveMessage)) {
            changeMsgStatusToSendingAndLoading(saveMessage);
            super.uploadFile(saveMessage);
        }
    }

    @Override
    public void uploadFile(List<XMessage> msgList) {
        // Null or empty input is logged and never reaches the uploader.
        if (msgList == null || msgList.isEmpty()) {
            Logger.e("msg list to up load is null or empty");
            return;
        }

        // Filters the caller's list in place through the iterator, removing invalid entries so
        // only valid ones go on. Example: three messages with one invalid leaves two in the
        // caller's list, both marked before upload. If every entry is invalid, the uploader still
        // receives the now-empty list.
        Iterator<XMessage> iterator = msgList.iterator();
        while (iterator.hasNext()) {
            XMessage waitToUploadMsg = iterator.next();
            boolean msgValid = checkUploadFileMsgValid(waitToUploadMsg);
            if (msgValid) {
                changeMsgStatusToSendingAndLoading(waitToUploadMsg);
            } else {
                Logger.e("msg to up load is not a valid upload file msg， removed from upload list msgId=" + waitToUploadMsg.getMsgId());
                iterator.remove();
            }
        }
        super.uploadFile(msgList);
    }

    @Override
    public void restartUploadFile(XMessage saveMessage) {
        if (checkUploadFileMsgValid(saveMessage)) {
            changeMsgStatusToSendingAndLoading(saveMessage);
            super.restartUploadFile(saveMessage);
        }
    }

    @Override
    public void downloadFile(XMessage saveMessage) {
        // Unlike the channel version, the passed message is updated as it is, with no lookup of a
        // stored copy.
        changeAttachStatusToLoading(saveMessage);
        super.downloadFile(saveMessage);
    }

    @Override
    public void restartDownloadFile(XMessage saveMessage) {
        changeAttachStatusToLoading(saveMessage);
        super.restartDownloadFile(saveMessage);
    }


    @Override
    public void onPauseAllChangeState() {
        FileTransmitUtils.pauseAllLoadingXMsgFileMsg();
    }

    @Override
    public void onRestartAll() {
        FileTransmitUtils.beginRestartAllTransmitXMsgFileMsg();
    }

    private void changeAttachStatusToLoading(XMessage saveMessage) {
        FileTransmitUtils.changeXMsgAttachStatus(saveMessage, ProgressState.LOADING.ordinal());
    }

    private void changeMsgStatusToSendingAndLoading(XMessage saveMessage) {
        FileTransmitUtils.changeXMsgStatusAndAttachStatus(saveMessage, -1, ProgressState.LOADING.ordinal());
    }

    private boolean checkUploadFileMsgValid(BaseMsg saveMessage) {
        return FileTransmitUtils.checkUploadFileMsgValid(saveMessage);
    }

}
