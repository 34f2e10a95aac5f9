/*
 * Hands out the upload and download workers for message type T.
 */
package com.cyroza.im.filetransmit.realtransmit.interfaze;

import com.cyroza.im.model.BaseMsg;

public interface ICallFileTransmitInner<T extends BaseMsg> {
    IFileUpload<T> getFileUploader();
    IFileDownload<T> getFileDownloader();
}
