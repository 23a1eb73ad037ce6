package backend;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.error;
import static backend.BackendServer.list;
import static backend.BackendServer.map;
import static backend.BackendServer.ok;

/**
 * The forms of the backend stand-in and what posting them does: recordings and schedule
 * subscriptions, playback sessions and their extend/bookmark/expire forms, the device edit form
 * and notification token, cast devices and credentials, provisioning, and the billing forms
 * (purchase, conditional authorisation), which answer unpaid unless the item was marked paid.
 */
final class Forms {

	private static final String JSON = "application/json";

	private Forms() {
	}

	static Map<String, Object> form(String href, String method, String type, Map<String, Object> template,
			Map<String, Object> properties) {
		Map<String, Object> rep = Hal.resource(href, null);
		rep.put("method", method);
		rep.put("href", href);
		rep.put("type", type);
		rep.put("template", template);
		rep.put("properties", properties);
		return rep;
	}

	static Map<String, Object> options(String key, List<Object> options) {
		return Collections.singletonMap(key, Collections.singletonMap("options", options));
	}

	/** The network recorder: the target option of the recording forms and the subscriptions' location. */
	static final String NETWORK_LOCATION = BackendServer.API + "/xrtv/locations/network";

	private static List<Object> network() {
		Map<String, Object> network = Hal.labelValue("network", "network");
		network.put("href", NETWORK_LOCATION);
		return new ArrayList<>(Collections.singletonList(network));
	}

	private static BackendServer.Item media(BackendServer s, Object href) {
		String h = String.valueOf(href);
		BackendServer.Item item = s.items.get(h.substring(h.lastIndexOf('/') + 1));
		if (item == null)
			throw new IllegalArgumentException("Unknown media: " + href);
		return item;
	}

	// ---------------------------------------------------------------- recordings

	static Map<String, Object> recordIntentForm(BackendServer s, BackendServer.Item program) {
		return form(s.api("/xrtv/recordings"), "POST", JSON,
				new LinkedHashMap<>(Collections.singletonMap("media", Hal.href(s, program))), options("target", network()));
	}

	static Map<String, Object> scheduleSubscriptionForm(BackendServer s, BackendServer.Item program) {
		Map<String, Object> template = new LinkedHashMap<>();
		template.put("media", Hal.href(s, program));
		template.put("series", program.series);
		return form(s.api("/xrtv/subscriptions"), "POST", JSON, template, options("target", network()));
	}

	/** A record intent: records the program (201), or 409 when it is already recorded. */
	static BackendServer.Response record(BackendServer s, Map<String, Object> body) {
		BackendServer.Item program = media(s, body.get("media"));
		if (!"network".equals(body.get("target")))
			return error(400, "Unknown target: " + body.get("target"));
		if (!program.type.equals("pr"))
			return error(400, "Only programs can be recorded");
		if (recordingOf(s, program) != null)
			return error(409, "The program is already recorded");
		Map<String, Object> sub = addRecording(s, program, program.start < System.currentTimeMillis() ? "favorite-record" : "favorite-schedule");
		return new BackendServer.Response(201, subscription(s, sub));
	}

	static Map<String, Object> addRecording(BackendServer s, BackendServer.Item program, String kind) {
		BackendServer.Item recording = new BackendServer.Item("rc-" + s.nextId(), "rc", program.name, program.entry);
		recording.program = program;
		recording.channel = program.channel;
		recording.series = program.series;
		recording.description = program.description;
		recording.categories.addAll(program.categories);
		recording.start = program.start;
		recording.end = program.end;
		recording.published = program.start;
		s.items.put(recording.id, recording);
		Map<String, Object> sub = addSubscription(s, kind, program.name);
		sub.put("program", program.id);
		sub.put("recording", recording.id);
		return sub;
	}

	private static Map<String, Object> addSubscription(BackendServer s, String kind, String name) {
		Map<String, Object> sub = new LinkedHashMap<>();
		sub.put("id", "s" + s.nextId());
		sub.put("kind", kind);
		sub.put("name", name);
		s.subscriptions.put((String) sub.get("id"), sub);
		return sub;
	}

	static String recordingOf(BackendServer s, BackendServer.Item program) {
		for (Map<String, Object> sub : s.subscriptions.values()) {
			if (program.id.equals(sub.get("program")) && s.items.containsKey(String.valueOf(sub.get("recording"))))
				return (String) sub.get("recording");
		}
		return null;
	}

