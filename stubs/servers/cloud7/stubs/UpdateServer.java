/*
 * publish rebuilds the packed list and its version in static fields, shared by every instance,
 * which handle reads on each request. A version-check post whose version is below the published
 * one gets "1|version|FILE_URL", any other gets "0|version". Any path other than those two gets a
 * 404 with no body.
 */
package cloud7.stubs;

import cloud7.archive.ArchiveHeader;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the virus-definition update server (updates.example). It packs the signature list
 * kept in stubs/servers/signatures.txt into 11.adb, in the app's own ArchiveHeader format, answers
 * the version check that UpdateManager posts to /dbvercheck/check_f1.php, and serves the file.
 */
public class UpdateServer implements HttpHandler {
    public static final int VERSION = 3;
    public static final long TIMESTAMP = 1764547200000L; // 2025-12-01 00:00 UTC
    public static final String FILE_URL = "http://updates.example/db/11.adb";

    private static volatile int version;
    private static volatile byte[] database;

    public UpdateServer() throws IOException {
        publish(VERSION);
    }

    /** Makes the server offer the signature list as this database version. */
    public static void publish(int newVersion) throws IOException {
        String list = new String(Files.readAllBytes(Paths.get("stubs/servers/signatures.txt")), StandardCharsets.US_ASCII);
        database = pack(list, newVersion, TIMESTAMP);
        version = newVersion;
    }

    /** Header, then a zip of the list, the whole XOR 0x33. */
    static byte[] pack(String list, int version, long timestamp) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new ArchiveHeader("avdb.txt", "11.adb", version, timestamp, list.split("\n").length).toBytes());
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("avdb.txt"));
        zip.write(list.getBytes(StandardCharsets.US_ASCII));
        zip.close();
        byte[] packed = out.toByteArray();
        for (int i = 0; i < packed.length; i++) {
            packed[i] ^= 0x33;
        }
        return packed;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.equals("/dbvercheck/check_f1.php")) {
            String request = read(exchange.getRequestBody());
            int clientVersion = Integer.parseInt(request.replaceAll(".*version=(\\d+).*", "$1"));
            body = (clientVersion < version ? "1|" + version + "|" + FILE_URL : "0|" + version).getBytes(StandardCharsets.US_ASCII);
        } else if (path.equals("/db/11.adb")) {
            body = database;
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        return out.toString("US-ASCII");
    }
}
