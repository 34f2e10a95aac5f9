/*
 * Carries one API reply: a status code, a JSON text body, a message and optional raw bytes. Helper
 * methods parse the body through fastjson into objects or lists.
 */
package com.cyroza.im.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;

public class APIResponse {
    public static final int SUCCESS = 0;
    public static final int FAIL = 1;
    public static final int TOKEN_OUT_DATE  =403;
    /**
     * Defaults to SUCCESS, so a response whose code is never set reports success().
     */
    private int code = SUCCESS;

    private String data;
    private String message;
    private byte[] byteDate;

    public int getCode() {
        return code;
    }

    public boolean success() {
        return code == SUCCESS;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public byte[] getByteDate() {
        return byteDate;
    }

    public void setByteDate(byte[] byteDate) {
        this.byteDate = byteDate;
    }

    public <T> T parseObject(Class<T> clazz) {
        // Only null or the exact text "{}" returns null early; "{ }" with a space still goes to
        // the parser.
        if (data == null || "{}".equals(data)) {
            return null;
        }
        return JSON.parseObject(data, clazz);
    }

    public JSONObject parseObject() {
        if (data == null || "{}".equals(data)) {
            return null;
        }
        return JSON.parseObject(data);
    }

    public <T> List<T> parseArray(Class<T> clazz) {
        // Unlike the object parsers, this returns an empty list, not null, for null or exactly
        // "[]", so callers can iterate without a null check.
        if (data == null || "[]".equals(data)) {
            return Collections.<T>emptyList();
        }

        return JSON.parseArray(data, clazz);
    }

    public JSONArray parseArray() {
        if (data == null || "{}".equals(data)) {
            return null;
        }
        return JSON.parseArray(data);
    }
}