	/** Whether the subscription records this program: one recording, or every program of a series. */
	static boolean covers(Map<String, Object> sub, BackendServer.Item program) {
		return program.id.equals(sub.get("program"))
				|| (sub.get("series") != null && sub.get("series").equals(program.series) && program.type.equals("pr"));
	}

	static Map<String, Object> subscription(BackendServer s, Map<String, Object> sub) {
		Map<String, Object> rep = Hal.resource(s.api("/xrtv/subscriptions/" + sub.get("id")), s.profile("subscription"));
		Map<String, Object> self = map(Hal.links(rep).get("self"));
		self.put("name", sub.get("kind"));
		self.put("title", sub.get("name"));
		rep.put("name", sub.get("name"));
		if (sub.get("recording") != null)
			Hal.links(rep).put("xrtv:media-recording", Hal.link(s.api("/xrtv/media/" + sub.get("recording"))));
		Hal.links(rep).put("xrtv:record-location", Hal.link(NETWORK_LOCATION, "title", "network"));
		return rep;
	}

	static BackendServer.Response subscriptions(BackendServer s, String method, String[] path, Map<String, Object> body) {
		if (path.length == 2) {
			if (method.equals("POST")) {
				BackendServer.Item program = media(s, body.get("media"));
				if (program.series == null || !"network".equals(body.get("target")))
					return error(400, "Only series can be subscribed to the network");
				Map<String, Object> sub = addSubscription(s, "favorite-schedule", program.series);
				sub.put("series", program.series);
				return new BackendServer.Response(201, subscription(s, sub));
			}
			Map<String, Object> rep = Hal.resource(s.api("/xrtv/subscriptions"), null);
			Hal.links(rep).put("xrtv:favorite-schedule-subscriptions", Hal.link(s.api("/xrtv/subscriptions/favorite-schedule")));
			List<Object> all = new ArrayList<>();
			for (Map<String, Object> sub : s.subscriptions.values())
				all.add(subscription(s, sub));
			Hal.embed(rep, "xrtv:media-item", all);
			return ok(rep);
		}
		if (path[2].equals("favorite-schedule")) {
			Map<String, Object> rep = Hal.resource(s.api("/xrtv/subscriptions/favorite-schedule"), null);
			List<Object> scheduled = new ArrayList<>();
			for (Map<String, Object> sub : s.subscriptions.values()) {
				if ("favorite-schedule".equals(sub.get("kind")))
					scheduled.add(subscription(s, sub));
			}
			Hal.embed(rep, "xrtv:media-item", scheduled);
			return ok(rep);
		}
		Map<String, Object> sub = s.subscriptions.get(path[2]);
		if (sub == null)
			return error(404, "No such subscription");
		if (method.equals("DELETE")) {
			s.subscriptions.remove(path[2]);
			if (sub.get("recording") != null)
				s.items.remove(String.valueOf(sub.get("recording")));
			return new BackendServer.Response(204, null);
		}
		return ok(subscription(s, sub));
	}

	static BackendServer.Response deleteRecording(BackendServer s, BackendServer.Item recording) {
		s.items.remove(recording.id);
		s.subscriptions.values().removeIf(sub -> recording.id.equals(sub.get("recording")));
		return new BackendServer.Response(204, null);
	}

	// ---------------------------------------------------------------- playback sessions

	/**
	 * A playback session for an item this device may play; otherwise 403. The item's data may give
	 * the session's end ("sessionEnd", a duration from now) and "skipForwardAllowed" (else true).
	 */
	static BackendServer.Response createSession(BackendServer s, BackendServer.Item item, boolean trailer) {
		if (!MediaQuery.playable(s, item))
			return error(403, item.type.equals("vd") ? "Not purchased" : "Not entitled");
		Map<String, Object> session = new LinkedHashMap<>();
		String id = "ps" + s.nextId();
		long now = System.currentTimeMillis();
		session.put("id", id);
		session.put("media", item.id);
		session.put("position", "PT0S");
		session.put("start", item.start >= 0 ? item.start : now);
		session.put("end", item.entry.containsKey("sessionEnd") ? now + Duration.parse(String.valueOf(item.entry.get("sessionEnd"))).toMillis()
				: item.end >= 0 ? Math.max(item.end, now + 3_600_000L) : now + 3 * 3_600_000L);
		session.put("skipForwardAllowed", item.entry.getOrDefault("skipForwardAllowed", true));
		s.sessions.put(id, session);
		return new BackendServer.Response(201, sessionRep(s, session));
	}

