/*
 * Downloads one attachment in chunks and resumes from whatever is already on disk. run() treats
 * the current file length as bytes already received, seeks the file to that point and starts the
 * chain. Each successful chunk is written and then triggers the request for the next one from
 * inside the reply callback, until the saved size reaches fileSize. The volatile state field is
 * checked at the start of each chunk, so pause() or an error stops the chain before the next
 * request. It cannot stop a reply that is already on its way.
 */
package com.cyroza.im.filetransmit.realtransmit.download.impl.tools;

import com.alibaba.fastjson.JSON;
import com.cyroza.im.data.Data;
import com.cyroza.im.filetransmit.realtransmit.interfaze.IRequestCallback;
import com.cyroza.im.filetransmit.realtransmit.model.FileInfo;
import com.cyroza.im.filetransmit.realtransmit.model.RequestError;
import com.cyroza.im.filetransmit.realtransmit.upload.impl.tools.ITransmitCallback;
import com.cyroza.im.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DownloadTask {

    /**
     * Opened in run(). It is closed after the last chunk is written or when a write fails.
     */
    private RandomAccessFile randomAccessFile = null;
    private ITransmitCallback transmitCallback ;

    private static final int STATE_INIT = 1;
    private static final int STATE_TRANSMITTING = 2;
    private static final int STATE_PAUSE = 3;
    private volatile int state = STATE_INIT;
    private String attachId;
    private String fileSavePath ;
    private long fileSize;
    private long completeSize;
    private int progress;
    /**
     * Each request asks for at most 30720 bytes.
     */
    private static final int LIMIT = 30*1024;

    public DownloadTask(String attachId, String filePath, long fileSize, ITransmitCallback transmitCallback) {
        this.attachId = attachId;
        this.fileSavePath = filePath;
        this.fileSize = fileSize;
        this.transmitCallback = transmitCallback;
    }

    /**
     * The state ends up as STATE_INIT, so isDownloading() returns false and downloadByCompleteSize
     * returns at its next entry check.
     */
    public void pause(){
        state = STATE_PAUSE;
        state = STATE_INIT;
    }

    public boolean isDownloading(){
        return STATE_TRANSMITTING == state;
    }

    /**
     * run() overwrites completeSize from the file length, so a value set here does not choose
     * where a later run resumes.
     */
    public void setCompleteSize(long completeSize) {
        this.completeSize = completeSize;
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public void run() {
        Logger.e("beginToDownload msg attachId=" + attachId + "savePath=" + fileSavePath);
        state = STATE_TRANSMITTING;
        File file = new File(this.fileSavePath);
        // Bytes already in the file are taken as downloaded. The file is not checked against the
        // remote content.
        if (file.exists()) {
            completeSize = file.length();
        }else {
            completeSize = 0;
        }
        // If the file is already complete, or fileSize is 0, success is reported with no request
        // and no file opened.
        if (completeSize >= fileSize) {
            transmitCallback.onSuccess(this.attachId);
            return;
        }
        try {
            // "rwd" mode writes each chunk's content to storage synchronously before write
            // returns.
            randomAccessFile = new RandomAccessFile(fileSavePath, "rwd");
            randomAccessFile.seek(completeSize);
            downloadByCompleteSize(this.attachId, this.fileSize, this.completeSize);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            onErrorCallback("download file error:access file error");
        } catch (IOException e) {
            e.printStackTrace();
            onErrorCallback("download file error:seek file error");
        }
    }

    private void downloadByCompleteSize(final String attachId, final long fileSize, final long lastCompleteSize){
        if (!isDownloading()){
            Logger.e("task has bean canceled"); //double check current state
            return;
        }
        final long startCompleteSize = lastCompleteSize;
        long remainFileSize = fileSize - startCompleteSize;
        // For example, with fileSize 100000 and 61440 bytes saved, 38560 remain, so the limit is
        // 30720. The next call starts at 92160 with a limit of 7840.
        long limit = remainFileSize>LIMIT?LIMIT:remainFileSize;
        DownloadRequestService.downloadFile(attachId, startCompleteSize, limit, new IRequestCallback<Data>() {
            @Override
            public void onSuccess(Data response) {
                if (response!=null){
                    FileInfo fileInfo = JSON.parseObject(response.getData(), FileInfo.class);
                    // The JSON result must be 0. The chunk bytes themselves come from
                    // getFileContent and getFileLength, not from FileInfo.
                    if (fileInfo == null || fileInfo.getResult()!=0){  //业务错误
                        onErrorCallback("download file error:request result not equals 0");
                        return;
                    }
                    try {
                        long fileLength = response.getFileLength();
                        randomAccessFile.write(response.getFileContent(), 0, (int) fileLength);
                        long newCompleteSize = startCompleteSize+fileLength;
                        // Progress is truncated to a whole percent. For example, 61440 of 100000
                        // bytes gives 61.44, which becomes 61.
                        progress = (int) ((newCompleteSize/(double) fileSize)*100);
                        Logger.e("download file progress="+progress+"completeSize="+newCompleteSize + " fileSize=" + fileSize);
                        if (newCompleteSize>=fileSize){//标志下载文件结束
                            // Success is reported before the file is closed.
                            transmitCallback.onSuccess(attachId);
                            randomAccessFile.close();
                        }else{
                            transmitCallback.onProgress(attachId, progress);
                            // The next chunk starts at the new size, passed as an argument rather
                            // than read from the completeSize field.
                            downloadByCompleteSize(attachId, fileSize, newCompleteSize);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        onErrorCallback("download file error:write data to local file error");
                        try {
                            randomAccessFile.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onError(RequestError e) {
                if (e != null) {
                    Logger.e("downloadFile error:" + e.toString());
                }
                // A null error is reported with an empty message.
                String msg = e == null ? "" : e.toString();
                onErrorCallback(msg);
            }
        });
    }

    private void onErrorCallback(String msg){
        Logger.e(msg);
        // Errors are always reported with code 2.
        transmitCallback.onError(attachId, 2,
                "download file part error:"+msg);
        // Resetting the state makes isDownloading() false, so no further chunk is requested.
        state = STATE_INIT;
    }

}
