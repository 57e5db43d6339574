/*
 * Serves an upload HTTP API on a loopback port through the JDK HttpServer with a cached thread
 * pool. Each body is read in full before routing: any POST is a form upload, and other requests go
 * by the multi-stage header. Resumable parts stay in memory by UUID until the complete stage
 * writes them to disk in part-id order, and each written file is appended to stored.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for UpYun storage (replaces the UpYun API host) on 127.0.0.1. It accepts what the UpYun Java SDK sends:
 * the form upload (POST /<bucket>, multipart with policy/authorization/file; the policy's save-key names the file)
 * and the resumable upload of ParallelUploader (PUT /<bucket>/<path> with X-Upyun-Multi-Stage initiate / upload /
 * complete). Signatures are not checked. Each finished file is stored as <dir>/<bucket>/<path>. The system property
 * stub.delay_ms holds every request that long.
 */
public class UpYunServer {
    private final File dir;
    private final Map<String, TreeMap<Integer, byte[]>> uploads = new ConcurrentHashMap<>();
    /** Each file stored, in order. */
    public final List<File> stored = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public UpYunServer(File dir) {
        this.dir = dir;
    }

    /** Starts on a free port; returns the value for the setting dcjh.upyun_api_domain. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The stored file for "<bucket>/<path>". */
    public File file(String bucketAndPath) {
        return new File(dir, bucketAndPath);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            Thread.sleep(Integer.getInteger("stub.delay_ms", 0)); // a test may slow requests to catch an upload midway
            String path = ex.getRequestURI().getPath();
            String stage = ex.getRequestHeaders().getFirst("X-Upyun-Multi-Stage");
            if ("POST".equals(ex.getRequestMethod())) {
                formUpload(ex, path, body);
            } else if ("initiate".equals(stage)) {
                String uuid = UUID.randomUUID().toString();
                uploads.put(uuid, new TreeMap<>());
                multiReply(ex, uuid, 204);
            } else if ("upload".equals(stage) || "complete".equals(stage)) {
                String uuid = ex.getRequestHeaders().getFirst("X-Upyun-Multi-UUID");
                TreeMap<Integer, byte[]> parts = uuid == null ? null : uploads.get(uuid);
                if (parts == null) {
                    ex.getResponseHeaders().set("X-Error-Code", "40011061");
                    send(ex, 404, "{\"code\":40011061,\"msg\":\"upload not found\"}");
                } else if ("upload".equals(stage)) {
                    parts.put(Integer.parseInt(ex.getRequestHeaders().getFirst("X-Upyun-Part-ID")), body);
                    multiReply(ex, uuid, 204);
                } else {
                    ByteArrayOutputStream all = new ByteArrayOutputStream();
                    for (byte[] part : parts.values()) all.write(part);
                    store(path, all.toByteArray());
                    uploads.remove(uuid);
                    multiReply(ex, uuid, 201);
                }
            } else {
                // File reads and deletes such as GET, HEAD or DELETE of a path, which the UpYun
                // REST API serves, get 400 here.
                send(ex, 400, "{\"code\":40000001,\"msg\":\"unsupported request\"}");
            }
        } catch (Exception e) {
            send(ex, 500, "{\"code\":50000000,\"msg\":\"" + e + "\"}");
        }
    }

    private void formUpload(HttpExchange ex, String path, byte[] body) throws IOException {
        Matcher b = Pattern.compile("boundary=(\\S+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!b.find()) {
            send(ex, 400, "{\"code\":40000001,\"msg\":\"not multipart\"}");
            return;
        }
        Map<String, byte[]> fields = multipart(body, b.group(1));
        String policy = new String(Base64.getMimeDecoder().decode(fields.get("policy")), StandardCharsets.UTF_8);
        Matcher key = Pattern.compile("\"save-key\"\\s*:\\s*\"([^\"]*)\"").matcher(policy);
        if (!key.find() || fields.get("file") == null) {
            send(ex, 400, "{\"code\":40000001,\"msg\":\"no save-key or file\"}");
            return;
        }
        String saveKey = key.group(1).replace("\\/", "/");
        store(path + "/" + saveKey, fields.get("file"));
        send(ex, 200, "{\"code\":200,\"message\":\"ok\",\"url\":\"" + saveKey + "\"}");
    }

    /** Fields of a multipart body by name: delimiters are CRLF "--" boundary. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> fields = new TreeMap<>();
        String text = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "\r\n--" + boundary;
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            int next = text.indexOf(delimiter, start);
            if (next < 0 || text.startsWith("--", start)) break;
            String part = text.substring(start + 2, next);
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, headerEnd));
            if (name.find()) fields.put(name.group(1), part.substring(headerEnd + 4).getBytes(StandardCharsets.ISO_8859_1));
            at = next;
        }
        return fields;
    }

    private void store(String path, byte[] data) throws IOException {
        File file = new File(dir, path.replaceAll("/+", "/"));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        stored.add(file);
    }

    private static void multiReply(HttpExchange ex, String uuid, int code) throws IOException {
        ex.getResponseHeaders().set("X-Upyun-Multi-UUID", uuid);
        ex.getResponseHeaders().set("X-Upyun-Next-Part-ID", "-1");
        ex.sendResponseHeaders(code, -1);
        ex.close();
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
        return out.toByteArray();
    }
}
