// Stand-in for the product's portal (its backend cannot be had), on 127.0.0.1 for the start command
// and the tests. It answers:
//   /index-tool-getMapKey.html             {"status":1,"jsonval":{"key":K}}, K from the system
//                                          property stub.amap_key (default "stub-amap-key")
//   /index-tool-getFrontendResource.html   the offline-package index: one entry per zip in
//                                          <dir>/packages/ named <id>-<version>.zip (the version is
//                                          after the last '-'), as [{"id","version","url"}]
//   /packages/<name>                       a zip from <dir>/packages/
//   /files/<path>                          any file under <dir>/files/
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class PortalServer {
    private final File dir;
    private HttpServer server;
    private String base;

    public PortalServer(File dir) {
        this.dir = dir;
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/index-tool-getMapKey.html")) {
                send(ex, 200, "application/json", ("{\"status\":1,\"jsonval\":{\"key\":\""
                        + System.getProperty("stub.amap_key", "stub-amap-key") + "\"}}").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/index-tool-getFrontendResource.html")) {
                send(ex, 200, "application/json", index().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/packages/") || path.startsWith("/files/")) {
                File root = new File(dir, path.startsWith("/files/") ? "files" : "packages");
                File f = new File(root, path.substring(path.indexOf('/', 1) + 1));
                if (!f.isFile() || !f.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    String type = URLConnection.guessContentTypeFromName(f.getName());
                    send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
                }
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } finally {
            ex.close();
        }
    }

    private String index() {
        File[] zips = new File(dir, "packages").listFiles((d, n) -> n.endsWith(".zip") && n.lastIndexOf('-') > 0);
        StringBuilder sb = new StringBuilder("[");
        if (zips != null) {
            Arrays.sort(zips);
            for (File z : zips) {
                String name = z.getName(), stem = name.substring(0, name.length() - 4);
                int dash = stem.lastIndexOf('-');
                if (sb.length() > 1) sb.append(',');
                sb.append("{\"id\":\"").append(stem, 0, dash).append("\",\"version\":\"").append(stem.substring(dash + 1))
                        .append("\",\"url\":\"").append(base).append("packages/").append(name).append("\"}");
            }
        }
        return sb.append(']').toString();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
