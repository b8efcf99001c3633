package cloud7.stubs;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import javax.net.ssl.HttpsURLConnection;

/**
 * Starts the stand-in servers on 127.0.0.1 and points the JVM's HTTP proxy at them, so that the
 * app's own URLs stay as they are: requests for updates.example go to UpdateServer, every other
 * host to LicenseServer, https to play.google.com to StoreServer (which refuses every other https
 * host), and no request leaves this machine.
 */
public class StandInServers {
    private static HttpServer server;

    public static synchronized void start() throws Exception {
        if (server != null) {
            UpdateServer.publish(UpdateServer.VERSION);
            StoreServer.publish(StoreServer.manifestVersion());
            return;
        }
        final StoreServer store = new StoreServer();
        final UpdateServer updates = new UpdateServer();
        final LicenseServer licence = new LicenseServer();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host != null && host.startsWith("updates.example")) {
                updates.handle(exchange);
            } else {
                licence.handle(exchange);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(store.getPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(store.getContext().getSocketFactory());
    }
}
