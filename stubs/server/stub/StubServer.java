// Stand-in for the payment site's server, which can't be had: the HTTPS server that routes each request to its area.
package stub;

/*
 * Stand-in for the payment site's server (www.paymentsite.example), which can't be had.
 *
 * It answers the app's API the way the app's handlers read it: HTTPS on 127.0.0.1 only,
 * form-urlencoded parameters in (POST body, or query string), JSON out. Nothing is canned:
 * each answer is computed from the request and the in-memory State, which starts from the
 * seed file. Text messages (login OTPs ...) are not sent but appended to the outbox file.
 *
 * The API is split into area classes (AccountApi, ...). Each has a static register() that
 * puts its paths into ROUTES; main() calls them. Handlers run one at a time (under the
 * State lock), so area code needs no locking of its own.
 *
 * Usage: java stub.StubServer <port> <keystore.jks> <storepass> <seed file> <outbox file>
 * The key password must equal the store password. Prints "stub server ready" once listening.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    public interface Endpoint {
        String handle(Map<String, String> p) throws Exception;
    }

    public static final Map<String, Endpoint> ROUTES = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        if (args.length != 5) {
            System.err.println("usage: stub.StubServer <port> <keystore.jks> <storepass> <seed file> <outbox file>");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        char[] pass = args[2].toCharArray();

        State.load(Path.of(args[3]), Path.of(args[4]));
        AccountApi.register();
        ReportApi.register();
        ProfileApi.register();
        LoginApi.register();
        RechargeApi.register();
        EkoApi.register();
        BillApi.register();
        IpayApi.register();
        WalletApi.register();
        SpaisaApi.register();
        RblApi.register();

        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(Path.of(args[1]))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("stub.host", "127.0.0.1")), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StubServer::serve);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("stub server ready");
    }

    static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code;
        String body;
        try {
            Endpoint endpoint = ROUTES.get(path);
            if (endpoint == null) {
                code = 404;
                body = Json.obj("statuscode", "ERROR", "status", "no such path: " + path);
            } else {
                Map<String, String> p = new LinkedHashMap<>();
                decode(ex.getRequestURI().getRawQuery(), p);
                if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                    decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
                }
                synchronized (State.class) {
                    body = endpoint.handle(p);
                }
                code = 200;
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = Json.obj("statuscode", "ERROR", "status", String.valueOf(e));
        }
        System.err.println(ex.getRequestMethod() + " " + path + " -> " + code);

        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Adds the pairs of a form-urlencoded string to p (later keys win). */
    static void decode(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
