/*
 * Stand-in for a DVR's recording search and previews. Recorded events come from the repeated
 * argument "--event 2026-12-03T10:15:00,motion" (type normal, motion or alarm); times are the
 * device's wall clock. GET /search?month=2026-12 answers one "DAY=TYPE" line per day with events,
 * GET /search?day=2026-12-03 one "HOUR=TYPE" line per hour, each with the highest type (alarm over
 * motion over normal). GET /preview?channel=C&time=T answers the picture of channel C at T
 * (seconds of the wall clock counted as UTC) from DvrPictures, big-endian: short width, short
 * height, width*height ARGB ints.
 */
package dvr;

import java.nio.ByteBuffer;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class DvrSearch {
	static final List<String> TYPES = List.of("normal", "motion", "alarm");

	static void install(DvrServer s) {
		// Read once, so a wrong argument fails when the server is made.
		Map<LocalDateTime, Integer> events = new LinkedHashMap<>();
		for (String e : s.args.getOrDefault("event", List.of())) {
			String[] p = e.split(",", 2);
			int type = TYPES.indexOf(p.length > 1 ? p[1].trim() : "normal");
			if (type < 0)
				throw new IllegalArgumentException("event type not normal, motion or alarm: " + e);
			events.merge(LocalDateTime.parse(p[0].trim()), type, Math::max);
		}
		s.route("/search", true, ex -> {
			Map<String, String> q = DvrServer.query(ex);
			String month = q.get("month"), day = q.get("day");
			if (month == null && day == null) {
				DvrServer.reply(ex, 400, "");
				return;
			}
			Map<Integer, Integer> found = new TreeMap<>();
			events.forEach((t, type) -> {
				if (month != null ? t.toString().startsWith(month + "-") : t.toLocalDate().toString().equals(day))
					found.merge(month != null ? t.getDayOfMonth() : t.getHour(), type, Math::max);
			});
			StringBuilder b = new StringBuilder();
			found.forEach((n, type) -> b.append(n).append('=').append(TYPES.get(type)).append('\n'));
			DvrServer.reply(ex, 200, b.toString());
		});
		s.route("/preview", true, ex -> {
			Map<String, String> q = DvrServer.query(ex);
			int[] px = DvrPictures.picture(s.serial, Integer.parseInt(q.get("channel")), Integer.parseInt(q.get("time")));
			ByteBuffer b = ByteBuffer.allocate(4 + px.length * 4);
			b.putShort((short) DvrPictures.WIDTH).putShort((short) DvrPictures.HEIGHT).asIntBuffer().put(px);
			DvrServer.reply(ex, 200, b.array());
		});
	}
}
