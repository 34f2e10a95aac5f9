/*
 * Converts a decoded frame plus its parsed protobuf body into the Data object handed to the upper
 * layer. Every method copies the frame's traceId onto Data, and the frame's result byte plus uid,
 * hash and extra from the body into a FileInfo set as Data's payload. The methods differ in the
 * Data type code and in the extra fields they copy.
 */
package com.cyroza.im.filetransmit.realtransmit.protodatahandler;

import com.cyroza.im.data.Data;
import com.cyroza.im.filetransmit.realtransmit.model.FileInfo;
import com.cyroza.im.filetransmit.realtransmit.pb.FileProtocol;
import com.cyroza.im.filetransmit.realtransmit.pb.FileUpload;

/**
 * 文件解包工厂
 */
public class IMFileUnPacketFactory {
    /**
     * 封装FileUpload.UploadQueryResult data接受对象使之模块化
     *
     * @param uploadQueryResult proto的uploadQueryResult
     * @return Data, 与App层交接数据
     */
    public static Data uploadQueryResult(FileProtocol bodyInfo, FileUpload.UploadQueryResult uploadQueryResult) {
        Data appSenData = new Data();
        // Type 33 pairs with command 4097 in IMFileProtocolProcessor; the four methods use 33 to
        // 36 in command order.
        appSenData.setType(33);
        appSenData.setTraceid(bodyInfo.getTraceId());
        FileInfo uploadQueryResFileInfo = new FileInfo();
        // Result comes from the frame header, not the body, so a frame with a nonzero server
        // result still yields Data.
        uploadQueryResFileInfo.setResult(bodyInfo.result);
        uploadQueryResFileInfo.setUserid(uploadQueryResult.getUid());
        uploadQueryResFileInfo.setHashVal(uploadQueryResult.getHashValue());
        // Only the two upload results copy the uploaded value.
        uploadQueryResFileInfo.setUploaded(uploadQueryResult.getUploaded());
        uploadQueryResFileInfo.setExtra(uploadQueryResult.getExtra());
        appSenData.setData(uploadQueryResFileInfo);
        return appSenData;
    }

    /**
     * 封装FileUpload.UploadFileResult data接受对象使之模块化
     *
     * @param uploadFileResult proto的uploadFileResult
     * @return Data, 与App层交接数据
     */
    public static Data uploadResult(FileProtocol bodyInfo, FileUpload.UploadFileResult uploadFileResult) {
        Data appSenData = new Data();
        // Type 34, for command 4099; the copied fields match uploadQueryResult, and only the type
        // differs.
        appSenData.setType(34);
        appSenData.setTraceid(bodyInfo.getTraceId());
        FileInfo uploadQueryResFileInfo = new FileInfo();
        uploadQueryResFileInfo.setResult(bodyInfo.result);
        uploadQueryResFileInfo.setUserid(uploadFileResult.getUid());
        uploadQueryResFileInfo.setHashVal(uploadFileResult.getHashValue());
        uploadQueryResFileInfo.setUploaded(uploadFileResult.getUploaded());
        uploadQueryResFileInfo.setExtra(uploadFileResult.getExtra());
        appSenData.setData(uploadQueryResFileInfo);
        return appSenData;
    }

    /**
     * 封装FileUpload.DownloadQueryResult data接受对象使之模块化
     *
     * @param downloadQueryResult proto的downloadQueryResult
     * @return Data, 与App层交接数据
     */
    public static Data downloadQueryResult(FileProtocol bodyInfo, FileUpload.DownloadQueryResult downloadQueryResult) {
        Data appSenData = new Data();
        // Type 35, for command 4101; instead of uploaded it copies the file name and size.
        appSenData.setType(35);
        appSenData.setTraceid(bodyInfo.getTraceId());
        FileInfo downloadQueryResFileInfo = new FileInfo();
        downloadQueryResFileInfo.setResult(bodyInfo.result);
        downloadQueryResFileInfo.setUserid(downloadQueryResult.getUid());
        downloadQueryResFileInfo.setHashVal(downloadQueryResult.getHashValue());
        downloadQueryResFileInfo.setFileName(downloadQueryResult.getFileName());
        downloadQueryResFileInfo.setFileSize(downloadQueryResult.getFileSize());
        downloadQueryResFileInfo.setExtra(downloadQueryResult.getExtra());
        appSenData.setData(downloadQueryResFileInfo);
        return appSenData;
    }

    /**
     * 封装FileUpload.DownloadFileResult data接受对象使之模块化
     *
     * @param downloadFileResult proto的downloadFileResult
     * @return Data, 与App层交接数据
     */
    public static Data downloadResult(FileProtocol bodyInfo, FileUpload.DownloadFileResult downloadFileResult) {
        Data appSenData = new Data();
        // Type 36, for command 4103.
        appSenData.setType(36);
        appSenData.setTraceid(bodyInfo.getTraceId());
        FileInfo downloadFileResultFileInfo = new FileInfo();
        downloadFileResultFileInfo.setResult(bodyInfo.result);
        downloadFileResultFileInfo.setUserid(downloadFileResult.getUid());
        downloadFileResultFileInfo.setHashVal(downloadFileResult.getHashValue());
        // File bytes and their length go on Data itself rather than on FileInfo. toByteArray
        // copies the ByteString content into a new array, and contentLength is taken as sent, with
        // no check against that array's size.
        appSenData.setFileContent(downloadFileResult.getContent().toByteArray());
        appSenData.setFileLength(downloadFileResult.getContentLength());
        downloadFileResultFileInfo.setExtra(downloadFileResult.getExtra());
        appSenData.setData(downloadFileResultFileInfo);
        return appSenData;

    }
}
