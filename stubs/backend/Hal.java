package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.list;
import static backend.BackendServer.map;
import static backend.BackendServer.strings;

/**
 * HAL+JSON representations of the backend stand-in: the root, the media resource, the menu and
 * the media items in the view a query asks for (link, partial, full, extended).
 */
final class Hal {

	private Hal() {
	}

	static Map<String, Object> link(String href) {
		Map<String, Object> link = new LinkedHashMap<>();
		link.put("href", href);
		return link;
	}

	static Map<String, Object> link(String href, String attribute, String value) {
		Map<String, Object> link = link(href);
		link.put(attribute, value);
		return link;
	}

	/** A resource with a self link, and a profile when one is given. */
	static Map<String, Object> resource(String self, String profile) {
		Map<String, Object> rep = new LinkedHashMap<>();
		Map<String, Object> links = new LinkedHashMap<>();
		links.put("self", profile == null ? link(self) : link(self, "profile", profile));
		rep.put("_links", links);
		return rep;
	}

	static Map<String, Object> links(Map<String, Object> rep) {
		return map(rep.get("_links"));
	}

	@SuppressWarnings("unchecked")
	static void embed(Map<String, Object> rep, String rel, Object resource) {
		Map<String, Object> embedded = (Map<String, Object>) rep.computeIfAbsent("_embedded", k -> new LinkedHashMap<>());
		if (resource instanceof List)
			embedded.put(rel, resource);
		else
			((List<Object>) embedded.computeIfAbsent(rel, k -> new ArrayList<>())).add(resource);
	}

	static Map<String, Object> root(BackendServer s) {
		Map<String, Object> rep = resource(s.api(""), null);
		Map<String, Object> l = links(rep);
		l.put("xrtv:media", link(s.api("/xrtv/media")));
		l.put("xrtv:query", link(s.api("/xrtv/media/query")));
		l.put("xrtv:device", link(s.api("/xrtv/device")));
		l.put("xrtv:devices", link(s.api("/xrtv/devices")));
		l.put("xrtv:menu", link(s.api("/xrtv/menu")));
		l.put("xrtv:menus", link(s.api("/xrtv/menus")));
		l.put("xrtv:provisionings", link(s.api("/xrtv/provisionings")));
		l.put("xrtv:sessions", link(s.api("/xrtv/sessions")));
		l.put("xrtv:me", link(s.api("/xrtv/me")));
		l.put("xrtv:subscriptions", link(s.api("/xrtv/subscriptions")));
		return rep;
	}

	/** The media resource: the query links and the options a query may use. */
	static Map<String, Object> mediaRoot(BackendServer s) {
		Map<String, Object> rep = resource(s.api("/xrtv/media"), null);
		Map<String, Object> l = links(rep);
		l.put("xrtv:query", link(s.api("/xrtv/media/query")));
		l.put("xrtv:query-form", link(s.api("/xrtv/media/query")));
		l.put("xrtv:categories", link(s.api("/xrtv/media/categories?usage=vd")));
		l.put("xrtv:providers", link(s.api("/xrtv/media/providers?usage=vd")));
		l.put("xrtv:choices", link(s.api("/xrtv/media/choices/vd"), "name", "profile:vd"));
		List<Object> options = new ArrayList<>();
		options.add(option("category", "xrtv:categories", true));
		options.add(option("provider", "xrtv:providers", true));
		Map<String, Object> order = option("order", null, false);
		List<Object> orders = new ArrayList<>();
		for (String value : MediaQuery.ORDERS)
			orders.add(labelValue(value, value));
		order.put("options", orders);
		options.add(order);
		options.add(option("title", null, false));
		rep.put("options", options);
		rep.put("query", Collections.singletonMap("terms", new ArrayList<>()));
		return rep;
	}

	/** The VOD choice of the media resource: the base query of VOD items and the query link. */
	static Map<String, Object> vodChoice(BackendServer s) {
		Map<String, Object> rep = resource(s.api("/xrtv/media/choices/vd"), null);
		links(rep).put("xrtv:query", link(s.api("/xrtv/media/query")));
		Map<String, Object> profile = new LinkedHashMap<>();
		profile.put("type", "profile");
		profile.put("term", "vd");
		rep.put("query", Collections.singletonMap("terms", new ArrayList<>(List.of(profile))));
		return rep;
	}

	private static Map<String, Object> option(String name, String list, boolean multiple) {
		Map<String, Object> option = new LinkedHashMap<>();
		option.put("name", name);
		option.put("multiple", multiple);
		if (list != null)
			option.put("list", list);
		return option;
	}

