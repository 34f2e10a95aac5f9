/*
 * Carries one message between processes as a Parcelable: an integer type code, a trace id, a
 * string payload that non-string objects are turned into through fastjson, a request time and a
 * fixed file-chunk buffer with its length. writeToParcel and the Parcel constructor must keep the
 * same field order, because Parcel reads values back by position.
 */
package com.cyroza.im.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;

public class Data implements Parcelable {
    /**
     * 类型
     */
    private int type;

    private long traceid;

    /**
     * 数据内容
     */
    private String data = "";

    /**
     * 发送请求时间
     */
    private long protocolTime;

    /**
     * Always 30720 bytes (30 * 1024); both sides of the parcel rely on this size.
     */
    private byte[] fileContent = new byte[30 * 1024];

    private long fileLength = 0;

    public Data() {
        super();
    }

    public Data(int type) {
        super();
        this.type = type;
    }

    public Data(int type, Object data) {
        super();
        this.type = type;
        setData(data);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTraceid() {
        return traceid;
    }

    public void setTraceid(long traceid) {
        this.traceid = traceid;
    }

    public String getData() {
        return data;
    }

    public <T> void setData(T data) {
        // Strings are stored as given, so a JSON string is not quoted again; any other object
        // becomes its JSON text.
        if (data instanceof String) {
            this.data = (String) data;
        } else {
            this.data = JSON.toJSONString(data);
        }
    }

    public long getProtocolTime() {
        return protocolTime;
    }

    public void setProtocolTime(long protocolTime) {
        this.protocolTime = protocolTime;
    }

    public byte[] getFileContent() {
        return fileContent;
    }

    public void setFileContent(byte[] fileContent) {
        // Copies into the existing buffer rather than keeping the array: an input longer than
        // 30720 bytes throws IndexOutOfBoundsException, and bytes past the input length keep their
        // old values.
        System.arraycopy(fileContent, 0, this.fileContent, 0, fileContent.length);
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    @Override
    public String toString() {
        return "Data{" +
                "type=" + type +
                ", traceid=" + traceid +
                ", protocolTime=" + protocolTime +
                ", data='" + data + '\'' +
                ", fileLength=" + fileLength +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeLong(traceid);
        dest.writeString(data);
        dest.writeLong(protocolTime);
        dest.writeLong(fileLength);
        // Writes the length and all 30720 bytes regardless of fileLength.
        dest.writeByteArray(fileContent);
    }

    public static final Creator<Data> CREATOR = new Creator<Data>() {
        @Override
        public Data createFromParcel(Parcel in) {
            return new Data(in);
        }

        @Override
        public Data[] newArray(int size) {
            return new Data[size];
        }
    };

    protected Data(Parcel in) {
        type = in.readInt();
        traceid = in.readLong();
        data = in.readString();
        protocolTime = in.readLong();
        fileLength = in.readLong();
        // readByteArray fills the existing array and throws if the parcelled length differs, which
        // holds only because both sides use the 30720-byte buffer.
        in.readByteArray(fileContent);
    }
}
