/*
 * Stand-in for a DVR's PTZ, two-way audio and device control.
 * POST /ptz?channel=C&command=Left&speed=5 keeps "C Left 5" in ptz (403 without the ptz
 * privilege). GET /talk answers "twoway=1" when --support lists twoway, else "twoway=0"; POST
 * /talk streams 8 kHz mono 16-bit little-endian samples to the device, kept in talk(); GET
 * /talk/back streams a tone back until the caller hangs up (both 404 without twoway). GET
 * /control answers record=, schedule=, alarm= (1 on, 0 off; set up by --record 1 --schedule 1
 * --alarm 0); POST /control?control=record&on=0 switches one, 403 without its privilege, 409
 * for alarm on a device without alarm outputs. Tests reach this through DvrControl.of(server).
 */
package dvr;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DvrControl {
	private static final Map<DvrServer, DvrControl> ALL = new ConcurrentHashMap<>();
	private static final String[] CONTROLS = { "record", "schedule", "alarm" };

	/**
	 * PTZ commands in the order received, each "channel command speed".
	 */
	public final List<String> ptz = new CopyOnWriteArrayList<>();
	/**
	 * record, schedule and alarm, on or off.
	 */
	public final Map<String, Boolean> state = new ConcurrentHashMap<>();
	/**
	 * Whether a push (POST /talk) is open.
	 */
	public volatile boolean talking;
	private final ByteArrayOutputStream mTalk = new ByteArrayOutputStream();
	private final DvrServer mServer;

	private DvrControl(DvrServer s) {
		mServer = s;
		state.put("record", s.arg("record", "1").equals("1"));
		state.put("schedule", s.arg("schedule", "1").equals("1"));
		state.put("alarm", s.arg("alarm", "0").equals("1"));
	}

	static void install(DvrServer s) {
		DvrControl c = new DvrControl(s);
		ALL.put(s, c);
		s.route("/ptz", true, c::ptz);
		s.route("/talk", true, c::talk);
		s.route("/control", true, c::control);
	}

	public static DvrControl of(DvrServer s) {
		return ALL.get(s);
	}

	/**
	 * The samples pushed to the device so far.
	 */
	public short[] talk() {
		byte[] b;
		synchronized (mTalk) {
			b = mTalk.toByteArray();
		}
		short[] s = new short[b.length / 2];
		for (int i = 0; i < s.length; i++)
			s[i] = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
		return s;
	}

	private void ptz(HttpExchange ex) throws IOException {
		Map<String, String> q = DvrServer.query(ex);
		if (!mServer.privileges.contains("ptz")) {
			DvrServer.reply(ex, 403, "");
			return;
		}
		ptz.add(q.get("channel") + " " + q.get("command") + " " + q.get("speed"));
		DvrServer.reply(ex, 200, "");
	}

	private void talk(HttpExchange ex) throws IOException {
		boolean twoWay = mServer.support.contains("twoway");
		String method = ex.getRequestMethod();
		if (method.equals("GET") && ex.getRequestURI().getPath().equals("/talk")) {
			DvrServer.reply(ex, 200, "twoway=" + (twoWay ? 1 : 0) + "\n");
		} else if (!twoWay) {
			DvrServer.reply(ex, 404, "");
		} else if (method.equals("POST")) {
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[2048];
			talking = true;
			try {
				for (int n; (n = in.read(buf)) > 0;)
					synchronized (mTalk) {
						mTalk.write(buf, 0, n);
					}
			} finally {
				talking = false;
			}
			DvrServer.reply(ex, 200, "");
		} else {
			// 20 ms of a 500 Hz tone every 20 ms.
			DvrServer.send(ex, 200, 0);
			OutputStream out = ex.getResponseBody();
			byte[] b = new byte[320];
			for (int i = 0; i < 160; i++) {
				short v = (short) (i % 16 < 8 ? 4000 : -4000);
				b[2 * i] = (byte) v;
				b[2 * i + 1] = (byte) (v >> 8);
			}
			try {
				while (true) {
					out.write(b);
					out.flush();
					Thread.sleep(20);
				}
			} catch (InterruptedException | IOException e) {
				// Stopped, or the caller hung up: the stream's normal end.
			}
		}
	}

	private void control(HttpExchange ex) throws IOException {
		if (ex.getRequestMethod().equals("GET")) {
			StringBuilder b = new StringBuilder();
			for (String c : CONTROLS)
				b.append(c).append('=').append(state.get(c) ? 1 : 0).append('\n');
			DvrServer.reply(ex, 200, b.toString());
			return;
		}
		Map<String, String> q = DvrServer.query(ex);
		String c = q.getOrDefault("control", "");
		if (!state.containsKey(c))
			DvrServer.reply(ex, 404, "");
		else if (!mServer.privileges.contains(c))
			DvrServer.reply(ex, 403, "");
		else if (c.equals("alarm") && mServer.alarmOut < 1)
			DvrServer.reply(ex, 409, "");
		else {
			state.put(c, q.getOrDefault("on", "0").equals("1"));
			DvrServer.reply(ex, 200, "");
		}
	}
}
