/*
 * Gives subclasses a base for server calls: each one names its server through getHost, and every
 * HTTP outcome comes back as an APIResponse instead of an exception. Most overloads only fill in
 * defaults: isBaseUrl becomes true and the string params become null. They then delegate to one
 * full-argument variant, which builds the URL with getFormatUrl and calls the matching HttpUtil
 * method with the Context captured at construction. That variant maps status 200 to the parsed
 * JSON body (raw bytes for bytePost), 403 to code 403, and any other status or exception to code
 * 1. download reports only a boolean.
 */
package com.cyroza.im.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyroza.im.manager.IMManager;
import com.cyroza.im.model.APIResponse;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * @description: http请求器抽象
 */
public abstract class HttpBaseApi {

  /**
   * Prefix for every debug and error log line written by these helpers.
   */
  private static final String TAG = "HttpBaseApi";

  /**
   * 当前Context
   */
  private Context context;

  public HttpBaseApi() {
    // Read once from the IMManager singleton, so the manager must already hold an application
    // context before any subclass is constructed; the same Context is passed to every HttpUtil
    // call.
    this.context = IMManager.getManager().getAppContext();
  }

  /**
   * 获取主机地址
   *
   * @return
   */
  public abstract String getHost();

  protected APIResponse get(String url, Map<String, String> headers) {
    // Defaulting isBaseUrl to true means url is a path appended to getHost rather than a complete
    // address.
    return get(url, headers, true);
  }

  protected APIResponse get(String url, Map<String, String> headers, boolean isBaseUrl) {
    return get(url, headers, null, isBaseUrl);
  }

  protected APIResponse get(String url, Map<String, String> headers, Map<String, String> params) {
    return get(url, headers, params, true);
  }

  /**
   * Full GET variant that all other get overloads reach; the result is never null, and callers
   * check getCode instead of catching exceptions.
   */
  protected APIResponse get(String url, Map<String, String> headers, Map<String, String> params,
      boolean isBaseUrl) {
    APIResponse apiResponse = new APIResponse();
    HttpResult result;
    try {
      result = HttpUtil
          .get(getFormatUrl(url, isBaseUrl), headers, params, this.context);
      // The whole response body is written to the debug log.
      Logger.d(TAG + ": code=" + result.getResponseCode() + " date=" + result.getStringData());
      // On 200, code, data and message come from the JSON body, and any key the body lacks keeps
      // the APIResponse default.
      if (result.getResponseCode() == HttpURLConnection.HTTP_OK) {
        initResponse(apiResponse, result.getStringData());
      } else if (result.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
        apiResponse.setCode(HttpURLConnection.HTTP_FORBIDDEN);
        apiResponse.setMessage("无访问权限");
        apiResponse.setData("");
      } else {
        // GET's generic failure also copies the message text into data, whereas the post, bytePost
        // and upload variants set data to an empty string.
        apiResponse.setCode(1);
        apiResponse.setMessage("网络请求失败");
        apiResponse.setData("网络请求失败");
      }
    } catch (Exception e) {
      Logger.e(TAG, e);
      apiResponse.setCode(1);
      apiResponse.setMessage("网络请求失败");
      apiResponse.setData("网络请求失败");
    }
    return apiResponse;
  }

  protected APIResponse post(String url, Map<String, String> headers, Map<String, Object> params) {
    return post(url, headers, params, true);
  }

  protected APIResponse post(String url, Map<String, String> headers, Map<String, Object> params,
      boolean isBaseUrl) {
    // Passing null for the string params leaves only the object map as request content.
    return post(url, headers, null, params,
        isBaseUrl);
  }

  protected APIResponse post(String url, Map<String, String> headers, Map<String, String> params,
      Map<String, Object> postMap) {
    return post(url, headers, params, postMap, true);
  }

