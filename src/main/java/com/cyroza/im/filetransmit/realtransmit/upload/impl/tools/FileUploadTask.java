/*
 * Uploads one local file to the server in chunks of at most ONE_TIME_UPLOAD_SIZE bytes, starting
 * from a byte offset so an interrupted upload can resume. beginToUpload checks the file and sets
 * the transmitting state, then uploadByCompleteSize reads one chunk and sends it. Each accepted
 * chunk makes it call itself for the next offset until the file is done. Progress, success and
 * errors go to the ITransmitCallback given at construction. The volatile state lets another thread
 * pause the task, and replies that arrive while not uploading are ignored.
 */
package com.cyroza.im.filetransmit.realtransmit.upload.impl.tools;

import com.cyroza.im.filetransmit.realtransmit.interfaze.IRequestCallback;
import com.cyroza.im.filetransmit.realtransmit.model.FileInfo;
import com.cyroza.im.filetransmit.realtransmit.model.RequestError;
import com.cyroza.im.filetransmit.realtransmit.upload.impl.UploadFileRequestService;
import com.cyroza.im.utils.Logger;
import com.cyroza.im.utilslib.file.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUploadTask {
    //上传失败
    private static final int STATE_ERROR = 4;
    //等待上传
    private static final int STATE_INIT = 1;
    //暂停
    private static final int STATE_PAUSE = 3;
    //正在上传
    private static final int STATE_TRANSMITTING = 2;

    /**
     * Chunk size in bytes: 30 * 1024 = 30720.
     */
    public static final int ONE_TIME_UPLOAD_SIZE = 30 * 1024;//30k

    /**
     * Set when each chunk request starts; isTimeout measures from here, so a reply later than
     * TIME_OUT (10000 ms) counts as not uploading.
     */
    private long lastRequestTime;
    private final int TIME_OUT = 10000;
    private String attachId;
    private String uploadFilePath;
    /**
     * Bytes the server has accepted so far, which is also the offset of the next chunk; each
     * accepted chunk adds its read length.
     */
    private long completeSize;
    private ITransmitCallback transmitCallback;
    private int progress;
    /**
     * volatile so that a pause written by another thread is seen by the reply callback, which
     * checks it before sending the next chunk.
     */
    private volatile int state;

    public FileUploadTask(String attachId, String uploadFilePath, long completeSize, ITransmitCallback transmitCallback) {
        this.attachId = attachId;
        this.uploadFilePath = uploadFilePath;
        this.completeSize = completeSize;
        this.transmitCallback = transmitCallback;
        state = STATE_INIT;
        progress = 0;
    }

    public boolean isTimeout() {
        return (System.currentTimeMillis() - lastRequestTime) > TIME_OUT;
    }

    /**
     * True only while transmitting and within TIME_OUT of the last chunk request; the reply and
     * error handlers use it to drop results of paused, failed or stalled uploads.
     */
    public boolean isUpLoading() {
        return STATE_TRANSMITTING == state && !isTimeout();
    }

    public void pause() {
        //只停止任务
        state = STATE_PAUSE;
    }

    public void reset() {
        state = STATE_INIT;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * 上传文件的唯一入口
     */
    public void beginToUpload() {
        if (!FileUtils.isFileExists(uploadFilePath)) {
            onParamError("param error file to upload not exists");
            return;
        }
        File file = new File(uploadFilePath);
        if (0 == file.length()) {
            onParamError("param error file length is 0");
            return;
        }
        // File checks run before this test, so a missing file is reported even while a chain is
        // running; a second call otherwise returns here and cannot start a second chain.
        if (state == STATE_TRANSMITTING) {
            return;
        }
        state = STATE_TRANSMITTING;
        long fileSize = file.length();
        uploadByCompleteSize(attachId, uploadFilePath, fileSize, completeSize);
    }

    /**
     * Reads one chunk at completedSize and sends it; the success callback advances completeSize
     * and calls this method again, so the upload is a chain of asynchronous requests rather than a
     * loop.
     */
    private void uploadByCompleteSize(final String attachId, final String uploadFilePath, final long fileLength, long completedSize) {
        lastRequestTime = System.currentTimeMillis();
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(uploadFilePath, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            onException("file not found:" + e.getMessage());
            return;
        }

        try {
            if (completedSize > 0 && completedSize < fileLength) {
                randomAccessFile.seek(completedSize);
                Logger.d("sendFileMessage file uploaded completesize is :" + completedSize);
            }
            //每次最多上传30k
            byte[] apointbyte;
            // Remaining bytes capped at one chunk: with fileLength 70000 and completedSize 61440,
            // chaLength is 8560, below 30720, so the last buffer holds 8560 bytes.
            long chaLength = fileLength - completedSize;
            if (chaLength < ONE_TIME_UPLOAD_SIZE) {
                apointbyte = new byte[(int) chaLength];
            } else {
                apointbyte = new byte[ONE_TIME_UPLOAD_SIZE];
            }
            // readLength, not the buffer size, is sent and later added to completeSize; -1 means
            // end of file, and then no request is sent and no callback fires.
            final int readLength = randomAccessFile.read(apointbyte);
            Logger.e("to upload File length=" + readLength);
            if (-1 != readLength) {
                final RandomAccessFile finalRandomAccessFile = randomAccessFile;
                UploadFileRequestService.uploadFileBytes(attachId, readLength, apointbyte, new IRequestCallback<FileInfo>() {
                    @Override
                    public void onError(RequestError e) {
                        Logger.e("uploadFileBytes error:" + e.toString());
                        onErrorCallback(finalRandomAccessFile);
                    }

                    @Override
                    public void onSuccess(FileInfo response) {
                        // Drops the reply if the task was paused, reset or timed out in the
                        // meantime, which ends the chain.
                        if (!isUpLoading()) {
                            return;
                        }
                        // A result of 0 marks an accepted chunk; a null reply or any other result
                        // is reported as a transmit error.
                        if (response != null && response.getResult() == 0) {
                            completeSize += readLength;
                            // Integer percent: 30720 of 102400 bytes gives 3072000 / 102400 = 30.
                            progress = (int) (completeSize * 100 / (fileLength));
                            if (completeSize < fileLength) {
                                transmitCallback.onProgress(attachId, progress);
                                //继续及上传
                                uploadByCompleteSize(attachId, uploadFilePath, fileLength, completeSize);
                            } else {
                                // The last chunk reports 100 directly, then success, and no
                                // further request follows.
                                transmitCallback.onProgress(attachId, 100);
                                transmitCallback.onSuccess(attachId);
                            }
                            Logger.d("sendFileMessage beginUploadPacket readfile completesize:" + completeSize + " progress:" + progress + " filesize:" + fileLength);
                            Logger.e("beginToUpload complete attachId:" + response.getHashVal() + " result:" + response.getResult());
                        } else {
                            onErrorCallback(finalRandomAccessFile);
                        }
                    }
                });
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            onException("file not found:" + e.getMessage());
            closeFileRandom(randomAccessFile);
        } catch (IOException e) {
            e.printStackTrace();
            onException("io exception:" + e.getMessage());
            closeFileRandom(randomAccessFile);
        }finally {
            closeFileRandom(randomAccessFile);
        }
    }

    private void closeFileRandom(RandomAccessFile randomAccessFile) {
        try {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A transmit error is reported only while the task is still uploading, so errors arriving
     * after a pause or timeout stay silent.
     */
    private void onErrorCallback(RandomAccessFile randomAccessFile) {
        closeFileRandom(randomAccessFile);
        if (!isUpLoading()) {
            return;
        }
        state = STATE_ERROR;
        transmitCallback.onError(attachId, ITransmitCallback.ERROR_CODE_TRANSMIT_ERROR, "上传异常");
    }

    private void onParamError(String errorMessage) {
        state = STATE_ERROR;
        transmitCallback.onError(attachId, ITransmitCallback.ERROR_CODE_PARAM_ERROR, errorMessage);
    }

    private void onException(String message) {
        state = STATE_ERROR;
        transmitCallback.onError(attachId, ITransmitCallback.ERROR_CODE_TRANSMIT_ERROR, message);
    }


    /**
     * Lets the queue resume an existing task from the server's reported offset before calling
     * beginToUpload.
     */
    public void setCompleteSize(long completeSize) {
        this.completeSize = completeSize;
    }
}
