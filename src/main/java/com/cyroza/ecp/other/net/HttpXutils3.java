/*
 * Sends POST requests with xUtils3 to one fixed URL, copying headers and form parameters from maps
 * into a RequestParams. Asynchronous calls go through postGeneral and report their outcome to the
 * OnRequestCallBack given at construction. Synchronous calls go through postSyncGeneral and return
 * the body as a String. On an asynchronous success, the body's nested "response" JSON is checked
 * for status "1211", which becomes an error callback followed by a forced logout.
 */
package com.cyroza.ecp.other.net;

import android.util.Log;

import com.cyroza.ecp.GApplication;
import com.cyroza.ecp.R;
import com.cyroza.ecp.other.AppControl;
import com.bradania.library.develop.utils.net.HttpBase;
import com.bradania.library.develop.utils.net.NetUtils;
import com.bradania.library.develop.utils.net.https.SSLSocketFactoryUtils;
import com.bradania.library.develop.utils.other.LogUtils;
import com.bradania.library.develop.utils.other.ResourceUtils;
import com.bradania.library.ui.utils.ToastUtils;

import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Xutils3网络请求
 */
public class HttpXutils3 extends HttpBase {

    private String url;

    private OnRequestCallBack onRequestCallBack;

    /**
     * Both values are fixed for the instance's life: every request it sends goes to this url and
     * reports to this callback.
     */
    public HttpXutils3(String url, OnRequestCallBack onRequestCallBack) {
        this.url = url;
        this.onRequestCallBack = onRequestCallBack;
    }

    /**
     * post请求
     */
    @Override
    public void post(Map<String, String> header, Map<String, String> params) {
        // A null socket factory leaves the SSL setup to the xUtils defaults.
        postGeneral(header, params, null);
    }

    /**
     * https的post请求
     */
    @Override
    public void postHttps(Map<String, String> header, Map<String, String> params) {
        // Builds a socket factory from the app context through SSLSocketFactoryUtils, so the HTTPS
        // handshake uses it instead of the default.
        postGeneral(header, params, SSLSocketFactoryUtils.createSSLSocketFactory(getContext()));
    }

    /**
     * https的post请求(同步)
     */
    @Override
    public String postSyncHttps(Map<String, String> header, Map<String, String> params) throws Exception {
        return postSyncGeneral(header, params, SSLSocketFactoryUtils.createSSLSocketFactory(getContext()));
    }

    /**
     * post请求(同步)
     */
    @Override
    public String postSync(Map<String, String> header, Map<String, String> params) throws Exception {
        return postSyncGeneral(header, params, SSLSocketFactoryUtils.createSSLSocketFactory(getContext()));
    }

    /**
     * post请求(同步也就是直接返回String)
     * @param params 请求参数,里面的"null"表示body中的参数
     * @param certification ssl套接字工厂
     */
    private String postSyncGeneral(Map<String, String> header, Map<String, String> params, SSLSocketFactory certification) throws Exception {

        // No connect timeout is set on this path, so it keeps the xUtils default rather than the
        // 30-second value used by postGeneral.
        RequestParams entity = new RequestParams(url);

        if (header != null) {
            for (String s : header.keySet()) {
                entity.addHeader(s, header.get(s));
            }
        }
        if (params != null) {
            for (String s : params.keySet()) {
                // The special key applies only when it is the sole entry: {"null": body} adds the
                // value with a null name, while {"null": x, "a": y} sends a field literally named
                // null alongside a.
                if (params.size() == 1 && "null".equals(s)) {
                    entity.addBodyParameter(null, params.get(s));
                } else {
                    entity.addBodyParameter(s, params.get(s));
                }
            }
        }
        if (certification != null) {
            entity.setSslSocketFactory(certification);
        }

        try {
            // Blocks the calling thread until the whole body has been read into a String.
            return x.http().postSync(entity, String.class);
        } catch (Throwable ex) {
            // Any Throwable, errors included, is rethrown as a plain Exception that carries only
            // the message; the original type and stack trace are not kept.
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * post请求（异步）
     * @param params 请求参数,里面的"null"表示body中的参数
     * @param certification ssl套接字工厂
     */
    private void postGeneral(Map<String, String> header, Map<String, String> params, SSLSocketFactory certification) {

        // The connect phase is limited to 30000 ms, that is 30 seconds; this is the only timeout
        // set here.
        RequestParams entity = new RequestParams(url);
        //设置请求超时时间
        entity.setConnectTimeout(30000);
        if (header != null) {
            for (String key : header.keySet()) {
                entity.addHeader(key, header.get(key));
            }
        }
        if (params != null) {
            for (String key : params.keySet()) {
                // Same single-entry "null" rule as the synchronous path.
                if (params.size() == 1 && "null".equals(key)) {
                    entity.addBodyParameter(null, params.get(key));
                } else {
                    entity.addBodyParameter(key, params.get(key));
                }
            }
        }
        if (certification != null) {
            entity.setSslSocketFactory(certification);
        }

        x.http().post(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The raw body is logged in full before any parsing.
                LogUtils.d(result);

                // status starts as "0", so a body that is not JSON, lacks "response", or whose
                // response cannot be parsed as an object falls through to the success callback.
                String status = "0";
                try {
                    JSONObject object = new JSONObject(result);
                    // The "response" value is read as text and parsed again, so it may be either a
                    // nested object or a JSON string that holds one.
                    String response = object.getString("response");
                    JSONObject responseJSONObject = new JSONObject(response);
                    //"status":"1211", // 系统返回token失效，需要重新登陆
                    status = responseJSONObject.optString("status");
                } catch (Exception e) {

                }

                //ticket失效
                if ("1211".equals(status)) {
                    // The caller receives the raw body with STATE_ERROR first; the re-login toast
                    // and AppControl.logout follow.
                    onRequestCallBack.callBack(result,OnRequestCallBack.STATE_ERROR,null);
                    ToastUtils.showTextToast(ResourceUtils.getString(R.string.re_login_toast));
                    AppControl.logout(GApplication.getApp());
                } else {
                    onRequestCallBack.callBack(result,OnRequestCallBack.STATE_SUCCESS,null);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Connectivity picks the message: if the device is connected, the server side is
                // blamed; otherwise a network error is shown.
                if (NetUtils.isConnected()) {
                    ToastUtils.showTextToast(ResourceUtils.getString(R.string.network_server_have_problem));
                } else {
                    ToastUtils.showTextToast(ResourceUtils.getString(R.string.network_exception));
                }
                LogUtils.d(Log.getStackTraceString(ex));
                // The result is null, and only the exception message reaches the caller.
                onRequestCallBack.callBack(null,OnRequestCallBack.STATE_ERROR,ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                onRequestCallBack.callBack(null,OnRequestCallBack.STATE_CANCELED,null);
            }

            // Nothing is reported here, so this class never sends STATE_FINISHED.
            @Override
            public void onFinished() {
            }
        });
    }
}
