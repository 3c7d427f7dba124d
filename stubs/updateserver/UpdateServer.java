// Stand-in for the app's update server (AppUpdateKeys.apiUrl names a public host that cannot be
// reached here). It answers the update check's POST (form field pkg_name) from a data file, on
// 127.0.0.1 only. Start: java stubs/updateserver/UpdateServer.java <port> <data file>
package updateserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Data file: one line per package, fields separated by spaces or tabs: package, version code,
 * update-required value (1 outdated, 2 removed from the store, else optional) and extra info (the
 * rest of the line, may be empty). Blank lines and lines starting with # are skipped.
 */
public class UpdateServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Update server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Reads the data file and starts answering on 127.0.0.1:port (0 picks a free port). */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        final Map<String, String[]> updates = new HashMap<>();
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s+", 4);
            if (fields.length >= 3 && !fields[0].startsWith("#")) {
                updates.put(fields[0], fields);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String pkg = null;
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && URLDecoder.decode(kv[0], StandardCharsets.UTF_8).equals("pkg_name")) {
                    pkg = URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
                }
            }
            String[] f = pkg == null ? null : updates.get(pkg);
            String reply = f == null ? "{\"error\":\"true\"}"
                    : "{\"error\":\"false\",\"data\":{\"pkg_name\":" + quote(f[0]) + ",\"version_code\":" + quote(f[1])
                    + ",\"update_required\":" + quote(f[2]) + ",\"extra_info\":" + quote(f.length > 3 ? f[3] : "") + "}}";
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
