/*
 * Builds the binary FileProtocol packets for file upload and download requests from a Data request
 * record. getProtocolPacket picks a builder from the request type: 118 upload query, 119 upload
 * chunk, 120 download query and 121 download range. Each builder parses the JSON body with
 * fastjson and fills a protobuf message with the uid and token from PreferenceCache plus fields
 * from the JSON. It then wraps the serialized message in a FileProtocol with a command code (4096,
 * 4098, 4100 or 4102), the app id, the uid and the trace id.
 */
package com.cyroza.im.filetransmit.realtransmit.connect.filepacket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyroza.im.data.Data;
import com.cyroza.im.filetransmit.realtransmit.pb.FileProtocol;
import com.cyroza.im.filetransmit.realtransmit.pb.FileUpload;
import com.cyroza.im.utils.PreferenceCache;
import com.google.protobuf.ByteString;

/**
 * im 文件传输协议(pb)数据包工厂
 */
public class IMFilePacketFactory {
    /**
     * 根据实际请求的不同根据不同的业务进行不同的请求分发
     */
    public static FileProtocol getProtocolPacket(Data data) {
        int type = data.getType();
        long traceId = data.getTraceid();
        String body = data.getData();
        FileProtocol fileProtocol = null;
        // A null, empty or whitespace-only body returns null before any dispatch, so callers must
        // handle a null packet.
        if (null == body || "".equals(body.trim())) {
            //不支持空数据格式传输
            return null;
        }
        switch (type) {
            case 118:
                fileProtocol = uploadQueryPacket(traceId, body);
                break;
            case 119:
                fileProtocol = beginUploadPacket(traceId, data);
                break;
            case 120:
                fileProtocol = downloadQueryPacket(traceId, body);
                break;
            case 121:
                fileProtocol = beginDownloadPacket(traceId, body);
                break;
            // An unrecognised type leaves fileProtocol null, which is returned just like an empty
            // body.
            default:
                break;
        }
        return fileProtocol;
    }


    private static FileProtocol uploadQueryPacket(long traceId, String data) {
        JSONObject obj = JSON.parseObject(data);
        FileUpload.UploadQuery.Builder builder = FileUpload.UploadQuery.newBuilder();

        builder.setUid(PreferenceCache.getIMUid());
        builder.setToken(PreferenceCache.getBsToken());
        // Generated protobuf string setters throw NullPointerException on null, so hashValue,
        // fileName and extra must be present in the JSON.
        builder.setHashValue(obj.getString("hashValue"));
        builder.setFileName(obj.getString("fileName"));
        // getLong returns a boxed Long, so a missing fileSize key fails when it is unboxed for the
        // long setter.
        builder.setFileSize(obj.getLong("fileSize"));
        builder.setExtra(obj.getString("extra"));

        FileProtocol protocol = new FileProtocol();

        protocol.uid = PreferenceCache.getIMUid();

        protocol.command = 4096;

        protocol.app = PreferenceCache.getAppIdByte();

        // The long trace id is narrowed to int, keeping only its low 32 bits; for example
        // 4294967301 (2^32 + 5) is sent as 5.
        protocol.traceId = (int) traceId;

        protocol.body = builder.build().toByteArray();

        return protocol;
    }

    private static FileProtocol beginUploadPacket(long traceId, Data data) {
        JSONObject obj = JSON.parseObject(data.getData());
        FileUpload.UploadFile.Builder builder = FileUpload.UploadFile.newBuilder();
        builder.setUid(PreferenceCache.getIMUid());
        builder.setToken(PreferenceCache.getBsToken());
        builder.setHashValue(obj.getString("hashValue"));
        // contentLength sets how many bytes of the chunk are sent, both as a protobuf field and as
        // the copy size below.
        long contentLength = obj.getLong("contentLength");
        builder.setContentLength(contentLength);
        int length = (int) contentLength;
        byte[] fileContent = data.getFileContent();
        byte[] bytes = new byte[length];
        // Only the first contentLength bytes of the file buffer are copied, so a larger buffer is
        // trimmed; for example an 8192-byte buffer with contentLength 3000 sends 3000 bytes. A
        // buffer shorter than contentLength makes arraycopy throw.
        System.arraycopy(fileContent, 0, bytes, 0, length);
        builder.setContent(ByteString.copyFrom(bytes));
        builder.setExtra(obj.getString("extra"));
        FileProtocol protocol = new FileProtocol();
        protocol.uid = PreferenceCache.getIMUid();

        protocol.command = 4098;

        protocol.app = PreferenceCache.getAppIdByte();

        protocol.traceId = (int) traceId;

        protocol.body = builder.build().toByteArray();

        return protocol;
    }

    /**
     * 下载协议查询数据包
     */
    public static FileProtocol downloadQueryPacket(long traceId, String data) {
        JSONObject obj = JSON.parseObject(data);
        FileUpload.DownloadQuery.Builder builder = FileUpload.DownloadQuery.newBuilder();
        builder.setUid(PreferenceCache.getIMUid());
        builder.setToken(PreferenceCache.getBsToken());
        builder.setHashValue(obj.getString("hashValue"));
        builder.setExtra(obj.getString("extra"));
        FileProtocol protocol = new FileProtocol();
        protocol.uid = PreferenceCache.getIMUid();
        protocol.command = 4100;
        protocol.app = PreferenceCache.getAppIdByte();
        protocol.traceId = (int) traceId;
        protocol.body = builder.build().toByteArray();
        return protocol;
    }

    public static FileProtocol beginDownloadPacket(long traceId, String data) {
        JSONObject obj = JSON.parseObject(data);
        FileUpload.DownloadFile.Builder builder = FileUpload.DownloadFile.newBuilder();
        builder.setUid(PreferenceCache.getIMUid());
        builder.setToken(PreferenceCache.getBsToken());
        builder.setHashValue(obj.getString("hashValue"));
        // offset and limit give the byte range requested from the file identified by hashValue.
        // Both must be present, because the boxed Long values are unboxed.
        builder.setOffset(obj.getLong("offset"));
        builder.setLimit(obj.getLong("limit"));
        builder.setExtra(obj.getString("extra"));


        FileProtocol protocol = new FileProtocol();
        protocol.uid = PreferenceCache.getIMUid();
        protocol.command = 4102;
        protocol.app = PreferenceCache.getAppIdByte();
        protocol.traceId = (int) traceId;
        protocol.body = builder.build().toByteArray();
        return protocol;
    }

}
