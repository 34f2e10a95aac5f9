package com.cyroza.im.filetransmit.realtransmit.model;

/**
 * Result of a large-file request (upload query, upload chunk, download query, download chunk),
 * filled from the reply frame by IMFileUnPacketFactory and carried as JSON in Data.data.
 */
public class FileInfo {

    /**
     * Unset, result stays 0, the success code, so an unfilled FileInfo reads as a success.
     */
    private int result;// 帧头中的结果码，0 成功
    private long userid;
    private String hashVal;// 文件的 MD5（attachId）
    /**
     * Byte counts are long, so offsets past 2 GB are kept.
     */
    private long uploaded;// 服务端已收到的字节数
    private String fileName;
    private long fileSize;
    /**
     * Like the other fields, stays null or 0 unless the reply frame fills it.
     */
    private String extra;

    public FileInfo() {
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public String getHashVal() {
        return hashVal;
    }

    public void setHashVal(String hashVal) {
        this.hashVal = hashVal;
    }

    public long getUploaded() {
        return uploaded;
    }

    public void setUploaded(long uploaded) {
        this.uploaded = uploaded;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
