package cloud7.stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the app store's details page (play.google.com), which the update screen reads the
 * latest app version from. It is the JVM's https proxy on 127.0.0.1: a CONNECT to
 * play.google.com:443 is answered over TLS with a certificate for that host, made at start by the
 * JDK's keytool (target/store.p12) and trusted by the test's https connections; GET
 * /store/apps/details gives a page whose div[itemprop=softwareVersion] holds the published
 * version. Every other host is refused, as LicenseServer refuses.
 */
public class StoreServer {
    public static final String HOST = "play.google.com";
    private static final String PASSWORD = "changeit";

    private static volatile String version;
    private final SSLContext tls;
    private final ServerSocket proxy;

    public StoreServer() throws Exception {
        publish(manifestVersion());
        File keys = new File("target/store.p12");
        keys.delete();
        // Self-signed and valid for two days, whereas play.google.com's certificate chains to a
        // public CA, so only connections given getContext's trust accept this one.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keys.getPath(), "-storepass", PASSWORD, "-alias", "store", "-keyalg", "RSA",
                "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-validity", "2").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, PASSWORD.toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(store);
        tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    Thread connection = new Thread(() -> serve(client));
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Makes the store page show this version. */
    public static void publish(String newVersion) {
        version = newVersion;
    }

    /** The app's own versionName, as its manifest gives it. */
    public static String manifestVersion() throws IOException {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
        Matcher name = Pattern.compile("android:versionName=\"([^\"]*)\"").matcher(manifest);
        return name.find() ? name.group(1) : "";
    }

    /** Trusts the certificate for the https connections that go through the proxy. */
    public SSLContext getContext() {
        return tls;
    }

    public int getPort() {
        return proxy.getLocalPort();
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            String connect = readLine(socket.getInputStream());
            while (!readLine(socket.getInputStream()).isEmpty()) {
                // the proxy request's headers are not needed
            }
            OutputStream out = socket.getOutputStream();
            if (!connect.startsWith("CONNECT " + HOST + ":443 ")) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, HOST, 443, false);
            secure.setUseClientMode(false);
            String request = readLine(secure.getInputStream());
            while (!readLine(secure.getInputStream()).isEmpty()) {
                // the page does not depend on the request's headers
            }
            byte[] body;
            String status;
            // Any query gives the same page here, whereas on play.google.com the details page
            // depends on the id parameter.
            if (request.startsWith("GET /store/apps/details")) {
                status = "200 OK";
                body = ("<html><body><div itemprop=\"softwareVersion\"> " + version + " </div></body></html>").getBytes(StandardCharsets.UTF_8);
            } else {
                status = "404 Not Found";
                body = new byte[0];
            }
            OutputStream page = secure.getOutputStream();
            page.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/html; charset=UTF-8\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            page.write(body);
            page.flush();
            secure.close();
        } catch (IOException e) {
            // the client went away; nothing to answer
        }
    }

    /** One line of a request, without its line end. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int next;
        while ((next = in.read()) != -1 && next != '\n') {
            if (next != '\r') {
                line.write(next);
            }
        }
        if (next == -1 && line.size() == 0) {
            throw new IOException("connection closed");
        }
        return line.toString("US-ASCII");
    }
}
