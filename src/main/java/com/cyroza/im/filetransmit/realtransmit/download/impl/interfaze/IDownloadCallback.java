/*
 * Extends the upload callback with a rename notice, which is sent after a download's local file
 * name is chosen.
 */
package com.cyroza.im.filetransmit.realtransmit.download.impl.interfaze;

import com.cyroza.im.filetransmit.realtransmit.upload.impl.IUploadCallback;
import com.cyroza.im.model.BaseMsg;

/**
 * Description Download File callback
 */
public interface IDownloadCallback extends IUploadCallback {
    void onRenameFile(BaseMsg msg);
}
