package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static backend.BackendServer.list;
import static backend.BackendServer.map;
import static backend.BackendServer.strings;

/**
 * Evaluates a media query of the backend stand-in, posted as
 * {"query":{"terms":[{"type","term","logic"?}]},"limit","page","view"}: terms without logic or
 * with "must" must match, "must-not" must not, and of the "should" terms at least one must.
 * A "group" term answers buckets instead of items. Pages after the first are fetched from the
 * stored query through the next link.
 */
final class MediaQuery {

	static final List<String> ORDERS = Arrays.asList("latest", "popularity", "title", "oldest", "series", "most-recorded");
	private static final List<String> TYPE_ORDER = Arrays.asList("ch", "ct", "pv", "pr", "rc", "vd");

	private final BackendServer s;
	private final Map<String, Object> body;
	private final List<Map<String, Object>> terms = new ArrayList<>();
	private final String bucket;

	MediaQuery(BackendServer s, Map<String, Object> body, String bucket) {
		this.s = s;
		this.body = body;
		this.bucket = bucket;
		for (Object t : list(map(body.get("query")).get("terms")))
			terms.add(map(t));
	}

	BackendServer.Response run(int page) {
		if (page < 1)
			throw new IllegalArgumentException("Pages start at 1");
		String qid = UUID.randomUUID().toString();
		for (Map.Entry<String, Map<String, Object>> e : s.queries.entrySet()) {
			if (e.getValue().equals(body))
				qid = e.getKey();
		}
		s.queries.putIfAbsent(qid, body);
		int limit = Integer.parseInt(String.valueOf(body.getOrDefault("limit", "50")));
		if (page == 1 && body.get("page") != null)
			page = Integer.parseInt(String.valueOf(body.get("page")));
		String view = String.valueOf(body.getOrDefault("view", "partial"));
		List<BackendServer.Item> found = select();
		// Categories and providers are listed as they are; only media are grouped.
		String group = Arrays.asList("ct", "pv").contains(term("profile")) ? null : term("group");
		String self = s.api("/xrtv/media/queries/" + qid) + (bucket == null ? "" : "/buckets/" + bucket);

		List<Object> out = new ArrayList<>();
		int total;
		String rel;
		if (group != null && bucket == null) {
			Map<String, List<BackendServer.Item>> buckets = new LinkedHashMap<>();
			for (BackendServer.Item item : found)
				buckets.computeIfAbsent(groupKey(item, group), k -> new ArrayList<>()).add(item);
			total = buckets.size();
			rel = "xrtv:media-bucket";
			int i = 0;
			for (Map.Entry<String, List<BackendServer.Item>> b : buckets.entrySet()) {
				if (i >= (page - 1) * limit && i < page * limit)
					out.add(bucket(qid, b.getKey(), b.getValue(), group, view));
				i++;
			}
		} else {
			if (bucket != null)
				found.removeIf(item -> !groupKey(item, group).equals(bucket));
			total = found.size();
			rel = "xrtv:media-item";
			for (int i = (page - 1) * limit; i < Math.min(total, page * limit); i++)
				out.add(Hal.item(s, found.get(i), view));
		}
		int pages = Math.max(1, (total + limit - 1) / limit);
		Map<String, Object> rep = Hal.resource(self + "?page=" + page, null);
		Map<String, Object> links = Hal.links(rep);
		links.put("first", Hal.link(self + "?page=1"));
		links.put("last", Hal.link(self + "?page=" + pages));
		if (page < pages)
			links.put("next", Hal.link(self + "?page=" + (page + 1)));
		if (page > 1)
			links.put("previous", Hal.link(self + "?page=" + (page - 1)));
		links.put("xrtv:query", Hal.link(s.api("/xrtv/media/query")));
		links.put("xrtv:categories", Hal.link(s.api("/xrtv/media/categories?usage=vd")));
		links.put("xrtv:providers", Hal.link(s.api("/xrtv/media/providers?usage=vd")));
		rep.put("page", Collections.singletonMap("number", page));
		rep.put("query", body.get("query"));
		rep.put("options", Hal.mediaRoot(s).get("options"));
		Hal.embed(rep, rel, out);
		return BackendServer.ok(rep);
	}

