package backend;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.list;
import static backend.BackendServer.map;
import static backend.BackendServer.strings;

/**
 * Builds the served items of the backend stand-in from its data file: categories, providers,
 * channels, the programs of each channel's daily schedule for the days around today, the VOD
 * items and the recordings the data names.
 */
final class Catalog {

	private Catalog() {
	}

	static void load(BackendServer server, LocalDate today) {
		Map<String, Object> data = server.data;
		for (String[] kind : new String[][] {{"categories", "ct"}, {"providers", "pv"}}) {
			for (Object o : list(data.get(kind[0]))) {
				Map<String, Object> e = map(o);
				server.items.put((String) e.get("id"), new BackendServer.Item((String) e.get("id"), kind[1], (String) e.get("name"), e));
			}
		}
		Map<String, Object> days = map(data.get("scheduleDays"));
		int from = ((Number) days.getOrDefault("from", -1)).intValue();
		int to = ((Number) days.getOrDefault("to", 1)).intValue();
		for (Object o : list(data.get("channels"))) {
			Map<String, Object> e = map(o);
			BackendServer.Item channel = new BackendServer.Item((String) e.get("id"), "ch", (String) e.get("name"), e);
			channel.categories.addAll(strings(e.get("categories")));
			channel.access.add(Boolean.TRUE.equals(e.get("playable")) ? "service" : "none");
			if (strings(e.get("access")).contains("open-md-ch"))
				channel.access.add("open");
			channel.channel = channel.id;
			server.items.put(channel.id, channel);
			int number = ((Number) e.get("number")).intValue();
			for (int day = from; day <= to; day++)
				schedule(server, channel, number, today.plusDays(day), day - from);
		}
		for (Object o : list(data.get("vods"))) {
			Map<String, Object> e = map(o);
			BackendServer.Item vod = new BackendServer.Item((String) e.get("id"), "vd", (String) e.get("name"), e);
			vod.categories.addAll(strings(e.get("categories")));
			vod.provider = (String) e.get("provider");
			vod.series = (String) e.get("series");
			vod.description = String.valueOf(e.getOrDefault("description", ""));
			vod.popularity = ((Number) e.getOrDefault("popularity", 0)).doubleValue();
			vod.published = millis(today.plusDays(((Number) e.getOrDefault("published", 0)).longValue()));
			if (Boolean.TRUE.equals(e.get("open")))
				vod.access.add("open");
			server.items.put(vod.id, vod);
		}
		for (Object o : list(data.get("recordings"))) {
			Map<String, Object> e = map(o);
			BackendServer.Item program = findProgram(server, (String) e.get("channel"),
					today.plusDays(((Number) e.get("day")).longValue()), ((Number) e.get("slot")).intValue());
			if (program != null)
				Forms.addRecording(server, program, "favorite-record");
		}
	}

	/** The programs of one channel for one day, one after another from midnight. */
	private static void schedule(BackendServer server, BackendServer.Item channel, int number, LocalDate date, int dayIndex) {
		List<Object> slots = list(channel.entry.get("schedule"));
		long start = millis(date);
		long dayEnd = millis(date.plusDays(1));
		for (int i = 0; start < dayEnd && !slots.isEmpty(); i++) {
			Map<String, Object> slot = map(slots.get(i % slots.size()));
			long end = Math.min(dayEnd, start + ((Number) slot.get("minutes")).longValue() * 60_000L);
			String id = "pr-" + (number * 100_000 + dayIndex * 1000 + i) + "@" + start / 1000;
			BackendServer.Item program = new BackendServer.Item(id, "pr", (String) slot.get("name"), new LinkedHashMap<>(slot));
			program.channel = channel.id;
			program.series = (String) slot.get("series");
			program.description = String.valueOf(slot.getOrDefault("description", ""));
			if (slot.get("category") != null)
				program.categories.add((String) slot.get("category"));
			program.start = start;
			program.end = end;
			program.slot = i;
			program.published = start;
			server.items.put(id, program);
			start = end;
		}
	}

	private static BackendServer.Item findProgram(BackendServer server, String channel, LocalDate date, int slot) {
		long dayStart = millis(date);
		long dayEnd = millis(date.plusDays(1));
		for (BackendServer.Item item : new ArrayList<>(server.items.values())) {
			if (item.type.equals("pr") && channel.equals(item.channel) && item.slot == slot
					&& item.start >= dayStart && item.start < dayEnd)
				return item;
		}
		return null;
	}

	/** The start of the day, local time. */
	private static long millis(LocalDate date) {
		return date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}
}
