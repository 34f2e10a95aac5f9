package com.bradania.library.develop.utils.net.https;

import android.content.Context;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Builds the SSL socket factory for https posts.
 */
public class SSLSocketFactoryUtils {

    /**
     * The platform's socket factory, which trusts the platform's certificates.
     */
    public static SSLSocketFactory createSSLSocketFactory(Context context) {
        // context is not used; no custom certificates are loaded, only the platform trust store
        // applies.
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