	private Map<String, Object> bucket(String qid, String key, List<BackendServer.Item> members, String group, String view) {
		String href = s.api("/xrtv/media/queries/" + qid + "/buckets/" + key.replace(" ", "%20"));
		Map<String, Object> rep = Hal.resource(href, s.profile("bucket"));
		rep.put("key", key);
		rep.put("count", String.valueOf(members.size()));
		List<Map<String, Object>> bucketTerms = new ArrayList<>(terms);
		bucketTerms.removeIf(t -> "group".equals(t.get("type")));
		Map<String, Object> titleTerm = new LinkedHashMap<>();
		titleTerm.put("type", group.equals("series") ? "series" : "title");
		titleTerm.put("term", key);
		bucketTerms.add(titleTerm);
		rep.put("query", Collections.singletonMap("terms", bucketTerms));
		Hal.links(rep).put("xrtv:media", Hal.link(href + "?page=1"));
		Hal.links(rep).put("xrtv:season-media", Hal.link(href + "?page=1"));
		Hal.embed(rep, "xrtv:top-hit", Hal.item(s, members.get(0), view.equals("link") ? "partial" : view));
		return rep;
	}

	private static String groupKey(BackendServer.Item item, String group) {
		return group != null && group.equals("series") && item.series != null ? item.series : item.name;
	}

	private String term(String type) {
		for (Map<String, Object> t : terms) {
			if (type.equals(t.get("type")))
				return String.valueOf(t.get("term"));
		}
		return null;
	}

	/** The items that pass the terms, ordered and limited as the order and ongoing terms say. */
	List<BackendServer.Item> select() {
		List<BackendServer.Item> out = new ArrayList<>();
		for (BackendServer.Item item : sorted(s.items.values())) {
			boolean anyShould = false;
			boolean shouldMatched = false;
			boolean pass = true;
			for (Map<String, Object> t : terms) {
				String type = String.valueOf(t.get("type"));
				if (type.equals("order") || type.equals("group") || type.equals("ongoing-limit"))
					continue;
				boolean match = matches(item, type, String.valueOf(t.get("term")));
				String logic = String.valueOf(t.getOrDefault("logic", "must"));
				if (logic.equals("should")) {
					anyShould = true;
					shouldMatched |= match;
				} else if (logic.equals("must-not") ? match : !match) {
					pass = false;
					break;
				}
			}
			if (pass && (!anyShould || shouldMatched))
				out.add(item);
		}
		String ongoing = term("ongoing");
		if (ongoing != null)
			out = ongoing(out, Long.parseLong(ongoing), term("ongoing-limit"));
		order(out, term("order"));
		return out;
	}

	private boolean matches(BackendServer.Item item, String type, String term) {
		List<String> values = Arrays.asList(term.trim().split("\\s+"));
		BackendServer.Item channel = item.channel == null ? null : s.items.get(item.channel);
		switch (type) {
			case "profile":
				return values.contains(item.type);
			case "usage":
				return item.type.equals("ct") || item.type.equals("pv") ? usedBy(s, item, values) : values.contains(item.type);
			case "channel":
				return channel != null && values.contains(channel.id);
			case "channel-type":
				return channel != null && values.contains(channel.entry.get("type"));
			case "channel-list":
				for (String v : values) {
					if (channel != null && Boolean.TRUE.equals(channel.entry.get(v)))
						return true;
				}
				return false;
			case "player":
				return channel != null && playable(s, channel);
			case "start-interval": {
				String[] range = term.split("/");
				return item.start >= 0 && item.start >= Long.parseLong(range[0]) && item.start < Long.parseLong(range[1]);
			}
			case "ongoing":
				return item.type.equals("pr") || item.type.equals("rc");
			case "category":
				for (String v : values) {
					if (item.categories.contains(v) || item.id.equals(v))
						return true;
				}
				return false;
			case "category-level":
				return item.type.equals("ct") && values.contains(String.valueOf(item.entry.get("level")));
			case "provider":
				return values.contains(item.type.equals("pv") ? item.id : item.provider);
			case "access": {
				Set<String> access = new HashSet<>(item.access);
				if (s.paid.contains(item.id))
					access.add("vod");
				for (String v : values) {
					if (access.contains(v))
						return true;
				}
				return false;
			}
			case "search":
				for (String v : values) {
					String prefix = v.replace("*", "").toLowerCase(Locale.ROOT);
					boolean found = false;
					for (String word : (item.name + " " + item.description).toLowerCase(Locale.ROOT).split("\\W+"))
						found |= !prefix.isEmpty() && word.startsWith(prefix);
					if (!found)
						return false;
				}
				return true;
			case "similar": {
				if (values.contains(item.id))
					return false;
				for (String v : values) {
					BackendServer.Item other = s.items.get(v);
					if (other != null && other.type.equals(item.type)
							&& other.categories.stream().anyMatch(item.categories::contains))
						return true;
				}
				return false;
			}
			case "rating":
				BackendServer.Item provider = item.type.equals("pv") ? item : s.items.get(String.valueOf(item.provider));
				return values.contains("explicit") && provider != null && Boolean.TRUE.equals(provider.entry.get("explicit"));
			case "record-subscription":
				BackendServer.Item program = item.type.equals("rc") ? item.program : item;
				for (Map<String, Object> sub : s.subscriptions.values()) {
					if (Forms.covers(sub, program))
						return true;
				}
				return false;
			case "title":
				return item.name.toLowerCase(Locale.ROOT).contains(term.toLowerCase(Locale.ROOT));
			case "series":
				return term.equals(item.series) || term.equals(item.name);
			default:
				throw new IllegalArgumentException("Unknown term type: " + type);
		}
	}

