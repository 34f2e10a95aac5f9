/*
 * Stand-in servers for the app's back ends (not reachable here), run on this machine: one HTTPS server on
 * port 443 that answers the gateway ("gopapi", see Gateway) and the files it hands out, and the IM back end's
 * HTTP API (server.im.ImServer, which also runs the IM socket), for the host names gw.example and im.example,
 * which the test and start JVM resolve to 127.0.0.1 (hosts file, trust store: see pom.xml). The key store is
 * made by the build under target/ssl.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import server.im.ImServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIn {
    private static StandIn running;

    public final Gateway gateway;
    public final ImServer im;
    private final HttpsServer https;

    private StandIn() throws Exception {
        gateway = new Gateway(new File(baseDir(), "stubs/server"));
        // the address the host names resolve to (hosts file): 127.0.0.1 unless the build says otherwise
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("gw.example"), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/gopapi", gateway);
        https.createContext("/download/", this::download);
        im = new ImServer(this);
        https.createContext("/gomeplus-im-api/", im.http);
        https.createContext("/im-upload/", im.media);
        https.createContext("/v1/img/", im.media);
        https.createContext("/report/query", ReportMethods.pageHandler(gateway));
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    /** Starts the servers once per JVM and returns them; the gateway's data is reset to its seed. */
    public static synchronized StandIn start() throws Exception {
        if (running == null) {
            running = new StandIn();
        }
        running.gateway.reset();
        running.im.reset();
        return running;
    }

    static File baseDir() {
        return new File(System.getProperty("basedir", System.getProperty("user.dir")));
    }

    /** The files the gateway hands out (the app update), from stubs/server/files. */
    private void download(HttpExchange ex) throws IOException {
        File f = new File(baseDir(), "stubs/server/files/" + new File(ex.getRequestURI().getPath()).getName());
        if (!f.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, f.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(f.toPath(), out);
        }
    }

    private static SSLContext sslContext() throws Exception {
        String dir = System.getProperty("ssl.dir");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
