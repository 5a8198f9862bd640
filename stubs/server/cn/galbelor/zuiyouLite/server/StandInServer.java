/*
 * Runs a loopback HTTP server whose one root context sends every request through handle().
 * Request.read turns the exchange into a path, a decoded query, lower-cased header names mapped to
 * their first value, the raw body, and either multipart parts or a parsed JSON body; api.handle
 * then produces a Response, which handle() writes back. Any exception while reading or handling
 * becomes a 500 plain-text reply holding the exception's text, and a reply with no body is sent
 * with no content length. start() seeds the Store from readSeed() before the server listens, and a
 * pool of four daemon threads serves the exchanges, so stop() both stops the listener and shuts
 * the pool down. In a multipart request, a part named json that has no file name supplies the JSON
 * body. Only text that starts like a JSON object, array or string is parsed, and only an object
 * replaces the empty default json.
 */
package cn.galbelor.zuiyouLite.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend: an HTTP server on 127.0.0.1 that answers the app's API from an in-memory
 * {@link Store} seeded from seed.json.
 *
 * <pre>
 *   StandInServer server = StandInServer.start(0);   // 0 = a free port
 *   ApiUrls.setBaseUrl(server.baseUrl());           // "http://127.0.0.1:PORT"
 *   server.store();                                 // what the server holds, for tests
 *   server.stop();
 * </pre>
 */
public class StandInServer {

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Api api;

    private StandInServer(HttpServer http, ExecutorService executor, Store store) {
        this.http = http;
        this.executor = executor;
        this.store = store;
        this.api = new Api(store);
    }

    /** Starts a server seeded from seed.json on 127.0.0.1:port (0 = a free port). */
    public static StandInServer start(int port) throws IOException {
        Store store = new Store();
        store.seed(readSeed());
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        StandInServer server = new StandInServer(http, executor, store);
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        System.out.println("[server] listening on " + server.baseUrl());
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String hostAndPort() {
        return "127.0.0.1:" + port();
    }

    /** The value for ApiUrls.setBaseUrl: "http://127.0.0.1:PORT". */
    public String baseUrl() {
        return "http://" + hostAndPort();
    }

    public Store store() {
        return store;
    }

    /**
     * Starts the server alone on the given port (default 8080):
     * {@code mvn -q test-compile exec:exec -Dexec.executable=java "-Dexec.args=-cp %classpath cn.galbelor.zuiyouLite.server.StandInServer 8080"}.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        Thread.currentThread().join();
    }

    /**
     * The seed file: the system property standin.seed, else seed.json on the class path, else
     * stubs/server/seed.json under the working directory or one of its parents.
     */
    static String readSeed() throws IOException {
        String path = System.getProperty("standin.seed");
        if (path != null) {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        }
        InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("seed.json");
        if (in != null) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/server/seed.json");
            if (f.isFile()) {
                return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            }
        }
        throw new IOException("seed.json not found");
    }

    private void handle(HttpExchange ex) throws IOException {
        Response res;
        try {
            Request req = Request.read(ex);
            res = api.handle(req);
        } catch (Exception e) {
            e.printStackTrace();
            res = Response.status(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", res.contentType);
        byte[] body = res.body == null ? new byte[0] : res.body;
        ex.sendResponseHeaders(res.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
        }
        ex.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** One part of a multipart body. */
    static class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;
    }

    /** A request as the handlers see it: path, query, headers, the JSON body and any multipart parts. */
    static class Request {
        String method;
        String path;
        String host;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        byte[] body;
        JSONObject json = new JSONObject();
        Object rawJson;
        final List<Part> parts = new ArrayList<>();

        static Request read(HttpExchange ex) throws IOException {
            Request r = new Request();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath().trim();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String kv : q.split("&")) {
                    int i = kv.indexOf('=');
                    String k = i < 0 ? kv : kv.substring(0, i);
                    String v = i < 0 ? "" : kv.substring(i + 1);
                    r.query.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                }
            }
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
                if (!e.getValue().isEmpty()) {
                    r.headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
                }
            }
            r.host = r.headers.get("host");
            r.body = readAll(ex.getRequestBody());
            String type = r.headers.get("content-type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                r.parseMultipart(type);
                for (Part p : r.parts) {
                    if ("json".equals(p.name) && p.filename == null) {
                        r.setJson(new String(p.data, StandardCharsets.UTF_8));
                    }
                }
            } else if (r.body.length > 0) {
                r.setJson(new String(r.body, StandardCharsets.UTF_8));
            }
            return r;
        }

        private void setJson(String text) {
            String t = text.trim();
            if (t.startsWith("{") || t.startsWith("[") || t.startsWith("\"")) {
                try {
                    rawJson = JSON.parse(t);
                    if (rawJson instanceof JSONObject) {
                        json = (JSONObject) rawJson;
                    }
                } catch (RuntimeException ignored) {
                    // not JSON: kept as raw bytes only
                }
            }
        }

        private void parseMultipart(String type) {
            int b = type.indexOf("boundary=");
            if (b < 0) return;
            String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF
                int next = indexOf(body, delim, start);
                if (next < 0) break;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0 || headerEnd > next) break;
                Part part = new Part();
                String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                for (String line : head.split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        part.name = attr(line, "name");
                        part.filename = attr(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        part.contentType = line.substring(13).trim();
                    }
                }
                int dataStart = headerEnd + 4;
                int dataEnd = Math.max(dataStart, next - 2);
                part.data = new byte[dataEnd - dataStart];
                System.arraycopy(body, dataStart, part.data, 0, part.data.length);
                parts.add(part);
                pos = next;
            }
        }

        private static String attr(String line, String key) {
            int i = line.indexOf("; " + key + "=\"");
            if (i < 0) i = line.indexOf(";" + key + "=\"");
            if (i < 0) return null;
            int s = line.indexOf('"', i) + 1;
            int e = line.indexOf('"', s);
            return e < 0 ? null : line.substring(s, e);
        }

        private static int indexOf(byte[] data, byte[] pat, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
                for (int j = 0; j < pat.length; j++) {
                    if (data[i + j] != pat[j]) continue outer;
                }
                return i;
            }
            return -1;
        }

        /** The part named "file", else the first part that carries a file name. */
        Part filePart() {
            for (Part p : parts) {
                if ("file".equals(p.name)) return p;
            }
            for (Part p : parts) {
                if (p.filename != null) return p;
            }
            return null;
        }
    }

    static class Response {
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body;

        static Response json(Object value) {
            Response r = new Response();
            r.body = JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        /** For endpoints the app declares as Void: an empty body. */
        static Response empty() {
            Response r = new Response();
            r.body = new byte[0];
            return r;
        }

        static Response status(int status, String contentType, byte[] body) {
            Response r = new Response();
            r.status = status;
            r.contentType = contentType;
            r.body = body;
            return r;
        }
    }
}
