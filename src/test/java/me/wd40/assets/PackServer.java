package me.wd40.assets;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;

import com.sun.net.httpserver.HttpServer;

/**
 * Serves the stand-in pack of stubs/assets on 127.0.0.1 and points the manifest URL setting at it (call before
 * TestGame.start); the manifest's downloadUrl is rewritten to this server. /songs.zip answers with {@link #zip}
 * (null: 404) and holds its second half until {@link #gate} opens.
 */
final class PackServer {
    static final Path PACK = Path.of("../../../stubs/assets").toAbsolutePath().normalize();
    static volatile byte[] zip;
    static volatile CountDownLatch gate = new CountDownLatch(0);

    private PackServer() {
    }

    static void start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        zip = Files.readAllBytes(PACK.resolve("songs.zip"));
        server.createContext("/", exchange -> {
            boolean manifest = exchange.getRequestURI().getPath().equals("/manifest.json");
            byte[] body = manifest ? Files.readString(PACK.resolve("manifest.json"))
                    .replace("http://127.0.0.1:8000/", base).getBytes(StandardCharsets.UTF_8) : zip;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    int half = manifest ? body.length : body.length / 2;
                    out.write(body, 0, half);
                    out.flush();
                    if (!manifest) {
                        gate.await();
                    }
                    out.write(body, half, body.length - half);
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        });
        server.start();
        System.setProperty("soundtrack-player.manifestUrl", base + "manifest.json");
    }
}
