// Stand-in for the app's own server: serves /api/<endpoint> (form fields in, JSON out) and
// /images/<name> on 127.0.0.1:PORT, the address of R.string.domain_name and domain_name_image.
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

public class StubServer {

    public static final int PORT = 8765;
    public static final File IMAGES = new File("stubs/host/server/images");

    public final Store store;
    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();

    private StubServer() throws Exception {
        store = new Store();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    exchange.close();
                }
            }
        });
    }

    /** Binds the port with a fresh state from seed.json, registers every area's endpoints and serves. */
    public static StubServer start() throws Exception {
        StubServer server = new StubServer();
        StartApi.register(server);
        AccountApi.register(server);
        ShopApi.register(server);
        InfoApi.register(server);
        CheckoutApi.register(server);
        DoctorApi.register(server);
        server.http.start();
        return server;
    }

    /** Stops at once and frees the port. */
    public void stop() {
        http.stop(0);
    }

    /** Serves POST/GET /api/<endpoint> with handler. */
    public void on(String endpoint, Endpoint handler) {
        endpoints.put(endpoint, handler);
    }

    /** Keeps an uploaded file in memory (until stop), served under /images/; returns its URL. */
    public String keepUpload(Upload file) {
        String name = "upload_" + (uploads.size() + 1) + "_" + file.name.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(name, file.bytes);
        return "http://127.0.0.1:" + PORT + "/images/" + name;
    }

    private void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        if (path.startsWith("/images/")) {
            File image = new File(IMAGES, path.substring("/images/".length()));
            byte[] upload = uploads.get(path.substring("/images/".length()));
            if (upload != null) {
                send(exchange, 200, contentType(image.getName()), upload);
                return;
            }
            if (!path.contains("..") && image.isFile()) {
                send(exchange, 200, contentType(image.getName()), Files.readAllBytes(image.toPath()));
                return;
            }
            reply(exchange, Reply.status(404, "image not found"));
            return;
        }
        Endpoint endpoint = path.startsWith("/api/") ? endpoints.get(path.substring("/api/".length())) : null;
        if (endpoint == null) {
            reply(exchange, new Reply(404, new JSONObject().put("message", "unknown endpoint")));
            return;
        }
        Reply reply;
        try {
            reply = endpoint.handle(new Request(exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        reply(exchange, reply);
    }

    private static void reply(HttpExchange exchange, Reply reply) throws IOException {
        if (reply.status == 302)
            exchange.getResponseHeaders().set("Location", reply.body.optString("url"));
        send(exchange, reply.status, "application/json; charset=UTF-8", reply.body.toString().getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png"))
            return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg"))
            return "image/jpeg";
        if (lower.endsWith(".gif"))
            return "image/gif";
        if (lower.endsWith(".pdf"))
            return "application/pdf";
        if (lower.endsWith(".mp4"))
            return "video/mp4";
        return "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
