// A plain stand-in for the web services the launcher reads. It is not those services: it serves
// plain HTTP on 127.0.0.1 in their place, both the maker's proxy form (/p?u=<encoded target URL>)
// and the direct location look-up (/where.json), and computes every answer from the request
// (coordinates, dates, categories, titles, sizes); no answer is read from a file.
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * Start with {@code java -cp stubs/target/classes standin.web.StandInWeb [port]} (port 0 or none picks a
 * free one, printed on start), or in-process with {@link #start(int)}. The launcher reaches it once
 * its setting replaces the address prefix "https://proxy.example" and "https://location.example"
 * with "http://127.0.0.1:<port>".
 */
public final class StandInWeb {
    /** The hosts the proxy lets through: the launcher's own list (WallpaperUtils.allowedHosts). */
    public static final String[] ALLOWED_HOSTS = {"netflix.com", "nflxso.net", "nflximg.net", "nflximg.com",
            "nflxext.com", "api.tvmaze.com", "open-meteo.com", "commons.wikimedia.org", "upload.wikimedia.org",
            "thumb.wikimedia.org", "espn.com", "espncdn.com"};
    static final Pattern SCOREBOARD = Pattern.compile("/apis/site/v2/sports/soccer/([^/]+)/scoreboard");
    static final Pattern TOP10 = Pattern.compile("/tudum/top10(/tv|/films-non-english|/tv-non-english)?/?");

    public final HttpServer server;
    public final int port;
    /** main turns this on to print one line a request; in-process users keep it quiet. */
    public volatile boolean logRequests;
    private final ExecutorService pool;

    private StandInWeb(HttpServer server, ExecutorService pool) {
        this.server = server;
        this.pool = pool;
        this.port = server.getAddress().getPort();
    }

    /** Binds 127.0.0.1 at the given port (0 = any free one) and starts serving. */
    public static StandInWeb start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Daemon threads, so a test that forgets stop() still lets its JVM end.
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-web");
            t.setDaemon(true);
            return t;
        });
        StandInWeb web = new StandInWeb(server, pool);
        server.createContext("/", web::handle);
        server.setExecutor(pool);
        server.start();
        return web;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StandInWeb web = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        web.logRequests = true;
        System.out.println("stand-in web on http://127.0.0.1:" + web.port);
    }

    /** One answer: status, content type and body; only text may be gzipped (images never are). */
    public static final class Answer {
        public final int status;
        public final String type;
        public final byte[] body;

        public Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Answer json(int status, Object value) {
            return new Answer(status, "application/json; charset=utf-8",
                    StandInWeb.json(value).getBytes(StandardCharsets.UTF_8));
        }

        static Answer json(Object value) {
            return json(200, value);
        }

        static Answer html(String page) {
            return new Answer(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        static Answer error(int status, String reason) {
            return json(status, obj("error", true, "reason", reason));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String shown = ex.getRequestURI().toString();
        Answer answer;
        try {
            if (ex.getRequestURI().getPath().equals("/p")) {
                String target = params(ex.getRequestURI().getRawQuery()).get("u");
                shown = target;
                answer = target == null ? Answer.error(400, "no u") : proxied(target);
            } else {
                String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
                answer = dispatch(host, ex.getRequestURI().getPath(), params(ex.getRequestURI().getRawQuery()),
                        ex.getRemoteAddress().getAddress().getHostAddress());
            }
        } catch (IllegalArgumentException e) {
            answer = Answer.error(400, String.valueOf(e.getMessage()));
        } catch (Exception e) {
            answer = Answer.error(500, String.valueOf(e));
        }
        byte[] body = answer.body;
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        // The launcher un-gzips text only (readConnectionText); its byte reader takes the body as is.
        if (!answer.type.startsWith("image/") && accept != null && accept.toLowerCase().contains("gzip")) {
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(packed)) {
                gz.write(body);
            }
            body = packed.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", answer.type);
        ex.sendResponseHeaders(answer.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        if (logRequests) System.out.println(answer.status + " " + shown);
    }

    /** The proxy: one form-decoding of u gave the target; only https targets on allowed hosts pass. */
    private Answer proxied(String target) throws Exception {
        URL url = new URL(target);
        String host = url.getHost();
        boolean allowed = false;
        for (String a : ALLOWED_HOSTS) allowed |= host.equals(a) || host.endsWith("." + a);
        if (!"https".equals(url.getProtocol()) || !allowed) return Answer.error(403, "host not allowed: " + host);
        return dispatch(host, url.getPath(), params(url.getQuery()), null);
    }

    /** Each answer is chosen by path; the paths of the services and of the generated pictures differ. */
    static Answer dispatch(String host, String path, Map<String, String> q, String client) throws Exception {
        Matcher m;
        if (path.equals("/where.json")) return WeatherAnswers.where(client == null ? host : client);
        if (path.equals("/v1/forecast")) return WeatherAnswers.forecast(q);
        if (path.equals("/v1/air-quality")) return WeatherAnswers.airQuality(q);
        if (path.equals("/v1/search")) return WeatherAnswers.geocode(q);
        if ((m = SCOREBOARD.matcher(path)).matches()) return MatchAnswers.scoreboard(m.group(1), q.get("dates"));
        if ((m = TOP10.matcher(path)).matches()) return TopTenAnswers.page(m.group(1) == null ? "" : m.group(1), q.get("week"));
        if (path.equals("/singlesearch/shows")) return TopTenAnswers.show(q.get("q"));
        if (path.equals("/w/api.php")) return PictureArchiveAnswers.api(q);
        Answer picture = Pictures.serve(path);
        return picture != null ? picture : Answer.error(404, "no such path: " + path);
    }

    /** Query parameters, each name and value form-decoded once. */
    static Map<String, String> params(String rawQuery) {
        Map<String, String> out = new LinkedHashMap<>();
        if (rawQuery == null) return out;
        for (String part : rawQuery.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            out.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
        }
        return out;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** An ordered JSON object from name, value pairs. */
    static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
        return m;
    }

    /** JSON text of maps, collections, strings, numbers, booleans and null. */
    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v instanceof Map<?, ?> map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : map.entrySet()) {
                sb.append(sep);
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof Collection<?> list) {
            sb.append('[');
            String sep = "";
            for (Object o : list) {
                sb.append(sep);
                write(sb, o);
                sep = ",";
            }
            sb.append(']');
        } else if (v == null || v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            quote(sb, v.toString());
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        sb.append('"');
    }

    /** A well-mixed 64-bit hash of the parts, so every computed value is the same for the same request. */
    static long mix(Object... parts) {
        long h = 1125899906842597L;
        for (Object p : parts) {
            for (char c : String.valueOf(p).toCharArray()) h = 31 * h + c;
            h = 31 * h + '|';
        }
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        return h ^ (h >>> 31);
    }

    /** A value in [0, 1) drawn from the parts. */
    static double unit(Object... parts) {
        return (mix(parts) >>> 11) * 0x1.0p-53;
    }

    static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }
}