	/**
	 * Per channel: the program on at the time and the ones after it, "after,before" of the limit
	 * giving how many from the ongoing one on and how many before it (default "1,0").
	 */
	private List<BackendServer.Item> ongoing(List<BackendServer.Item> programs, long time, String limit) {
		String[] ab = (limit == null ? "1,0" : limit).split(",");
		int after = Integer.parseInt(ab[0].trim());
		int before = ab.length > 1 ? Integer.parseInt(ab[1].trim()) : 0;
		Map<String, List<BackendServer.Item>> byChannel = new LinkedHashMap<>();
		for (BackendServer.Item p : programs)
			byChannel.computeIfAbsent(p.channel, k -> new ArrayList<>()).add(p);
		List<BackendServer.Item> out = new ArrayList<>();
		for (List<BackendServer.Item> list : byChannel.values()) {
			list.sort(Comparator.comparingLong(p -> p.start));
			int anchor = -1;
			for (int i = 0; i < list.size() && anchor < 0; i++) {
				if (list.get(i).end > time)
					anchor = i;
			}
			if (anchor >= 0)
				out.addAll(list.subList(Math.max(0, anchor - before), Math.min(list.size(), anchor + after)));
		}
		return out;
	}

	private void order(List<BackendServer.Item> list, String order) {
		if (order == null)
			return;
		Comparator<BackendServer.Item> byTime = Comparator.comparingLong(i -> i.start >= 0 ? i.start : i.published);
		switch (order) {
			case "latest":
				list.sort(byTime.reversed());
				break;
			case "oldest":
				list.sort(byTime);
				break;
			case "popularity":
				list.sort(Comparator.comparingDouble((BackendServer.Item i) -> i.popularity).reversed());
				break;
			case "title":
				list.sort(Comparator.comparing(i -> i.name.toLowerCase(Locale.ROOT)));
				break;
			case "series":
				list.sort(Comparator.comparing((BackendServer.Item i) -> i.series == null ? i.name : i.series).thenComparing(byTime));
				break;
			case "most-recorded":
				list.sort(Comparator.comparingInt((BackendServer.Item i) -> recordings(i.name)).reversed());
				break;
			default:
				throw new IllegalArgumentException("Unknown order: " + order);
		}
	}

	private int recordings(String name) {
		int n = 0;
		for (BackendServer.Item i : s.items.values())
			n += i.type.equals("rc") && i.name.equals(name) ? 1 : 0;
		return n;
	}

	/** Items ordered by kind, then start time, then id. */
	static List<BackendServer.Item> sorted(Collection<BackendServer.Item> items) {
		List<BackendServer.Item> out = new ArrayList<>(items);
		out.sort(Comparator.comparingInt((BackendServer.Item i) -> TYPE_ORDER.indexOf(i.type))
				.thenComparingLong(i -> i.start).thenComparing(i -> i.id.length()).thenComparing(i -> i.id));
		return out;
	}

	/** Whether a category or provider is used by an item of one of the given kinds. */
	static boolean usedBy(BackendServer s, BackendServer.Item item, Collection<String> usage) {
		for (BackendServer.Item other : s.items.values()) {
			if (usage.contains(other.type) && (other.categories.contains(item.id) || item.id.equals(other.provider)))
				return true;
		}
		return false;
	}

	/** Whether this device may play the item: entitled channels, their past programs and recordings, owned VOD. */
	static boolean playable(BackendServer s, BackendServer.Item item) {
		BackendServer.Item channel = item.channel == null ? null : s.items.get(item.channel);
		switch (item.type) {
			case "ch":
				return Boolean.TRUE.equals(item.entry.get("playable"));
			case "pr":
				return channel != null && playable(s, channel) && item.start < System.currentTimeMillis()
						&& strings(channel.entry.get("access")).contains("catchup");
			case "rc":
				return channel != null && playable(s, channel) && item.start < System.currentTimeMillis();
			case "vd":
				return item.access.contains("open") || s.paid.contains(item.id);
			default:
				return false;
		}
	}
}
