/*
 * Stand-in for the file server that this client talks to, and for the OAuth2 server that hands out
 * its tokens; neither can be had here. It keeps files in memory and shares them between all the
 * ports it listens on, as the servers of one cluster do. Start it alone with
 *   java stubs/FileServerStub.java PORT...
 * The client id and secret it accepts come from STUB_CLIENT_ID and STUB_CLIENT_SECRET
 * (default "client" and "secret").
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers every request through one handler that tests paths in order: the token, info,
 * upload-ticket and download-ticket paths need no bearer token, and every later path does. All
 * started ports share the static file, token and ticket maps.
 */
public class FileServerStub {

    static class StoredFile {
        String id;
        String name;
        byte[] data;
        Date uploadDate = new Date();
    }

    static final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    /** Tokens this stub issued and still knows. */
    public static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** orgId to the ids of the files sent to it. */
    public static final Map<String, List<String>> received = new ConcurrentHashMap<>();
    /** One-time upload tickets: ticket to the file id to replace, or "" for a new file. */
    static final Map<String, String> uploadTickets = new ConcurrentHashMap<>();
    /** Assigned download tickets: ticket to file id. */
    static final Map<String, String> downloadTickets = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        String clientId = System.getenv().getOrDefault("STUB_CLIENT_ID", "client");
        String clientSecret = System.getenv().getOrDefault("STUB_CLIENT_SECRET", "secret");
        for (String port : args) {
            start(clientId, clientSecret, Integer.parseInt(port));
            System.out.println("file server stub on http://127.0.0.1:" + port + ", token URI /oauth/token");
        }
    }

    public static HttpServer start(String clientId, String clientSecret, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String basic = "Basic " + Base64.getEncoder()
                .encodeToString((clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));
        server.createContext("/", exchange -> {
            try {
                handle(exchange, basic);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/html;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    static void handle(HttpExchange exchange, String basic) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        // This stub accepts any HTTP method and checks the client only by exact match with the
        // Basic header built in start. It answers every failure with 401 and the error
        // "unauthorized", which the OAuth2 standard does not define. A real OAuth2 token endpoint
        // requires POST and may also take client credentials in the form body. For an unsupported
        // grant type, the standard gives 400 with "unsupported_grant_type".
        if (path.equals("/oauth/token")) {
            Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            if (!basic.equals(exchange.getRequestHeaders().getFirst("Authorization"))
                    || !"client_credentials".equals(form.get("grant_type"))) {
                send(exchange, 401, "application/json;charset=UTF-8", json("error", "unauthorized"));
                return;
            }
            String token = UUID.randomUUID().toString();
            // Tokens are never removed from this set, so in this stub they stay valid past the
            // 43199 seconds that expires_in states, unlike a real OAuth2 server.
            tokens.add(token);
            send(exchange, 200, "application/json;charset=UTF-8",
                    ("{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\",\"expires_in\":43199}").getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.equals("/info")) {
            send(exchange, 200, "text/html;charset=UTF-8", "ok".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("/upload/")) {
            String replaced = uploadTickets.remove(path.substring("/upload/".length()));
            if (replaced == null) {
                send(exchange, 404, "text/html;charset=UTF-8", "unknown upload ticket".getBytes(StandardCharsets.UTF_8));
                return;
            }
            StoredFile file = files.get(replaced);
            if (file == null) {
                file = new StoredFile();
                file.id = UUID.randomUUID().toString().replace("-", "");
            }
            readFilePart(exchange, file);
            file.uploadDate = new Date();
            files.put(file.id, file);
            send(exchange, 200, "application/json;charset=UTF-8", info(file));
            return;
        }
        if (path.startsWith("/assigned/")) {
            String ticket = path.substring("/assigned/".length());
            int dot = ticket.indexOf('.');
            StoredFile file = files.get(downloadTickets.getOrDefault(dot < 0 ? ticket : ticket.substring(0, dot), ""));
            if (file == null) {
                send(exchange, 404, "text/html;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/octet-stream", file.data);
            }
            return;
        }

        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Only the lowercase prefix "bearer " is accepted here, but HTTP authentication schemes,
        // Bearer included, are case-insensitive. A client that sends "Bearer" therefore gets 401
        // from this stub.
        if (authorization == null || !authorization.startsWith("bearer ")
                || !tokens.contains(authorization.substring("bearer ".length()))) {
            // This 401 carries no WWW-Authenticate header, which HTTP requires on a 401 and which
            // Bearer token servers send with the error details.
            send(exchange, 401, "application/json;charset=UTF-8", json("error", "invalid_token"));
            return;
        }
        if (path.equals("/request/upload")) {
            String ticket = UUID.randomUUID().toString();
            uploadTickets.put(ticket, query.getOrDefault("fileId", ""));
            send(exchange, 200, "application/json;charset=UTF-8", json("url", base + "/upload/" + ticket));
        } else if (path.startsWith("/:fileId/info/md5!")) {
            StoredFile file = files.get(path.substring("/:fileId/info/md5!".length()));
            send(exchange, 200, "text/html;charset=UTF-8", (file == null ? "" : md5(file.data)).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/:fileId/info!")) {
            StoredFile file = files.get(path.substring("/:fileId/info!".length()));
            send(exchange, 200, "application/json;charset=UTF-8", file == null ? new byte[0] : info(file));
        } else if (path.startsWith("/:fileId/copy!")) {
            StoredFile file = files.get(path.substring("/:fileId/copy!".length()));
            StoredFile copy = null;
            if (file != null) {
                copy = new StoredFile();
                copy.id = UUID.randomUUID().toString().replace("-", "");
                copy.name = file.name;
                copy.data = file.data;
                files.put(copy.id, copy);
            }
            send(exchange, 200, "application/json;charset=UTF-8", copy == null ? new byte[0] : info(copy));
        } else if (path.equals("/download")) {
            StoredFile file = files.get(query.getOrDefault("fileId", ""));
            if (file == null) {
                send(exchange, 404, "text/html;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/octet-stream", file.data);
            }
        } else if (path.equals("/delete")) {
            boolean deleted = files.remove(query.getOrDefault("fileId", "")) != null;
            send(exchange, 200, "application/json;charset=UTF-8", json("status", deleted ? "success" : "notFound"));
        } else if (path.equals("/assign/download")) {
            StoredFile file = files.get(query.getOrDefault("fileId", ""));
            if (file == null) {
                send(exchange, 200, "application/json;charset=UTF-8", "{}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String ticket = UUID.randomUUID().toString();
            downloadTickets.put(ticket, file.id);
            String suffix = query.containsKey("suffix") && !suffix(file.name).isEmpty() ? "." + suffix(file.name) : "";
            send(exchange, 200, "application/json;charset=UTF-8", json("url", base + "/assigned/" + ticket + suffix));
        } else if (path.equals("/send")) {
            String fileId = query.getOrDefault("fileId", "");
            if (!files.containsKey(fileId)) {
                send(exchange, 200, "text/html;charset=UTF-8", ("file " + fileId + " not found").getBytes(StandardCharsets.UTF_8));
                return;
            }
            received.computeIfAbsent(query.get("orgId"), org -> new ArrayList<>()).add(fileId);
            send(exchange, 200, "text/html;charset=UTF-8", "success".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/updateName") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            StoredFile file = files.get(form.getOrDefault("fileId", ""));
            if (file == null) {
                send(exchange, 404, "application/json;charset=UTF-8", json("error", "not found"));
                return;
            }
            file.name = form.get("name");
            send(exchange, 200, "application/json;charset=UTF-8", json("name", file.name));
        } else {
            send(exchange, 404, "text/html;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Reads a multipart/form-data body and keeps the part that carries a file name. */
    static void readFilePart(HttpExchange exchange, StoredFile file) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()))
                .getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = readAll(exchange.getRequestBody());
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String partHeaders = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int nameAt = partHeaders.indexOf("filename=\"");
            if (nameAt >= 0) {
                file.name = partHeaders.substring(nameAt + 10, partHeaders.indexOf('"', nameAt + 10));
                byte[] data = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, data, 0, data.length);
                file.data = data;
                return;
            }
            start = next;
        }
        throw new IOException("no file part");
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    static byte[] info(StoredFile file) throws Exception {
        return ("{\"id\":\"" + file.id + "\",\"name\":\"" + escape(file.name) + "\",\"length\":" + file.data.length
                + ",\"suffix\":\"" + escape(suffix(file.name)) + "\",\"md5\":\"" + md5(file.data) + "\",\"uploadDate\":\""
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(file.uploadDate) + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    static String suffix(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static byte[] json(String key, String value) {
        return ("{\"" + key + "\":\"" + escape(value) + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    static String escape(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return values;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }
}
