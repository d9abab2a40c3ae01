// Stand-in for the game's server, which can't be had here: it listens on 127.0.0.1 at the given port,
// answers /api/plat/<pid>/config with {"status":0,"data":<the given config file>}, and serves the
// files of the given folder (the update APK, images). Run: java stubs/server/gameserver/GameServer.java PORT CONFIG DIR
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class GameServer {

    public static HttpServer start(int port, File config, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> serve(exchange, config, folder));
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange, File config, File folder) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.matches("/api/plat/\\d+/config")) {
            String data = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
            body = ("{\"status\":0,\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(folder, path).getCanonicalFile();
            if (!file.getPath().startsWith(folder.getCanonicalPath()) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file.toPath());
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
        System.out.println("game server stand-in on http://127.0.0.1:" + args[0]);
    }
}
