/*
 * Serves an object-storage HTTP API on a loopback port. start() runs an accept thread that gives
 * each connection a daemon thread; serve() parses its requests and handle() routes them by method
 * and query. Multipart parts stay in memory by upload id until complete writes them to one file or
 * abort drops them; a plain PUT writes straight to disk.
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Aliyun OSS (replaces the OSS endpoint) on 127.0.0.1. It accepts what the OSS Android SDK sends:
 * PutObject, and the multipart upload (InitiateMultipartUpload ?uploads, UploadPart ?partNumber&uploadId, ListParts
 * GET ?uploadId, CompleteMultipartUpload POST ?uploadId, AbortMultipartUpload DELETE ?uploadId), addressed
 * path-style (/<bucket>/<key>, as the SDK does for an IP endpoint) or virtual-host style (Host: <bucket>.<host>).
 * Signatures are not checked. Each finished object is stored as <dir>/<bucket>/<key>. The system property
 * stub.delay_ms holds every request that long.
 * It speaks HTTP/1.1 on a plain socket, because the SDK looks up the response header "Content-Type" with that exact
 * case, which com.sun.net.httpserver cannot send (it writes "Content-type").
 */
public class OssServer {
    private final File dir;
    private final Map<String, Map<Integer, byte[]>> uploads = new ConcurrentHashMap<>();
    private ServerSocket socket;

    public OssServer(File dir) {
        this.dir = dir;
    }

    /** Starts on a free port; returns the value for the setting dcjh.oss_endpoint. */
    public String start() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket client = socket.accept();
                    Thread serve = new Thread(() -> serve(client));
                    serve.setDaemon(true);
                    serve.start();
                }
            } catch (IOException closed) {
                // stopped
            }
        });
        accept.setDaemon(true);
        accept.start();
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** The stored object for "<bucket>/<key>". */
    public File file(String bucketAndKey) {
        return new File(dir, bucketAndKey);
    }

    /** One connection: requests in turn (keep-alive), each body read by Content-Length. */
    private void serve(Socket client) {
        try (Socket s = client; InputStream in = new BufferedInputStream(s.getInputStream()); OutputStream out = s.getOutputStream()) {
            String requestLine;
            while ((requestLine = line(in)) != null && !requestLine.isEmpty()) {
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                    headers.put(h.substring(0, h.indexOf(':')).trim(), h.substring(h.indexOf(':') + 1).trim());
                }
                byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
                String[] parts = requestLine.split(" ");
                Thread.sleep(Integer.getInteger("stub.delay_ms", 0)); // a test may slow requests to catch an upload midway
                String reply = handle(parts[0], parts[1], headers.getOrDefault("Host", ""), body);
                out.write(reply.getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (Exception closed) {
            // connection ended
        }
    }

    /** Returns the whole HTTP response. */
    private String handle(String method, String target, String host, byte[] body) throws Exception {
        String path = URLDecoder.decode(target.replaceAll("\\?.*", "").replace("+", "%2B"), "UTF-8");
        host = host.replaceAll(":\\d+$", "");
        if (!host.matches("[\\d.]+|localhost")) path = "/" + host.substring(0, host.indexOf('.')) + path;
        String[] bucketKey = path.substring(1).split("/", 2);
        Map<String, String> query = new TreeMap<>();
        if (target.contains("?")) {
            for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        String uploadId = query.get("uploadId");
        Map<Integer, byte[]> parts = uploadId == null ? null : uploads.get(uploadId);
        String names = "<Bucket>" + bucketKey[0] + "</Bucket><Key>" + bucketKey[1] + "</Key>";
        if (uploadId != null && parts == null) {
            return reply(404, null, "<Error><Code>NoSuchUpload</Code><Message>The specified upload does not exist.</Message>"
                    + "<RequestId>1</RequestId><HostId>127.0.0.1</HostId></Error>");
        } else if (method.equals("POST") && query.containsKey("uploads")) {
            String id = UUID.randomUUID().toString().replace("-", "");
            uploads.put(id, new ConcurrentHashMap<>());
            return reply(200, null, "<InitiateMultipartUploadResult>" + names + "<UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
        } else if (method.equals("PUT") && uploadId != null) {
            parts.put(Integer.parseInt(query.get("partNumber")), body);
            return reply(200, etag(body), null);
        } else if (method.equals("GET") && uploadId != null) {
            StringBuilder list = new StringBuilder("<ListPartsResult>" + names + "<UploadId>" + uploadId
                    + "</UploadId><PartNumberMarker>0</PartNumberMarker><MaxParts>1000</MaxParts><IsTruncated>false</IsTruncated>");
            // Every part is listed in one page with IsTruncated false and one fixed LastModified,
            // whereas OSS pages at max-parts and gives each part its upload time.
            for (Map.Entry<Integer, byte[]> part : new TreeMap<>(parts).entrySet()) {
                list.append("<Part><PartNumber>").append(part.getKey()).append("</PartNumber><LastModified>2024-01-01T00:00:00.000Z</LastModified><ETag>")
                        .append(etag(part.getValue())).append("</ETag><Size>").append(part.getValue().length).append("</Size></Part>");
            }
            return reply(200, null, list.append("</ListPartsResult>").toString());
        } else if (method.equals("POST") && uploadId != null) {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            // Joins every uploaded part in part-number order and ignores the part list in the
            // request body, which OSS uses to choose and check the parts.
            for (byte[] part : new TreeMap<>(parts).values()) all.write(part);
            store(path, all.toByteArray());
            uploads.remove(uploadId);
            return reply(200, null, "<CompleteMultipartUploadResult><Location>" + path + "</Location>" + names
                    + "<ETag>" + etag(all.toByteArray()) + "</ETag></CompleteMultipartUploadResult>");
        } else if (method.equals("DELETE") && uploadId != null) {
            uploads.remove(uploadId);
            return reply(204, null, null);
        } else if (method.equals("PUT")) {
            store(path, body);
            return reply(200, etag(body), null);
        }
        // Object reads such as GET or HEAD of a key, which OSS serves, end here with 400.
        return reply(400, null, "<Error><Code>InvalidRequest</Code><Message>unsupported request</Message></Error>");
    }

    private void store(String path, byte[] data) throws IOException {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    private static String etag(byte[] data) throws Exception {
        return "\"" + String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data))) + "\"";
    }

    private static String reply(int code, String etag, String xml) {
        String body = xml == null ? "" : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml;
        // x-oss-request-id is always 1 here, while OSS gives each request its own id.
        return "HTTP/1.1 " + code + (code < 300 ? " OK" : " Error") + "\r\n"
                + "x-oss-request-id: 1\r\n"
                + (etag == null ? "" : "ETag: " + etag + "\r\n")
                + (xml == null ? "" : "Content-Type: application/xml\r\n")
                + "Content-Length: " + body.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + body;
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') buf.write(c);
        }
        return c == -1 && buf.size() == 0 ? null : buf.toString(StandardCharsets.UTF_8);
    }
}
