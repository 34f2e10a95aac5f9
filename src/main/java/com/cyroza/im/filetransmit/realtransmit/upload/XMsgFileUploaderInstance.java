/*
 * Enum singleton for XMessage uploads that forwards to one XMsgFileUploader. For start and
 * restart, it first asks FileTransmitUtils.checkMsgTypeError whether a message is not a file
 * message. Flagged messages are logged and dropped, and never reach the uploader. Pause, cancel
 * and pause-all skip the check and pass straight through. The batch upload filters the caller's
 * own list in place before handing it on.
 */
package com.cyroza.im.filetransmit.realtransmit.upload;

import com.cyroza.im.filetransmit.realtransmit.interfaze.IFileUpload;
import com.cyroza.im.filetransmit.realtransmit.upload.impl.XMsgFileUploader;
import com.cyroza.im.filetransmit.utils.FileTransmitUtils;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.utils.Logger;

import java.util.Iterator;
import java.util.List;

public enum XMsgFileUploaderInstance implements IFileUpload<XMessage> {
    INSTANCE;

    private XMsgFileUploader fileUploader;

    XMsgFileUploaderInstance() {
        fileUploader = new XMsgFileUploader();
    }

    @Override
    public void uploadFile(XMessage msg) {
        // checkMsgType has already logged the id of a flagged message, so this adds its type. The
        // null branch only logs; whether null is flagged depends on checkMsgTypeError.
        if (checkMsgType(msg)) {
            if (msg != null) {
                Logger.e("msg type error msgId=" + msg.getMsgId() + " msgType=" + msg.getMsgType());
            } else {
                Logger.e("msg type error msg is null ");
            }
            return;
        }
        fileUploader.uploadFile(msg);
    }

    @Override
    public void uploadFile(List<XMessage> msgs) {
        if (msgs != null) {
            // Removing through the iterator changes the caller's list, so the list must support
            // remove. If the middle entry of [file, text, file] is flagged, the caller is left
            // with [file, file].
            Iterator<XMessage> ite = msgs.iterator();
            while (ite.hasNext()) {
                if (checkMsgType(ite.next())) {
                    ite.remove();
                }
            }
            // If every entry was flagged, nothing is sent. A null list is ignored without logging.
            if (msgs.isEmpty()) {
                return;
            }
            fileUploader.uploadFile(msgs);
        }
    }

    @Override
    public void pauseUploadFile(XMessage msg) {
        fileUploader.pauseUploadFile(msg);
    }

    @Override
    public void restartUploadFile(XMessage msg) {
        if (checkMsgType(msg)) {
            if (msg != null) {
                Logger.e("msg type error msgId=" + msg.getMsgId() + " msgType=" + msg.getMsgType());
            } else {
                Logger.e("msg type error msg is null ");
            }
            return;
        }
        fileUploader.restartUploadFile(msg);
    }

    @Override
    public void cancelUploadFile(XMessage msg) {
        fileUploader.cancelUploadFile(msg);
    }

    @Override
    public void onPauseAllNotChangeState() {
        fileUploader.onPauseAllNotChangeState();
    }

    /**
     * Returns true to mean reject, and logs the id of a rejected non-null message.
     */
    private boolean checkMsgType(XMessage msg) {
        if (FileTransmitUtils.checkMsgTypeError(msg)) {
            if (msg != null) {
                Logger.e("非文件类型消息 msgId=" + msg.getMsgId());
            }
            return true;
        }
        return false;
    }
}