  /**
   * Full POST variant; both maps reach HttpUtil.post unchanged, and the status handling matches
   * get apart from data being empty on failure.
   */
  protected APIResponse post(String url, Map<String, String> headers, Map<String, String> params,
      Map<String, Object> postMap, boolean isBaseUrl) {
    APIResponse apiResponse = new APIResponse();
    HttpResult result;
    try {
      result = HttpUtil
          .post(getFormatUrl(url, isBaseUrl), headers, params, postMap, this.context);
      Logger.d(TAG + ": code=" + result.getResponseCode() + " date=" + result.getStringData());
      if (result.getResponseCode() == HttpURLConnection.HTTP_OK) {
        initResponse(apiResponse, result.getStringData());
      } else if (result.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
        apiResponse.setCode(HttpURLConnection.HTTP_FORBIDDEN);
        apiResponse.setMessage("无访问权限");
        apiResponse.setData("");
      } else {
        apiResponse.setCode(1);
        apiResponse.setMessage("网络请求失败");
        apiResponse.setData("");
      }
    } catch (Exception e) {
      Logger.e(TAG, e);
      apiResponse.setCode(1);
      apiResponse.setMessage("网络请求失败");
      apiResponse.setData("");
    }
    return apiResponse;
  }

  protected APIResponse bytePost(String url, Map<String, String> headers,
      Map<String, Object> params) {
    return bytePost(url, headers, params, true);
  }

  protected APIResponse bytePost(String url, Map<String, String> headers,
      Map<String, Object> params, boolean isBaseUrl) {
    return bytePost(url, headers, null, params, isBaseUrl);
  }

  protected APIResponse bytePost(String url, Map<String, String> headers,
      Map<String, String> params,
      Map<String, Object> postMap) {
    return bytePost(url, headers, params, postMap, true);
  }

  protected APIResponse bytePost(String url, Map<String, String> headers,
      Map<String, String> params,
      Map<String, Object> postMap, boolean isBaseUrl) {
    APIResponse apiResponse = new APIResponse();
    HttpResult result;
    try {
      result = HttpUtil
          .bytePost(getFormatUrl(url, isBaseUrl), headers, params, postMap, this.context);
      // The body is binary, so only its length (or "null") is logged.
      Logger.d(TAG + ": code=" + result.getResponseCode() + " datelength=" + ((result.getByteData() == null)
          ? "null" : result.getByteData().length));
      // Unlike get and post, no JSON is parsed: a 200 alone yields code 0 with the raw bytes, and
      // no server-level code is read.
      if (result.getResponseCode() == HttpURLConnection.HTTP_OK) {
        apiResponse.setCode(0);
        apiResponse.setMessage("请求成功");
        apiResponse.setByteDate(result.getByteData());
      } else if (result.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
        apiResponse.setCode(HttpURLConnection.HTTP_FORBIDDEN);
        apiResponse.setMessage("无访问权限");
        apiResponse.setData("");
      } else {
        apiResponse.setCode(1);
        apiResponse.setMessage("网络请求失败");
        apiResponse.setData("");
      }
    } catch (Exception e) {
      Logger.e(TAG, e);
      apiResponse.setCode(1);
      apiResponse.setMessage("网络请求失败");
      apiResponse.setData("");
    }
    return apiResponse;
  }

  public APIResponse upload(String url, Map<String, String> headers, Map<String, Object> params,
      String filePath, HttpListener listener, File file) {
    // Defaults isBaseUrl to true so the file goes to a path under getHost.
    return upload(url, headers, params, filePath, listener, file, true);
  }

  public APIResponse upload(String url, Map<String, String> headers, Map<String, Object> params,
      String filePath, HttpListener listener, File file, boolean isBaseUrl) {
    APIResponse apiResponse = new APIResponse();
    HttpResult result;
    try {
      // The listener and file are handed straight to HttpUtil, which drives the progress
      // callbacks; the response body is handled like a POST result.
      result = HttpUtil.upload(getFormatUrl(url, isBaseUrl), headers, params, filePath, listener,
          file, context);
      Logger.d(TAG + ": code=" + result.getResponseCode() + " date=" + result.getStringData());
      if (result.getResponseCode() == HttpURLConnection.HTTP_OK) {
        initResponse(apiResponse, result.getStringData());
      } else if (result.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
        apiResponse.setCode(HttpURLConnection.HTTP_FORBIDDEN);
        apiResponse.setMessage("无访问权限");
        apiResponse.setData("");
      } else {
        apiResponse.setCode(1);
        apiResponse.setMessage("网络请求失败");
        apiResponse.setData("");
      }
    } catch (Exception e) {
      Logger.e(TAG, e);
      apiResponse.setCode(1);
      apiResponse.setMessage("网络请求失败");
      apiResponse.setData("");
    }
    return apiResponse;
  }

