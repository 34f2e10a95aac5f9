/*
 * Callback for a request that reports an uploaded length on success, or a failure with no detail.
 */
package com.cyroza.im.filetransmit.realtransmit.upload.impl;

public interface UploadedLengthRequestCallback {
    void onSuccess(long length);

    void onFailed();
}
