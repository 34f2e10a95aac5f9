package com.bradania.library.develop.utils.net;

import com.bradania.library.develop.base.UtilsBase;

import java.util.Map;

/**
 * Contract of an HTTP client: asynchronous and synchronous form posts, plain or over https.
 * header and params may be null.
 */
public abstract class HttpBase extends UtilsBase {

    /**
     * Returns before the response arrives; how the result is delivered is up to the subclass.
     */
    public abstract void post(Map<String, String> header, Map<String, String> params);

    public abstract void postHttps(Map<String, String> header, Map<String, String> params);

    /**
     * Blocks the calling thread and returns the response text; failures come back as exceptions.
     */
    public abstract String postSync(Map<String, String> header, Map<String, String> params) throws Exception;

    public abstract String postSyncHttps(Map<String, String> header, Map<String, String> params) throws Exception;
}
