/*
 * Mutable holder for one HTTP response: the status code plus a separate payload field for each
 * ResultType. Nothing ties the payload field that is written to resultType. Setters simply
 * overwrite, and fields never set stay null, false or 0.
 */
package com.cyroza.im.utils;

import android.graphics.Bitmap;

/**
 * HttpUtil 的请求结果：响应码和按 resultType 存放的内容（文本、字节、布尔或图片）。
 */
public class HttpResult {

    /**
     * Names which of the four payload fields a response fills.
     */
    public enum ResultType {
        RESULT_TYPE_STRING,
        RESULT_TYPE_BYTE,
        RESULT_TYPE_BOOLEAN,
        RESULT_TYPE_BITMAP
    }

    private ResultType resultType;
    private int responseCode;
    private String stringData;
    private byte[] byteData;
    /**
     * Primitive boolean, so a result that was never set reads as false rather than null.
     */
    private boolean booleanData;
    private Bitmap bitmapData;

    public void setResultType(ResultType resultType) {
        this.resultType = resultType;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getStringData() {
        return stringData;
    }

    public void setStringData(String stringData) {
        this.stringData = stringData;
    }

    public byte[] getByteData() {
        return byteData;
    }

    public void setByteData(byte[] byteData) {
        this.byteData = byteData;
    }

    public boolean getBooleanData() {
        return booleanData;
    }

    public void setBooleanData(boolean booleanData) {
        this.booleanData = booleanData;
    }

    public void setBitmapData(Bitmap bitmapData) {
        this.bitmapData = bitmapData;
    }
}