	static Map<String, Object> sessionRep(BackendServer s, Map<String, Object> session) {
		String href = s.api("/xrtv/sessions/" + session.get("id"));
		Map<String, Object> rep = Hal.resource(href, null);
		Hal.links(rep).put("xrtv:playback-url", Hal.link(s.base + "/streams/" + session.get("id") + "/master.m3u8"));
		rep.put("position", session.get("position"));
		rep.put("start", String.valueOf(session.get("start")));
		rep.put("end", String.valueOf(session.get("end")));
		rep.put("type", "clear");
		rep.put("skipForwardAllowed", session.get("skipForwardAllowed"));
		rep.put("isTimeshifting", true);
		for (String name : new String[] {"extend", "bookmark", "expire"})
			Hal.embed(rep, "xrtv:" + name + "-form", form(href + "/" + name, "POST", "application/vnd.xrtv.session-" + name + "+json",
					new LinkedHashMap<>(), new LinkedHashMap<>()));
		return rep;
	}

	/**
	 * A session's stream, as HLS: the master playlist names the "audio" and "subtitles" languages
	 * the data gives the item (a program or recording: its channel); the media playlist has 10 s
	 * segments over the item's length, and no end for a live channel. A playable radio channel's
	 * own stream (its playback url) is such a media playlist too.
	 */
	static BackendServer.Response stream(BackendServer s, String[] path) {
		Map<String, Object> session = path.length == 4 ? s.sessions.get(path[2]) : null;
		BackendServer.Item item = session == null ? null : s.items.get(String.valueOf(session.get("media")));
		BackendServer.Item radio = path.length == 4 ? s.items.get(path[2]) : null;
		if (radio != null && path[3].equals("audio.m3u8") && "radio".equals(radio.entry.get("type")) && MediaQuery.playable(s, radio))
			item = radio;
		else if (item == null || !path[3].matches("master\\.m3u8|video\\.m3u8"))
			return error(404, "No such stream");
		BackendServer.Item source = s.items.getOrDefault(String.valueOf(item.channel), item);
		StringBuilder m3u = new StringBuilder("#EXTM3U\n");
		if (path[3].startsWith("master")) {
			String groups = "";
			for (String type : new String[] {"AUDIO", "SUBTITLES"}) {
				for (String language : BackendServer.strings(source.entry.get(type.toLowerCase())))
					m3u.append("#EXT-X-MEDIA:TYPE=").append(type).append(",GROUP-ID=\"").append(type)
							.append("\",LANGUAGE=\"").append(language).append("\",NAME=\"").append(language).append("\"\n");
				groups += m3u.indexOf("TYPE=" + type) < 0 ? "" : "," + type + "=\"" + type + "\"";
			}
			return ok(m3u.append("#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720").append(groups).append("\nvideo.m3u8\n").toString());
		}
		long seconds = item.type.equals("vd") ? Duration.parse(String.valueOf(item.entry.get("length"))).getSeconds()
				: item.end >= 0 ? (item.end - item.start) / 1000 : 30;
		m3u.append("#EXT-X-TARGETDURATION:10\n");
		for (long t = 0; t < seconds; t += 10)
			m3u.append("#EXTINF:").append(Math.min(10, seconds - t)).append(",\nsegment").append(t / 10).append(".ts\n");
		return ok(m3u.append(item.type.equals("ch") ? "" : "#EXT-X-ENDLIST\n").toString());
	}

	/** GET a session; POST its extend (length), bookmark or expire (position) form. */
	static BackendServer.Response session(BackendServer s, String method, String[] path, Map<String, Object> body) {
		Map<String, Object> session = path.length > 2 ? s.sessions.get(path[2]) : null;
		if (session == null)
			return error(404, "No such session");
		if (path.length == 3)
			return ok(sessionRep(s, session));
		switch (path[3]) {
			case "extend":
				if (body.get("length") == null)
					return error(400, "length is required");
				session.put("end", ((Number) session.get("end")).longValue()
						+ Duration.parse(String.valueOf(body.get("length"))).toMillis());
				return ok(sessionRep(s, session));
			case "bookmark":
			case "expire":
				if (body.get("position") == null)
					return error(400, "position is required");
				session.put("position", body.get("position"));
				if (path[3].equals("expire")) {
					s.sessions.remove(path[2]);
					return new BackendServer.Response(204, null);
				}
				return ok(sessionRep(s, session));
			default:
				return error(404, "No such form");
		}
	}

