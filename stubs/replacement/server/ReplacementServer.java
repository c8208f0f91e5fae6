/*
 * Replacement server (stand-in, not the real service): the project's one small in-memory HTTP
 * server for the hosts the code calls, on the loopback address and an ephemeral port. Routes are
 * registered by method and path pattern (each *Routes class has a static register(server));
 * handlers read parameters from the query and from form, multipart or JSON bodies, and keep what
 * they create in getState(), which starts from the data file replacement/server/seed.json.
 */
package replacement.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplacementServer {

    /** The one address the server binds; clients get it from getHost(). */
    private static final String LOOPBACK = "127.0.0.1";
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /** A null response passes the request on to the next matching route. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Object> state = new ConcurrentHashMap<>();
    private HttpServer http;
    private ExecutorService executor;

    public ReplacementServer() {
        try (InputStream in = ReplacementServer.class.getResourceAsStream("seed.json")) {
            Map<String, Object> seed = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, Object>>() { }.getType());
            state.putAll(seed);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read seed.json", e);
        }
    }

    /** Adds a route; pathRegex must match the whole path, and its groups become path arguments. */
    public ReplacementServer route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
        return this;
    }

    public ReplacementServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public String getHost() {
        return LOOPBACK;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://" + getHost() + ":" + getPort();
    }

    /** Seeded data and everything the routes stored. */
    public Map<String, Object> getState() {
        return state;
    }

    /** The seeded section of that name (an object), empty when the seed has none. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> section(String name) {
        return (Map<String, Object>) state.computeIfAbsent(name, k -> new ConcurrentHashMap<String, Object>());
    }

    /** The stored list of that name, created on first use. */
    @SuppressWarnings("unchecked")
    public List<Object> list(String name) {
        return (List<Object>) state.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            response = dispatch(exchange);
        } catch (Exception e) {
            response = Response.json(500, Collections.singletonMap("message", String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private Response dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Request request = null;
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (route.method.equalsIgnoreCase(exchange.getRequestMethod()) && matcher.matches()) {
                List<String> args = new ArrayList<>();
                for (int i = 1; i <= matcher.groupCount(); i++) {
                    args.add(matcher.group(i));
                }
                if (request == null) {
                    request = new Request(exchange, args);
                } else {
                    request.pathArgs.clear();
                    request.pathArgs.addAll(args);
                }
                Response response = route.handler.handle(request);
                if (response != null) {
                    return response;
                }
            }
        }
        return Response.json(404, Collections.singletonMap("message", "No route " + exchange.getRequestMethod() + " " + path));
    }

    /** One request: path arguments, parameters of query and body, file parts, JSON and raw body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final List<String> pathArgs;
        public final String remoteAddress;
        public final Map<String, String> params = new LinkedHashMap<>();
        /** Request headers by name, any case. */
        public final Map<String, String> headers = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, Object> json = new LinkedHashMap<>();
        public final byte[] body;

        Request(HttpExchange exchange, List<String> pathArgs) throws IOException {
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.pathArgs = pathArgs;
            this.remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name, values.isEmpty() ? "" : values.get(0)));
            this.body = readAll(exchange.getRequestBody());
            parseUrlEncoded(exchange.getRequestURI().getRawQuery());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(text());
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9));
            } else if (type.startsWith("application/json")) {
                Map<String, Object> map = GSON.fromJson(text(), new TypeToken<Map<String, Object>>() { }.getType());
                json.putAll(map);
                map.forEach((k, v) -> params.put(k, v instanceof String ? (String) v : GSON.toJson(v)));
            }
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String param(String name) {
            return params.get(name);
        }

        public long longParam(String name) {
            return Long.parseLong(params.get(name));
        }

        private void parseUrlEncoded(String encoded) throws IOException {
            if (encoded == null || encoded.isEmpty()) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        /** Parts lie between "--boundary" lines; a part with a filename is a file, others text. */
        private void parseMultipart(String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                int next = indexOf(body, delimiter, start);
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || headersEnd < 0 || headersEnd > next) {
                    break;
                }
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                int contentStart = headersEnd + 4;
                int contentEnd = Math.max(contentStart, next - 2);
                byte[] content = new byte[contentEnd - contentStart];
                System.arraycopy(body, contentStart, content, 0, content.length);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    if (headers.contains("filename=")) {
                        files.put(name.group(1), content);
                    } else {
                        params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
                at = next;
            }
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    public static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int status, Object value) {
            return new Response(status, "application/json; charset=UTF-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }
    }
}
