/*
 * Routes every upload and download operation for one message type to the uploader and downloader
 * that a subclass returns from getFileUploader and getFileDownloader. Subclasses override the
 * entry points to update message state first and then call these versions. Only pause and cancel
 * of an upload check the message with FileTransmitUtils.checkUploadFileMsgValid; the other calls
 * pass through unchecked.
 */
package com.cyroza.im.filetransmit.realtransmit.transmit;

import com.cyroza.im.filetransmit.realtransmit.interfaze.ICallFileTransmitInner;
import com.cyroza.im.filetransmit.realtransmit.interfaze.IFileTransmit;
import com.cyroza.im.filetransmit.utils.FileTransmitUtils;
import com.cyroza.im.model.BaseMsg;

import java.util.List;

public abstract class BaseFileTransmit<T extends BaseMsg> implements IFileTransmit<T>, ICallFileTransmitInner<T> {
    @Override
    public void uploadFile(T saveMessage) {
        getFileUploader().uploadFile(saveMessage);
    }

    @Override
    public void uploadFile(List<T> msgList) {
        getFileUploader().uploadFile(msgList);
    }

    @Override
    public void pauseUploadFile(T saveMessage) {
        // An invalid message is ignored without notice: the uploader is not called and nothing is
        // reported.
        boolean checkMsgValid = checkUploadFileMsgValid(saveMessage);
        if (checkMsgValid) {
            getFileUploader().pauseUploadFile(saveMessage);
        }
    }

    @Override
    public void restartUploadFile(T saveMessage) {
        getFileUploader().restartUploadFile(saveMessage);
    }

    @Override
    public void cancelUploadFile(T saveMessage) {
        boolean checkMsgValid = checkUploadFileMsgValid(saveMessage);
        if (checkMsgValid) {
            getFileUploader().cancelUploadFile(saveMessage);
        }
    }

    @Override
    public void downloadFile(T saveMessage) {
        getFileDownloader().downloadFile(saveMessage);
    }

    @Override
    public void pauseDownloadFile(T saveMessage) {
        getFileDownloader().pauseDownloadFile(saveMessage);
    }

    @Override
    public void restartDownloadFile(T saveMessage) {
        getFileDownloader().restartDownloadFile(saveMessage);
    }

    @Override
    public void cancelDownloadFile(T saveMessage) {
        getFileDownloader().cancelDownLoadFile(saveMessage);
    }

    /**
     * Pauses both the uploader and the downloader in one call.
     */
    @Override
    public void onPauseAllNotChangeState() {
        getFileUploader().onPauseAllNotChangeState();
        getFileDownloader().onPauseAllNotChangeState();
    }

    @Override
    public int getDownLoadFileState(String msgId) {
        return getFileDownloader().getDownLoadFileState(msgId);
    }

    private boolean checkUploadFileMsgValid(BaseMsg saveMessage) {
        return FileTransmitUtils.checkUploadFileMsgValid(saveMessage);
    }
}
