/*
 * Stand-in for the vendor's version server (www.vendor.example), for loopback use: serves
 * GET /downloads/fentaro/build/version.xml from a local file. Point the program at it with
 * -Dfentaro.version.endpoint=http://localhost:PORT
 * Start: java stubs.VersionServer FILE [PORT]  (PORT 0 or missing: a free port, printed).
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class VersionServer {

    public static final String PATH = "/downloads/fentaro/build/version.xml";

    private VersionServer() {
    }

    /** Starts the server on the loopback interface; port 0 picks a free one. */
    public static HttpServer start(final File file, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> {
            byte[] body;
            int code;
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                code = 200;
            } else {
                body = new byte[0];
                code = 404;
            }
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(code, code == 200 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs.VersionServer FILE [PORT]");
            System.exit(2);
        }
        HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("version server on http://localhost:" + server.getAddress().getPort() + PATH);
    }
}
