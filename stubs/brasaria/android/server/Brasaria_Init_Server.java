package brasaria.android.server;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Brasaria SDK's server: a loopback HTTP server that answers the init request at
 * the SDK settings' initUrl with the init data JSON it was started with.
 */
public class Brasaria_Init_Server {
    private static HttpServer server;

    public static void start(String initUrl, String initData) throws Exception {
        stop();
        URL url = new URL(initUrl);
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            byte[] body = initData.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public static void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