	// ---------------------------------------------------------------- device

	static Map<String, Object> deviceRep(BackendServer s) {
		String href = s.api("/xrtv/device");
		Map<String, Object> rep = Hal.resource(href, null);
		rep.putAll(s.device);
		rep.put("id", s.device.get("deviceId"));
		Hal.links(rep).put("xrtv:notification-token", Hal.link(href + "/notification-token"));
		Map<String, Object> properties = new LinkedHashMap<>();
		properties.put("firmware", Collections.singletonMap("path", "/firmware"));
		Map<String, Object> name = new LinkedHashMap<>();
		name.put("path", "/name");
		name.put("maxlength", 50);
		properties.put("name", name);
		Hal.embed(rep, "edit-form", form(href, "PATCH", "application/json-patch+json", new LinkedHashMap<>(), properties));
		return rep;
	}

	/** The device: GET; PATCH with a JSON Patch of add/replace operations; PUT its notification token. */
	static BackendServer.Response device(BackendServer s, String method, String[] path, Map<String, Object> body) {
		if (path.length > 2 && path[2].equals("notification-token")) {
			if (!method.equals("PUT") || body.get("token") == null)
				return error(400, "PUT a token");
			s.notificationToken = String.valueOf(body.get("token"));
			return new BackendServer.Response(204, null);
		}
		if (method.equals("PATCH") || method.equals("POST")) {
			for (Object o : list(body.get("patch"))) {
				Map<String, Object> op = map(o);
				String field = String.valueOf(op.get("path")).replaceFirst("^/", "");
				if (!("add".equals(op.get("op")) || "replace".equals(op.get("op"))) || !(field.equals("firmware") || field.equals("name")))
					return error(400, "Unsupported patch: " + op);
				s.device.put(field, op.get("value"));
			}
		}
		return ok(deviceRep(s));
	}

	/** The devices: this one and the registered cast devices, with the cast device register form. */
	static BackendServer.Response devices(BackendServer s, String method, String[] path, Map<String, Object> body) {
		if (path.length > 2 && path[2].equals("cast") && method.equals("POST")) {
			if (body.get("name") == null || body.get("model") == null || !"chromecast".equals(body.get("platform")))
				return error(400, "name, model and a known platform are required");
			Map<String, Object> cast = new LinkedHashMap<>(body);
			cast.put("deviceId", "cast-" + s.nextId());
			s.castDevices.put((String) cast.get("deviceId"), cast);
			return new BackendServer.Response(201, null);
		}
		Map<String, Object> rep = Hal.resource(s.api("/xrtv/devices"), null);
		List<Object> links = new ArrayList<>();
		// every device link carries its kind's profile: this screen, the cast devices and the boxes
		Map<String, Object> own = Hal.link(s.api("/xrtv/device"), "title", String.valueOf(s.device.get("name")));
		own.put("profile", s.profile("screen"));
		links.add(own);
		for (Map<String, Object> cast : s.castDevices.values()) {
			Map<String, Object> link = Hal.link(s.api("/xrtv/devices/" + cast.get("deviceId")), "title", String.valueOf(cast.get("name")));
			link.put("profile", s.profile("cast"));
			links.add(link);
		}
		for (Object o : list(s.data.get("boxes"))) {
			Map<String, Object> box = map(o), link = Hal.link(s.api("/xrtv/devices/" + box.get("deviceId")), "title", String.valueOf(box.get("name")));
			link.put("name", box.get("deviceId"));
			link.put("profile", s.profile("box"));
			links.add(link);
		}
		Hal.links(rep).put("xrtv:device", links);
		Hal.embed(rep, "xrtv:register-castdevice-form", form(s.api("/xrtv/devices/cast"), "POST", JSON,
				new LinkedHashMap<>(Collections.singletonMap("type", "cast")), options("platform", list(s.data.get("castPlatforms")))));
		return ok(rep);
	}