  /**
   * This overload skips getFormatUrl and passes a null listener, so url must already be a complete
   * address and no progress is reported.
   */
  public APIResponse upload(String url, Map<String, String> headers, Map<String, Object> params,
      String filePath, File file) {
    APIResponse apiResponse = new APIResponse();
    HttpResult result;
    try {
      result = HttpUtil
          .upload(url, headers, params, filePath, null, file, context);
      Logger.d(TAG + ": code=" + result.getResponseCode() + " date=" + result.getStringData());
      if (result.getResponseCode() == HttpURLConnection.HTTP_OK) {
        initResponse(apiResponse, result.getStringData());
      } else if (result.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
        apiResponse.setCode(HttpURLConnection.HTTP_FORBIDDEN);
        apiResponse.setMessage("无访问权限");
        apiResponse.setData("");
      } else {
        apiResponse.setCode(1);
        apiResponse.setMessage("网络请求失败");
        apiResponse.setData("");
      }
    } catch (Exception e) {
      Logger.e(TAG, e);
      apiResponse.setCode(1);
      apiResponse.setMessage("网络请求失败");
      apiResponse.setData("");
    }
    return apiResponse;
  }

  public boolean download(String url, Map<String, String> headers, File file,
      HttpListener listener) {
    return download(url, headers, file, listener, true);
  }

  public boolean download(String url, Map<String, String> headers, File file,
      HttpListener listener, boolean isBaseUrl) {
    // The outcome is only true or false, so a caller cannot tell a non-200 status from an
    // exception.
    HttpResult result = null;
    try {
      result = HttpUtil
          .download(getFormatUrl(url, isBaseUrl), headers, file, listener, context);
      if (result.getResponseCode() == HttpURLConnection.HTTP_OK) {
        // On 200, the result is whatever boolean HttpUtil stored for the transfer into file.
        return result.getBooleanData();
      } else {
        return false;
      }
    } catch (Exception e) {
      Logger.e(TAG, e);
      return false;
    }
  }

  /**
   * 格式化URL,如果是基本URL，加上配置的host地址； 如果不是基本URL,直接使用传递过来的整个URL
   *
   * @param url
   * @param isBaseUrl
   * @return
   */
  private String getFormatUrl(String url, boolean isBaseUrl) {
    if (!url.startsWith("/") && isBaseUrl) {
      url = "/" + url;
    }
    // getHost is called even when isBaseUrl is false, although its value is then discarded and url
    // is returned unchanged.
    String host = getHost();
    // Only one trailing slash is removed, because substring cuts at the final slash, which here is
    // the last character.
    if (host.endsWith("/")) {
      host = host.substring(0, host.lastIndexOf("/"));
    }
    return isBaseUrl ? host + url : url;
  }

  /**
   * 初始化接口返回的对象
   *
   * @param response
   * @param result
   */
  private void initResponse(APIResponse response, String result) {
    // A null parse result, such as for an empty body, sets code 1 and leaves message and data as
    // they were.
    JSONObject data = JSON.parseObject(result);
    if (data == null) {
      response.setCode(1);
      return;
    }
    if (data.containsKey("code")) {
      // getIntValue turns the code field into an int, so a numeric string is also accepted.
      response.setCode(data.getIntValue("code"));
    }
    if (data.containsKey("data")) {
      // getString returns a nested object or array as JSON text, so callers parse data again to
      // read its fields.
      response.setData(data.getString("data"));
    }
    if (data.containsKey("message")) {
      response.setMessage(data.getString("message"));
    }
  }
}
