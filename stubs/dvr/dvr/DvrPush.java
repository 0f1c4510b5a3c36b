/*
 * Stand-in for a DVR's push entries. With "push" among its support flags it keeps each phone's
 * entries, keyed by the phone's token: GET /push?phone=TOKEN answers them as "push=" lines, and
 * POST /push?phone=TOKEN with such lines replaces them. A line holds an entry's eleven fields,
 * each URL-encoded, joined by commas: push type, phone, app, extra key, then the numbers motion,
 * video loss and alarm-in masks, system flags, start and end (seconds of the day), week days.
 * Without push support both answer 404; a malformed line gets 400.
 */
package dvr;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class DvrPush {
	static void install(DvrServer s) {
		Map<String, String> phones = new ConcurrentHashMap<>();
		s.route("/push", true, ex -> {
			String phone = DvrServer.query(ex).getOrDefault("phone", "");
			if (!s.support.contains("push")) {
				DvrServer.reply(ex, 404, "");
				return;
			}
			if (!ex.getRequestMethod().equals("POST")) {
				DvrServer.reply(ex, 200, phones.getOrDefault(phone, ""));
				return;
			}
			StringBuilder b = new StringBuilder();
			for (String line : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
				if (line.isEmpty())
					continue;
				String[] v = line.split(",", -1);
				try {
					if (!line.startsWith("push=") || v.length != 11)
						throw new NumberFormatException();
					for (int i = 4; i < v.length; i++)
						Integer.parseInt(v[i]);
				} catch (NumberFormatException e) {
					DvrServer.reply(ex, 400, "");
					return;
				}
				b.append(line).append('\n');
			}
			phones.put(phone, b.toString());
			DvrServer.reply(ex, 200, "");
		});
	}
}