	static Map<String, Object> castCredentialsForm(BackendServer s, BackendServer.Item item) {
		List<Object> devices = new ArrayList<>();
		for (Map<String, Object> cast : s.castDevices.values())
			devices.add(Hal.labelValue(String.valueOf(cast.get("name")), String.valueOf(cast.get("deviceId"))));
		return form(Hal.href(s, item) + "/cast-credentials-form", "POST", JSON,
				new LinkedHashMap<>(Collections.singletonMap("media", Hal.href(s, item))), options("device", devices));
	}

	static BackendServer.Response castCredentials(BackendServer s, BackendServer.Item item, Map<String, Object> body, String user) {
		if (!s.castDevices.containsKey(String.valueOf(body.get("device"))) || !MediaQuery.playable(s, item))
			return error(403, "Not a registered cast device or not entitled");
		Map<String, Object> rep = bearerToken(s, user);
		rep.put("scope", item.id);
		rep.put("token_media_type", item.type);
		return ok(rep);
	}

	static Map<String, Object> provisioning(BackendServer s) {
		return form(s.api("/xrtv/provisionings"), "POST", JSON, new LinkedHashMap<>(),
				options("device", list(s.data.get("deviceOptions"))));
	}

	// ---------------------------------------------------------------- billing

	private static Map<String, Object> assertion(String subject) {
		Map<String, Object> template = new LinkedHashMap<>();
		template.put("payload", Collections.singletonMap("sub", subject));
		template.put("header", Collections.singletonMap("alg", "HS256"));
		return Collections.singletonMap("template", template);
	}

	static Map<String, Object> purchaseForm(BackendServer s, BackendServer.Item vod) {
		Map<String, Object> template = new LinkedHashMap<>();
		template.put("media", Hal.href(s, vod));
		template.put("credentials", new LinkedHashMap<>());
		Map<String, Object> properties = new LinkedHashMap<>();
		properties.put("assertion", assertion(vod.id));
		List<Object> products = new ArrayList<>();
		for (Object p : list(vod.entry.get("products")))
			products.add(Hal.labelValue(String.valueOf(map(p).get("price")), String.valueOf(map(p).get("name"))));
		properties.put("product", Collections.singletonMap("options", products));
		properties.put("voucher", new LinkedHashMap<>());
		Map<String, Object> rep = form(s.api("/xrtv/purchases"), "POST", JSON, template, properties);
		rep.put("jwtKeyId", "purchase-key");
		return rep;
	}

	/** Billing: 201 only for an item marked paid, else 403 (the status whose message the client reads). */
	static BackendServer.Response purchase(BackendServer s, Map<String, Object> body) {
		BackendServer.Item vod = media(s, body.get("media"));
		Map<String, Object> credentials = map(body.get("credentials"));
		if (body.get("product") == null || credentials.containsKey("assertion") == credentials.containsKey("voucher"))
			return error(400, "A product and either an assertion or a voucher are required");
		if (!s.paid.contains(vod.id))
			return error(403, "Payment required");
		return new BackendServer.Response(201, Hal.item(s, vod, "full"));
	}

	/** Billing: the authorisation form of a provider; posting it gives a token only when marked paid. */
	static BackendServer.Response conditionalAuth(BackendServer s, String method, String[] path, String body, String contentType,
			String user) {
		BackendServer.Item provider = path.length > 2 ? s.items.get(path[2]) : null;
		if (provider == null)
			return error(404, "No such provider");
		if (!method.equals("POST")) {
			Map<String, Object> properties = new LinkedHashMap<>();
			properties.put("assertion", assertion(provider.id));
			Map<String, Object> rep = form(s.api("/xrtv/auth/" + provider.id), "POST", "application/x-www-form-urlencoded",
					new LinkedHashMap<>(Collections.singletonMap("grant_type", "jwt-bearer")), properties);
			rep.put("jwtKeyId", "auth-key");
			return ok(rep);
		}
		if (!BackendServer.params(body).containsKey("assertion"))
			return error(400, "assertion is required");
		if (!s.paid.contains(provider.id))
			return error(403, "Not authorised");
		return ok(bearerToken(s, user));
	}

	/** An elevated token for the requesting user, valid for an hour. */
	private static Map<String, Object> bearerToken(BackendServer s, String user) {
		Map<String, Object> rep = new LinkedHashMap<>();
		rep.put("access_token", s.issueToken(user));
		rep.put("token_type", "bearer");
		rep.put("expires_in", "3600");
		return rep;
	}
}
