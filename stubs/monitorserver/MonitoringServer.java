// Stands in for the monitoring server the monitoring agent (com.lannebex.vdc, app.monitor) reports
// to, and for the device bind API of app.monitor.DeviceBinder: login/logout, the agent
// configuration, event upload, device strings, metadata export, profile set/get, debug log and
// bind, on 127.0.0.1. It keeps what it is sent (device strings are only acknowledged) and
// answers from that.
package monitorserver;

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
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MonitoringServer {

    /** One request the server answered: its path, query parameters, headers and body. */
    public static class Request {
        public final String method, path, body;
        public final Map<String, String> params;
        public final Map<String, String> headers = new LinkedHashMap<>();

        Request(HttpExchange ex, String body) {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            params = parseQuery(ex.getRequestURI().getRawQuery());
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    public static final String CONFIG_PATH = "/config/agent.xml";
    private static final Pattern METADATA = Pattern.compile("/metadata/(?:put/)?(?:(.+)/)?((?:vods|channels)-(-?\\d+)\\.xml)");
    private static final Pattern PROFILE = Pattern.compile("/profile/(set|get)/([^/?]+)/([^/?]+)(?:/([^/?]+))?");
    private static final Pattern BIND = Pattern.compile(".*/guid/([^/?]+)");

    private final HttpServer server;
    private final File configFile = new File("stubs/monitorserver/agent-config.xml");
    private final SecureRandom random = new SecureRandom();

    /** meId -> the login request that created it; an id stays until its logout. */
    public final Map<String, Request> sessions = new ConcurrentHashMap<>();
    public final List<Request> logins = Collections.synchronizedList(new ArrayList<>());
    public final List<Request> logouts = Collections.synchronizedList(new ArrayList<>());
    /** Uploaded events, in arrival order. */
    public final List<Request> events = Collections.synchronizedList(new ArrayList<>());
    /** File name (vods-n.xml / channels-n.xml) -> XML exported to it. */
    public final Map<String, String> metadataFiles = new ConcurrentHashMap<>();
    /** user/app/key -> the JSON the profile set sent, with its time. */
    public final Map<String, String> profiles = new ConcurrentHashMap<>();
    public final Map<String, Long> profileTimes = new ConcurrentHashMap<>();
    /** Debug log lines, as "iuid message". */
    public final List<String> debugLog = Collections.synchronizedList(new ArrayList<>());
    /** guid -> the auth token it was bound with. */
    public final Map<String, String> bindings = new ConcurrentHashMap<>();
    public final Map<String, String> iuids = new ConcurrentHashMap<>();

    /** Serves the configuration file that comes with this stand-in. */
    public MonitoringServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address the agent is given for this server, e.g. http://127.0.0.1:4567 */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** The uploaded event codes (di), in arrival order. */
    public List<Integer> eventCodes() {
        List<Integer> codes = new ArrayList<>();
        synchronized (events) {
            for (Request r : events) {
                codes.add(Integer.parseInt(r.param("di")));
            }
        }
        return codes;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request r = new Request(ex, readBody(ex.getRequestBody()));
            String path = r.path;
            Matcher m;
            if (path.equals("/mirimon/cgi-bin/me.pl") && "login".equals(r.param("a"))) {
                logins.add(r);
                String id = "me" + logins.size();
                sessions.put(id, r);
                reply(ex, 200, "<response><result>Success</result><id>" + id + "</id><config>" + CONFIG_PATH + "</config></response>");
            } else if (path.equals("/mirimon/cgi-bin/me.pl") && "logout".equals(r.param("a"))) {
                logouts.add(r);
                boolean known = r.param("m") != null && sessions.remove(r.param("m")) != null;
                reply(ex, 200, "<response><result>" + (known ? "Success" : "Failure") + "</result></response>");
            } else if (path.equals("/mirimon" + CONFIG_PATH)) {
                String xml = new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8);
                reply(ex, 200, xml.replace("{server}", url()));
            } else if (path.equals("/mirimon/cgi-bin/sigevent.pl")) {
                // Only events of a logged-in agent (its meId) with an event code are kept.
                boolean ok = "se".equals(r.param("a")) && r.param("di") != null && sessions.containsKey(String.valueOf(r.param("m")));
                if (ok) {
                    events.add(r);
                }
                reply(ex, 200, "<mirimon status=\"" + (ok ? "success" : "failure") + "\"/>");
            } else if (path.equals("/mirimon/cgi-bin/devicestring.cgi") && r.param("fnv") != null) {
                reply(ex, 200, "");
            } else if ((m = METADATA.matcher(path)).matches() && "POST".equals(r.method)) {
                metadataFiles.put(m.group(2), r.body);
                reply(ex, 200, "");
            } else if ((m = PROFILE.matcher(path)).matches()) {
                handleProfile(ex, r, m);
            } else if (path.startsWith("/debug/")) {
                debugLog.add(path.substring("/debug/".length()) + " " + r.param("message"));
                reply(ex, 200, "");
            } else if ((m = BIND.matcher(path)).matches() && "POST".equals(r.method)) {
                handleBind(ex, r, m.group(1));
            } else {
                reply(ex, 404, "");
            }
        } catch (Exception e) {
            reply(ex, 500, String.valueOf(e));
        }
    }

    private void handleProfile(HttpExchange ex, Request r, Matcher m) throws IOException {
        if (m.group(1).equals("set")) {
            String key = jsonString(r.body, "key");
            if (key == null) {
                reply(ex, 400, "");
                return;
            }
            String id = m.group(2) + "/" + m.group(3) + "/" + key;
            profiles.put(id, r.body);
            profileTimes.put(id, System.currentTimeMillis());
            reply(ex, 200, "");
        } else {
            String id = m.group(2) + "/" + m.group(3) + "/" + m.group(4);
            String stored = profiles.get(id);
            if (stored == null) {
                reply(ex, 404, "");
                return;
            }
            reply(ex, 200, "{\"appId\":\"" + m.group(3) + "\",\"key\":\"" + m.group(4) + "\",\"value\":\"" + jsonString(stored, "value")
                    + "\",\"type\":\"" + jsonString(stored, "type") + "\",\"lastModified\":" + profileTimes.get(id) + "}");
        }
    }

    private void handleBind(HttpExchange ex, Request r, String guid) throws IOException {
        String token = r.headers.get("authtoken");
        if (token == null || token.isEmpty() || !guid.equals(r.headers.get("guid"))) {
            reply(ex, 200, "{\"statusCode\":\"FAILURE\",\"statusMessage\":\"authToken and guid headers required\"}");
            return;
        }
        bindings.put(guid, token);
        String iuid = iuids.computeIfAbsent(guid, g -> "iuid-" + Integer.toHexString(g.hashCode()) + "-" + iuids.size());
        byte[] key = new byte[16];
        random.nextBytes(key);
        String certificate = Base64.getEncoder().encodeToString(("device " + guid + " bound with " + token).getBytes(StandardCharsets.UTF_8));
        reply(ex, 200, "{\"statusCode\":\"SUCCESS\",\"certificate\":\"" + certificate + "\",\"iuid\":\"" + iuid
                + "\",\"key\":\"" + Base64.getEncoder().encodeToString(key) + "\",\"consentLevel\":\"1\"}");
    }

    private static String jsonString(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }
}
