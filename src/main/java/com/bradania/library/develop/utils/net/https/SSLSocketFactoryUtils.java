package com.bradania.library.develop.utils.net.https;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds the SSL socket factory for https posts.
 */
public class SSLSocketFactoryUtils {

    private static final String TAG = "SSLSocketFactoryUtils";

    /** Optional server certificate in assets; when present, only it is trusted. */
    private static final String CERT_ASSET = "server.cer";

    /**
     * Trusts the certificate in assets/server.cer when the app ships one, otherwise the platform's
     * trusted certificates. Returns null when no TLS context can be set up.
     */
    public static SSLSocketFactory createSSLSocketFactory(Context context) {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(loadAssetKeyStore(context));
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            Log.e(TAG, "create SSLSocketFactory failed", e);
            return null;
        }
    }

    /**
     * A key store holding the asset certificate, or null (= platform trust) when there is none.
     */
    private static KeyStore loadAssetKeyStore(Context context) throws Exception {
        InputStream in;
        try {
            in = context.getAssets().open(CERT_ASSET);
        } catch (java.io.IOException e) {
            return null;
        }
        try {
            Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("server", certificate);
            return keyStore;
        } finally {
            in.close();
        }
    }
}
