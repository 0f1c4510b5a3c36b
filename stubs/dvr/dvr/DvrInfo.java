/*
 * Stand-in for a DVR's device info. GET /info answers key=value lines: model, serial, channels,
 * alarm_in, alarm_out, custom_mode, privileges and support (comma lists). A FRONTEND-HTTP model
 * adds one "unit=SERIAL:NAME" line per unit, and /info?serial=SERIAL naming one of its units
 * answers that unit's own info, with the unit model.
 */
package dvr;

import java.util.Map;

final class DvrInfo {
	static void install(DvrServer s) {
		s.route("/info", true, ex -> DvrServer.reply(ex, 200, info(s, DvrServer.query(ex).get("serial"))));
	}

	static String info(DvrServer s, String serial) {
		boolean front = s.model.equalsIgnoreCase("FRONTEND-HTTP");
		boolean unit = front && serial != null && s.units.containsKey(serial);
		StringBuilder b = new StringBuilder();
		b.append("model=").append(unit ? s.unitModel : s.model)
				.append("\nserial=").append(unit ? serial : s.serial)
				.append("\nchannels=").append(s.channels)
				.append("\nalarm_in=").append(s.alarmIn)
				.append("\nalarm_out=").append(s.alarmOut)
				.append("\ncustom_mode=").append(s.customMode)
				.append("\nprivileges=").append(String.join(",", s.privileges))
				.append("\nsupport=").append(String.join(",", s.support)).append('\n');
		if (front && !unit)
			for (Map.Entry<String, String> u : s.units.entrySet())
				b.append("unit=").append(u.getKey()).append(':').append(u.getValue()).append('\n');
		return b.toString();
	}
}
