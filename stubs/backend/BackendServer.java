package backend;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the operator's HAL+JSON backend, which cannot be had: the API root and the links
 * the client follows, media queries (see {@link MediaQuery}), forms (recording, subscription,
 * playback session, device edit, notification token, cast device), sign-in and provisioning that
 * issue the token the client sends (/me answers that token's user), translations.json, and one
 * placeholder image for every image it links. It serves the data of
 * backend-data.json, with programs made around the current day. Purchases and conditional
 * authorisation are billing: answered unpaid unless {@link #markPaid} was called for the item.
 *
 * Run alone: java backend.BackendServer [port] (default 18080), on the project's class path.
 */
public class BackendServer {

	public static final int DEFAULT_PORT = 18080;
	static final String API = "/hbx/api";
	static final String TOKEN_SCHEME = "HBX-TOKEN";
	private static final Pattern API_KEY = Pattern.compile("apikey=\"([^\"]*)\"");

	private final ObjectMapper json = new ObjectMapper();
	private final HttpServer http;
	final String base;
	final Map<String, Object> data;
	final Map<String, Item> items = new ConcurrentHashMap<>();
	final Map<String, Map<String, Object>> subscriptions = new ConcurrentHashMap<>();
	final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();
	final Map<String, Map<String, Object>> queries = new ConcurrentHashMap<>();
	final Map<String, Map<String, Object>> castDevices = new ConcurrentHashMap<>();
	final Set<String> paid = ConcurrentHashMap.newKeySet();
	/** Issued tokens, plain and elevated, with the user name each was issued for ("" for none). */
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	final Map<String, Object> device;
	/** The image served for every linked image (menu icons, logos, posters): one solid-colour PNG. */
	private final byte[] placeholder;
	/** What the set-top boxes were sent: media pushed to them and voice commands, in order. */
	public final List<Map<String, Object>> pushes = Collections.synchronizedList(new ArrayList<>());
	public final List<Map<String, Object>> commands = Collections.synchronizedList(new ArrayList<>());
	public volatile String notificationToken;
	private final AtomicInteger counter = new AtomicInteger(1);

	public BackendServer(int port) throws IOException {
		try (InputStream in = BackendServer.class.getResourceAsStream("backend-data.json")) {
			if (in == null)
				throw new IOException("backend-data.json is not on the class path");
			data = json.readValue(in, Map.class);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		device = new LinkedHashMap<>(map(data.get("device")));
		try (InputStream in = BackendServer.class.getResourceAsStream("placeholder.png")) {
			placeholder = in.readAllBytes();
		}
		Catalog.load(this, LocalDate.now(ZoneId.systemDefault()));
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
	}

	public BackendServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	/** The service URL the client is pointed at (R.string.service_url). */
	public String baseUrl() {
		return base;
	}

	/** Billing: marks a VOD item or a provider as paid, so purchase or authorisation succeeds. */
	public void markPaid(String itemId) {
		paid.add(itemId);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		BackendServer server = new BackendServer(port).start();
		System.out.println("Backend stand-in at " + server.baseUrl() + API);
	}

	// ---------------------------------------------------------------- requests

	static final class Response {
		final int code;
		final Object body;

		Response(int code, Object body) {
			this.code = code;
			this.body = body;
		}
	}

	static Response ok(Object body) {
		return new Response(200, body);
	}

	/** An error body in the vnd.error form: a log reference and the message. */
	static Response error(int code, String message) {
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("logref", "E" + code);
		body.put("message", message);
		return new Response(code, body);
	}

	private void handle(HttpExchange ex) throws IOException {
		Response response;
		try {
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = params(ex.getRequestURI().getRawQuery());
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			String user = user(ex.getRequestHeaders().getFirst("Authorization"));
			if (!isPublic(method, path) && user == null)
				response = error(401, "Authorization required");
			else
				response = route(method, path, params, body, ex.getRequestHeaders().getFirst("Content-Type"), user);
		} catch (IllegalArgumentException e) {
			response = error(400, e.getMessage());
		} catch (RuntimeException e) {
			response = error(500, String.valueOf(e));
		}
		byte[] bytes = response.body == null ? new byte[0] : response.body instanceof byte[] ? (byte[]) response.body
				: (response.body instanceof String ? (String) response.body : json.writeValueAsString(response.body))
						.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", response.code >= 400 ? "application/json"
				: response.body instanceof byte[] ? "image/png"
				: String.valueOf(response.body).startsWith("#EXTM3U") ? "application/vnd.apple.mpegurl" : "application/hal+json");
		ex.sendResponseHeaders(response.code, response.code == 204 || bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0 && response.code != 204) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
		ex.close();
	}

	private boolean isPublic(String method, String path) {
		return path.equals(API) || path.equals(API + "/") || path.equals("/hbx/translations.json")
				|| path.equals(API + "/xrtv/sessions") || path.equals(API + "/xrtv/provisionings")
				|| path.startsWith("/hbx/pub/") || path.startsWith("/streams/") || path.startsWith("/images/");
	}

	/** The user name the request's token was issued for, or null without a known token. */
	private String user(String header) {
		if (header == null || !header.startsWith(TOKEN_SCHEME + " "))
			return null;
		Matcher m = API_KEY.matcher(header);
		return m.find() ? tokens.get(m.group(1)) : null;
	}

	private Response route(String method, String path, Map<String, String> params, String body, String contentType,
			String user) throws IOException {
		if (path.equals("/hbx/translations.json"))
			return translations(params.get("lang"));
		if (path.startsWith("/hbx/pub/xrtv/media/query") && method.equals("POST"))
			return new MediaQuery(this, readJson(body), null).run(1);
		if (path.startsWith("/streams/"))
			return Forms.stream(this, path.split("/"));
		if (path.startsWith("/images/"))
			return ok(placeholder);
		if (!path.startsWith(API))
			return error(404, "No such resource: " + path);
		String p = path.substring(API.length());
		if (p.isEmpty() || p.equals("/"))
			return ok(Hal.root(this));
		String[] s = p.substring(1).split("/");
		if (s.length < 2 || !s[0].equals("xrtv"))
			return error(404, "No such resource: " + path);
		switch (s[1]) {
			case "sessions":
				if (s.length == 2 && method.equals("POST"))
					return signIn(readJson(body));
				return Forms.session(this, method, s, readJson(body));
			case "provisionings":
				return method.equals("POST") ? provision(readJson(body), user) : ok(Forms.provisioning(this));
			case "menu":
			case "menus":
				return ok(Hal.menu(this, s[1].equals("menu") ? "xrtv:menu-node" : "xrtv:media-item"));
			case "device":
				return Forms.device(this, method, s, readJson(body));
			case "me": {
				Map<String, Object> account = null;
				for (Object u : list(data.get("users")))
					if (map(u).get("username").equals(user))
						account = new LinkedHashMap<>(map(u));
				if (account == null)
					return error(404, "No user for this token");
				account.remove("password");
				account.putAll(Hal.resource(api("/xrtv/me"), null));
				return ok(account);
			}
			case "devices":
				return Forms.devices(this, method, s, readJson(body));
			case "subscriptions":
				return Forms.subscriptions(this, method, s, readJson(body));
			case "recordings":
				return Forms.record(this, readJson(body));
			case "purchases":
				return Forms.purchase(this, readJson(body));
			case "auth":
				return Forms.conditionalAuth(this, method, s, body, contentType, user);
			case "media":
				return media(method, s, params, body, user);
			default:
				return error(404, "No such resource: " + path);
		}
	}

	private Response media(String method, String[] s, Map<String, String> params, String body, String user)
			throws IOException {
		if (s.length == 2)
			return ok(Hal.mediaRoot(this));
		switch (s[2]) {
			case "query":
				if (!method.equals("POST"))
					return error(405, "Queries are posted");
				return new MediaQuery(this, readJson(body), null).run(1);
			case "queries": {
				Map<String, Object> query = queries.get(s.length > 3 ? s[3] : "");
				if (query == null)
					return error(404, "No such query");
				String bucket = s.length > 5 && s[4].equals("buckets") ? URLDecoder.decode(s[5], StandardCharsets.UTF_8) : null;
				return new MediaQuery(this, query, bucket).run(Integer.parseInt(params.getOrDefault("page", "1")));
			}
			case "choices":
				return ok(Hal.vodChoice(this));
			case "hacks":
				if (s.length == 6 && s[3].equals("intent") && s[4].equals("command") && method.equals("POST")) {
					commands.add(Map.of("device", s[5], "command", readJson(body)));
					return new Response(202, null);
				}
				return error(404, "No such resource");
			case "categories":
				return ok(Hal.optionList(this, "ct", params.get("usage"), "xrtv:media-item"));
			case "providers":
				return ok(Hal.optionList(this, "pv", null, "xrtv:provider-option"));
			default:
				break;
		}
		Item item = items.get(s[2]);
		if (item == null)
			return error(404, "No such media: " + s[2]);
		if (s.length == 3) {
			if (method.equals("DELETE") && item.type.equals("rc"))
				return Forms.deleteRecording(this, item);
			return ok(Hal.item(this, item, params.getOrDefault("view", "full")));
		}
		switch (s[3]) {
			case "playback-session":
				return Forms.createSession(this, item, s.length > 4 && s[4].equals("trailer"));
			case "purchase-form":
				return ok(Forms.purchaseForm(this, item));
			case "cast-credentials-form":
				return method.equals("POST") ? Forms.castCredentials(this, item, readJson(body), user) : ok(Forms.castCredentialsForm(this, item));
			case "push-intent":
				pushes.add(Map.of("media", item.id, "device", params.getOrDefault("device", "")));
				return new Response(202, null);
			default:
				return error(404, "No such resource");
		}
	}

	private Response signIn(Map<String, Object> credentials) {
		for (Object u : list(data.get("users"))) {
			Map<String, Object> user = map(u);
			if (user.get("username").equals(credentials.get("username")) && user.get("password").equals(credentials.get("password")))
				return new Response(201, Collections.singletonMap("apikey", issueToken(String.valueOf(user.get("username")))));
		}
		return error(401, "Invalid user name or password");
	}

	private Response provision(Map<String, Object> form, String user) {
		Object identifier = form.get("identifier");
		boolean known = false;
		for (Object o : list(data.get("deviceOptions")))
			known |= map(o).get("value").equals(form.get("device"));
		if (!known || identifier == null)
			return error(400, "Unknown device type or no identifier");
		device.put("serial", identifier);
		device.put("model", form.get("device"));
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("apikey", issueToken(user == null ? "" : user));
		out.put("serial", identifier);
		return new Response(201, out);
	}

	String issueToken(String user) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, user);
		return token;
	}

	private Response translations(String lang) {
		Object strings = map(data.get("translations")).get(lang);
		return strings == null ? error(404, "No translations for " + lang) : ok(strings);
	}

	// ---------------------------------------------------------------- helpers

	int nextId() {
		return counter.getAndIncrement();
	}

	String api(String path) {
		return base + API + path;
	}

	Map<String, Object> readJson(String body) throws IOException {
		if (body == null || body.isEmpty())
			return new HashMap<>();
		if (body.startsWith("{"))
			return json.readValue(body, Map.class);
		if (body.startsWith("["))
			return Collections.singletonMap("patch", json.readValue(body, List.class));
		return new HashMap<>(params(body));
	}

	static Map<String, String> params(String query) {
		Map<String, String> out = new HashMap<>();
		if (query == null)
			return out;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		return o == null ? new HashMap<>() : (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Object o) {
		return o == null ? new ArrayList<>() : (List<Object>) o;
	}

	static List<String> strings(Object o) {
		List<String> out = new ArrayList<>();
		for (Object e : list(o))
			out.add(String.valueOf(e));
		return out;
	}

	String profile(String key) {
		return (String) map(data.get("profiles")).get(key);
	}

	/** One served media item: a channel, category, provider, program, recording or VOD item. */
	static final class Item {
		final String id;
		final String type;
		final String name;
		final Map<String, Object> entry;
		final List<String> categories = new ArrayList<>();
		final Set<String> access = new HashSet<>();
		String channel;
		String provider;
		String series;
		String description = "";
		long start = -1;
		long end = -1;
		double popularity;
		long published;
		/** For recordings: the recorded program; for programs: the schedule slot index. */
		Item program;
		int slot;

		Item(String id, String type, String name, Map<String, Object> entry) {
			this.id = id;
			this.type = type;
			this.name = name;
			this.entry = entry;
		}
	}
}