	static Map<String, Object> labelValue(String label, String value) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("label", label);
		o.put("value", value);
		return o;
	}

	/** Categories (of the items of the given usage, when one is given) or providers, in full. */
	static Map<String, Object> optionList(BackendServer s, String type, String usage, String rel) {
		Map<String, Object> rep = resource(s.api("/xrtv/media/" + (type.equals("ct") ? "categories" : "providers")), null);
		List<Object> out = new ArrayList<>();
		for (BackendServer.Item item : MediaQuery.sorted(s.items.values())) {
			if (item.type.equals(type) && (usage == null || MediaQuery.usedBy(s, item, List.of(usage.split(" ")))))
				out.add(item(s, item, "full"));
		}
		embed(rep, rel, out);
		return rep;
	}

	static Map<String, Object> menu(BackendServer s, String rel) {
		Map<String, Object> rep = resource(s.api("/xrtv/" + (rel.equals("xrtv:menu-node") ? "menu" : "menus")), null);
		List<Object> nodes = new ArrayList<>();
		for (Object o : list(s.data.get("menu"))) {
			Map<String, Object> e = map(o);
			String name = (String) e.get("name");
			Map<String, Object> node = resource(s.api("/xrtv/menu/" + name), s.profile("menu"));
			node.put("menu", e.get("menu"));
			node.put("name", name);
			embed(node, "xrtv:image", Collections.singletonMap("src", s.base + e.get("image")));
			Map<String, Object> component = resource(s.api("/xrtv/menu/" + name + "/component"), s.profile("menuComponent"));
			component.put("name", name);
			component.put("identifier", name);
			component.put("settings", e.getOrDefault("settings", new LinkedHashMap<>()));
			embed(node, "xrtv:component", component);
			for (Object w : list(e.get("widgets"))) {
				Map<String, Object> we = map(w);
				Map<String, Object> widget = resource(s.api("/xrtv/menu/" + name + "/" + we.get("identifier")), s.profile("widget"));
				widget.putAll(we);
				embed(node, "xrtv:component", widget);
			}
			nodes.add(node);
		}
		embed(rep, rel, nodes);
		return rep;
	}

	static String href(BackendServer s, BackendServer.Item item) {
		return s.api("/xrtv/media/" + item.id);
	}

	/** A media item; "link" gives the self link and name, "partial" leaves out forms and images. */
	static Map<String, Object> item(BackendServer s, BackendServer.Item item, String view) {
		Map<String, Object> rep = resource(href(s, item), s.profile(item.type));
		map(links(rep).get("self")).put("title", item.name);
		rep.put("name", item.name);
		rep.put("datalistTerm", item.id);
		if (view.equals("link"))
			return rep;
		boolean full = view.equals("full") || view.equals("extended");
		Map<String, Object> l = links(rep);
		Map<String, Object> meta = new LinkedHashMap<>();
		List<Object> categoryLinks = new ArrayList<>();
		for (String c : item.categories) {
			BackendServer.Item category = s.items.get(c);
			if (category != null)
				categoryLinks.add(link(href(s, category), "title", category.name));
		}
		switch (item.type) {
			case "ch": {
				Map<String, Object> e = item.entry;
				meta.put("epg_channel_id", e.get("epg"));
				meta.put("channel_type", e.get("type"));
				meta.put("channel_number", e.get("number"));
				l.put("xrtv:media-category", categoryLinks);
				List<Object> access = new ArrayList<>();
				for (String name : strings(e.get("access")))
					access.add(link(s.api("/xrtv/access/" + name), "name", name));
				l.put("xrtv:access", access);
				l.put("xrtv:logo", link(s.base + "/images/channels/" + item.id + ".png"));
				l.put("xrtv:logo-large", link(s.base + "/images/channels/" + item.id + "-large.png"));
				if (MediaQuery.playable(s, item)) {
					l.put("xrtv:playback-session", link(href(s, item) + "/playback-session"));
					l.put("xrtv:cast-credentials-form", link(href(s, item) + "/cast-credentials-form"));
				}
				if ("radio".equals(e.get("type")) && MediaQuery.playable(s, item))
					l.put("xrtv:playback-url", link(s.base + "/streams/" + item.id + "/audio.m3u8"));
				break;
			}
			case "pr":
			case "rc": {
				BackendServer.Item program = item.type.equals("rc") ? item.program : item;
				BackendServer.Item channel = s.items.get(item.channel);
				meta.put("start", item.start);
				meta.put("end", item.end);
				meta.put("description", Collections.singletonMap("value", item.description));
				meta.put("length", "PT" + (item.end - item.start) / 60_000 + "M");
				l.put("xrtv:media-channel", link(href(s, channel), "name", channel.name));
				String recording = Forms.recordingOf(s, program);
				if (item.type.equals("pr") && recording != null)
					l.put("xrtv:media-recording", link(s.api("/xrtv/media/" + recording)));
				if (MediaQuery.playable(s, item)) {
					l.put("xrtv:playback-session", link(href(s, item) + "/playback-session"));
					if (item.type.equals("rc"))
						l.put("xrtv:cast-credentials-form", link(href(s, item) + "/cast-credentials-form"));
				}
				List<Object> subscriptions = new ArrayList<>();
				for (Map<String, Object> sub : s.subscriptions.values()) {
					if (Forms.covers(sub, program))
						subscriptions.add(Forms.subscription(s, sub));
				}
				if (!subscriptions.isEmpty())
					embed(rep, "xrtv:subscription", subscriptions);
				if (full && item.type.equals("pr") && item.end > System.currentTimeMillis() && recording == null)
					embed(rep, "xrtv:record-intent-form", Forms.recordIntentForm(s, item));
				if (full && program.series != null)
					embed(rep, item.type.equals("rc") ? "xrtv:record-subscription-form" : "xrtv:schedule-subscription-form",
							Forms.scheduleSubscriptionForm(s, program));
				break;
			}
			case "vd": {
				Map<String, Object> e = item.entry;
				meta.put("year", e.get("year"));
				for (String key : new String[] { "description", "plot", "actors", "genre" }) {
					if (e.get(key) != null)
						meta.put(key, Collections.singletonMap("value", e.get(key)));
				}
				meta.put("age_rating", e.get("age_rating"));
				meta.put("length", e.get("length"));
				meta.put("available_from", item.published);
				l.put("xrtv:media-category", categoryLinks);
				boolean owned = MediaQuery.playable(s, item);
				if (owned)
					l.put("xrtv:playback-session", link(href(s, item) + "/playback-session"));
				else if (!list(e.get("products")).isEmpty())
					l.put("xrtv:express-purchase-form", link(href(s, item) + "/purchase-form"));
				if (full) {
					Map<String, Object> image = resource(s.base + "/images/vod/" + item.id, s.profile("poster"));
					image.put("type", "poster");
					image.put("alt", item.name);
					links(image).put("describes", link(s.base + "/images/vod/" + item.id + ".jpg"));
					embed(rep, "xrtv:image", image);
					for (Object p : list(e.get("products"))) {
						Map<String, Object> pe = map(p);
						String name = (String) pe.get("name");
						Map<String, Object> product = resource(s.api("/xrtv/products/" + name), s.profile("product"));
						map(links(product).get("self")).put("name", name);
						product.put("name", name);
						product.put("pricing", Collections.singletonMap("formattedPrice", pe.get("price")));
						embed(rep, "xrtv:product", product);
					}
					BackendServer.Item provider = s.items.get(item.provider);
					if (provider != null)
						embed(rep, "xrtv:media-provider", item(s, provider, "partial"));
					Map<String, Object> rating = resource(href(s, item) + "/rating", s.profile("rating"));
					rating.put("min", "0");
					rating.put("max", "5");
					rating.put("step", "0.5");
					rating.put("value", String.valueOf(e.getOrDefault("rating", "0")));
					rating.put("system", "stars");
					embed(rep, "xrtv:rating", rating);
					if (s.paid.contains(item.id))
						embed(rep, "xrtv:access", access(s, item.id, "vod", "Rental", s.profile("accessService")));
				}
				break;
			}
			case "ct":
				meta.put("color", item.entry.get("color"));
				meta.put("order_index", item.entry.get("order"));
				meta.put("level", item.entry.get("level"));
				break;
			case "pv":
				l.put("xrtv:logo", link(s.base + "/images/providers/" + item.id + ".png"));
				if (Boolean.TRUE.equals(item.entry.get("conditional"))) {
					Map<String, Object> access = access(s, item.id, "cn-listed-md-pv", "Adults only", s.profile("accessConditional"));
					links(access).put("xrtv:conditional-auth-form", link(s.api("/xrtv/auth/" + item.id)));
					embed(rep, "xrtv:access", access);
				}
				break;
			default:
				break;
		}
		if (view.equals("extended")) {
			for (Object o : list(s.data.get("boxes"))) {
				Map<String, Object> box = resource(s.api("/xrtv/devices/" + map(o).get("deviceId")), s.profile("box"));
				box.putAll(map(o));
				box.put("id", map(o).get("deviceId"));
				links(box).put("xrtv:push-intent", link(href(s, item) + "/push-intent?device=" + map(o).get("deviceId")));
				embed(rep, "xrtv:devices", box);
			}
		}
		embed(rep, "xrtv:meta", Collections.singletonMap("data", meta));
		return rep;
	}

	private static Map<String, Object> access(BackendServer s, String id, String name, String title, String profile) {
		Map<String, Object> access = resource(s.api("/xrtv/access/" + id + "/" + name), profile);
		map(links(access).get("self")).put("name", name);
		access.put("name", title);
		if (name.equals("vod")) {
			access.put("start", String.valueOf(System.currentTimeMillis()));
			access.put("end", String.valueOf(System.currentTimeMillis() + 48 * 3_600_000L));
		}
		return access;
	}
}
