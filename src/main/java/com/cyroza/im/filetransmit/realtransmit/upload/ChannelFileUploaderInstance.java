/*
 * Enum singleton that handles channel-message uploads by forwarding every call unchanged to one
 * ChannelFileUploader, which is built when the INSTANCE constant is initialised. It does no
 * checking of its own, so null and invalid messages are handled by the delegate and the shared
 * upload engine behind it.
 */
package com.cyroza.im.filetransmit.realtransmit.upload;

import com.cyroza.im.filetransmit.realtransmit.interfaze.IFileUpload;
import com.cyroza.im.filetransmit.realtransmit.upload.impl.ChannelFileUploader;
import com.cyroza.im.model.channebean.ChannelMessage;

import java.util.List;

public enum ChannelFileUploaderInstance implements IFileUpload<ChannelMessage> {
    INSTANCE;

    /**
     * Only this enum constant creates and owns the uploader, so every caller shares it.
     */
    private ChannelFileUploader fileUploader;

    ChannelFileUploaderInstance() {
        fileUploader = new ChannelFileUploader();
    }

    @Override
    public void uploadFile(ChannelMessage msg) {
        fileUploader.uploadFile(msg);
    }

    @Override
    public void uploadFile(List<ChannelMessage> msgs) {
        fileUploader.uploadFile(msgs);
    }

    @Override
    public void pauseUploadFile(ChannelMessage msg) {
        fileUploader.pauseUploadFile(msg);
    }

    @Override
    public void restartUploadFile(ChannelMessage msg) {
        fileUploader.restartUploadFile(msg);
    }

    @Override
    public void cancelUploadFile(ChannelMessage msg) {
        fileUploader.cancelUploadFile(msg);
    }

    @Override
    public void onPauseAllNotChangeState() {
        fileUploader.onPauseAllNotChangeState();
    }
}
