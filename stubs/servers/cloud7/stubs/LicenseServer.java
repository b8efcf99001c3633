package cloud7.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * Stand-in for the activation/licence server (activation.example): it refuses every request, so
 * no code is ever verified or registered and no installation report is taken.
 */
public class LicenseServer implements HttpHandler {
    /** The path and form of the last request, for a test to read. */
    public static volatile String lastRequest;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        lastRequest = exchange.getRequestURI().getPath() + "?" + new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        exchange.sendResponseHeaders(403, -1);
        exchange.close();
    }
}
