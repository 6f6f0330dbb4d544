package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the ad servers (the game's ad server and the Appcoach ad server): an HTTPS server
 * on 127.0.0.1:443 that answers from a data folder and prints each request it gets. The run maps
 * the servers' host names to 127.0.0.1 (-Djdk.net.hosts.file) and trusts this server's
 * self-signed certificate (-Djavax.net.ssl.trustStore); its key store is named by
 * -Dstandin.keystore. Routes are tried in order; a path that no route takes is a file of the
 * folder's media/ directory (Range requests get 206), else 404.
 */
public class AdServer {

    /** One request as received. */
    public static class Received {
        public final String method;
        public final String host;
        public final String uri;
        public final String body;

        Received(String method, String host, String uri, String body) {
            this.method = method;
            this.host = host;
            this.uri = uri;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + host + uri + (body.isEmpty() ? "" : " " + body);
        }
    }

    /** A part of the server's answers; true when it answered the request. */
    public interface Route {
        boolean answer(AdServer server, HttpExchange exchange, Received request) throws IOException;
    }

    public static final String KEYSTORE_PASSWORD = "standin";

    private static AdServer shared;

    private volatile File dataDir;
    private final HttpsServer server;
    private final List<Route> routes = new ArrayList<>();
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());

    private AdServer(File dataDir) throws Exception {
        this.dataDir = dataDir;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    /** Starts the stand-in on the data folder, with the given routes before the media files. */
    public static AdServer start(File dataDir, Route... routes) throws Exception {
        AdServer adServer = new AdServer(dataDir);
        Collections.addAll(adServer.routes, routes);
        adServer.server.start();
        System.out.println("[ad server] serving " + dataDir + " on https://127.0.0.1:443");
        return adServer;
    }

    /** The routes of both servers, in the order they are tried. */
    static Route[] routes() {
        return new Route[] {new GameRoute(), new AppcoachRoute()};
    }

    /**
     * The one stand-in of this JVM (port 443 can be bound once), started on first use with all
     * routes, now serving the given data folder.
     */
    public static synchronized AdServer shared(File dataDir) throws Exception {
        if (shared == null) {
            shared = start(dataDir, routes());
        }
        shared.dataDir = dataDir;
        shared.clearReceived();
        return shared;
    }

    public void stop() {
        server.stop(0);
    }

    public File dataDir() {
        return dataDir;
    }

    /** The requests received so far, oldest first. */
    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void clearReceived() {
        received.clear();
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Received request = new Received(exchange.getRequestMethod(),
                    exchange.getRequestHeaders().getFirst("Host"),
                    exchange.getRequestURI().toString(), body);
            received.add(request);
            System.out.println("[ad server] " + request);
            for (Route route : routes) {
                if (route.answer(this, exchange, request)) {
                    return;
                }
            }
            File file = new File(new File(dataDir, "media"), new File(exchange.getRequestURI().getPath()).getName());
            if (file.isFile()) {
                sendFile(exchange, file);
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            throw e;
        } finally {
            exchange.close();
        }
    }

    public void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** A whole file with its length, or the asked range of it with 206. */
    public void sendFile(HttpExchange exchange, File file) throws IOException {
        byte[] all = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        String type = file.getName().endsWith(".mp4") ? "video/mp4"
                : file.getName().endsWith(".apk") ? "application/vnd.android.package-archive"
                : file.getName().endsWith(".html") ? "text/html; charset=utf-8"
                : file.getName().endsWith(".png") ? "image/png" : "application/octet-stream";
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            int start = Integer.parseInt(bounds[0].trim());
            int end = bounds[1].trim().isEmpty() ? all.length - 1
                    : Math.min(Integer.parseInt(bounds[1].trim()), all.length - 1);
            if (start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
                send(exchange, 416, type, new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + all.length);
            ByteArrayOutputStream part = new ByteArrayOutputStream();
            part.write(all, start, end - start + 1);
            send(exchange, 206, type, part.toByteArray());
        } else {
            send(exchange, 200, type, all);
        }
    }

    /** Runs the stand-in on its own: java standin.AdServer DATA_FOLDER */
    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "stubs/data"), routes());
    }
}
