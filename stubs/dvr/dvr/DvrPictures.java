/*
 * Stand-in for a DVR's cameras and recordings: pictures generated from the serial, the channel and
 * the time, streamed live (the device's clock) or as playback from a begin time at a speed, with an
 * 8 kHz tone per channel as audio.
 *
 * GET /stream?mask=M&mode=live|playback&begin=T&speed=S&audio=0|1&id=ID[&serial=UNIT]
 * streams rounds of frames, one per channel that is in the mask and on the device, every STEP ms
 * (playback: STEP ms of recorded time every STEP/|speed| ms, backwards for a negative speed). Each
 * packet is, big-endian: byte kind ('V' video, 'A' audio), int channel (0-based), int time (device
 * seconds), long pts (100 ns units); then for 'V' short width, short height and width*height ARGB
 * ints; for 'A' int sample rate, int count and count 16-bit samples (the mask's first channel).
 * GET /pause?id=ID&on=1|0 holds or lets go the stream with that id (its time stands still).
 */
package dvr;

import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public final class DvrPictures {
	public static final int WIDTH = 352, HEIGHT = 240, RATE = 8000;
	/**
	 * Recorded time between two rounds of frames, in ms.
	 */
	public static final int STEP = 200;

	private static final Set<String> PAUSED = ConcurrentHashMap.newKeySet();

	static void install(DvrServer s) {
		s.route("/stream", true, ex -> stream(s, ex));
		s.route("/pause", true, ex -> {
			Map<String, String> q = DvrServer.query(ex);
			if ("1".equals(q.get("on")))
				PAUSED.add(q.getOrDefault("id", ""));
			else
				PAUSED.remove(q.getOrDefault("id", ""));
			DvrServer.reply(ex, 200, "");
		});
	}

	/**
	 * The device's clock in ms: local wall-clock time counted as if it were UTC, as DVRs keep it.
	 */
	public static long clock() {
		long now = System.currentTimeMillis();
		return now + TimeZone.getDefault().getOffset(now);
	}

	/**
	 * Channel's picture at time (device seconds), WIDTH x HEIGHT ARGB: a colour from the serial and
	 * the channel, and a white bar in the band of rows 200-223 that moves 16 px a second.
	 */
	public static int[] picture(String serial, int channel, int time) {
		int h = (serial + "#" + channel).hashCode() * 0x9E3779B1;
		int bg = 0xFF000000 | ((h ^ h >>> 15) & 0x7F7F7F) + 0x303030;
		int[] p = new int[WIDTH * HEIGHT];
		java.util.Arrays.fill(p, bg);
		int bar = Math.floorMod(time, WIDTH / 16) * 16;
		for (int y = 200; y < 224; y++)
			java.util.Arrays.fill(p, y * WIDTH + bar, y * WIDTH + bar + 16, 0xFFFFFFFF);
		return p;
	}

	private static void stream(DvrServer s, HttpExchange ex) throws IOException {
		Map<String, String> q = DvrServer.query(ex);
		String serial = s.units.containsKey(q.get("serial")) ? q.get("serial") : s.serial;
		int mask = (int) Long.parseLong(q.getOrDefault("mask", "0"));
		boolean playback = "playback".equals(q.get("mode"));
		int speed = playback ? Integer.parseInt(q.getOrDefault("speed", "1")) : 1;
		speed = speed == 0 ? 1 : speed;
		boolean audio = "1".equals(q.get("audio"));
		String id = q.getOrDefault("id", "");
		long ms = playback ? Long.parseLong(q.getOrDefault("begin", "0")) * 1000 : clock();
		DvrServer.send(ex, 200, 0);
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(ex.getResponseBody(), 1 << 16));
		ByteBuffer px = ByteBuffer.allocate(WIDTH * HEIGHT * 4);
		try {
			for (long next = System.currentTimeMillis();; ) {
				if (!PAUSED.contains(id)) {
					int time = (int) Math.floorDiv(ms, 1000), first = -1;
					for (int c = 0; c < Math.min(s.channels, 32); c++)
						if ((mask >>> c & 1) != 0) {
							first = first < 0 ? c : first;
							head(out, 'V', c, time, ms);
							out.writeShort(WIDTH);
							out.writeShort(HEIGHT);
							px.clear();
							px.asIntBuffer().put(picture(serial, c, time));
							out.write(px.array());
						}
					if (audio && first >= 0) {
						head(out, 'A', first, time, ms);
						int n = RATE * STEP / 1000;
						out.writeInt(RATE);
						out.writeInt(n);
						for (int i = 0; i < n; i++)
							out.writeShort((int) (8000 * Math.sin(2 * Math.PI * (500 + 250 * first)
									* (ms * RATE / 1000 + i) / RATE)));
					}
					out.flush();
					ms += playback ? STEP * Integer.signum(speed) : 0;
				}
				next += STEP / Math.abs(speed);
				Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
				ms = playback ? ms : clock();
			}
		} catch (IOException | InterruptedException e) {
			// The client went away, or the server stops.
		} finally {
			PAUSED.remove(id);
		}
	}

	private static void head(DataOutputStream out, char kind, int channel, int time, long ms) throws IOException {
		out.writeByte(kind);
		out.writeInt(channel);
		out.writeInt(time);
		out.writeLong(ms * 10000);
	}
}
