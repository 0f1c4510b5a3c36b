/*
 * Stand-in for the native library tccore's side of Device2WayAudio: a Robolectric shadow that
 * asks the device through TcLink whether it takes two-way audio (GET /talk), streams the pushed
 * samples to it (POST /talk, chunked, 16-bit little-endian) and, while pushing, hands what the
 * device sends back (GET /talk/back) to mCallback from its own thread.
 */
package tccore;

import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.Device2WayAudio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(Device2WayAudio.class)
public class ShadowDevice2WayAudio {
	private static final AtomicInteger sHandles = new AtomicInteger();

	@RealObject
	private Device2WayAudio mReal;
	private volatile TcLink mLink;
	private HttpURLConnection mPush, mBack;
	private OutputStream mOut;

	@Implementation
	protected void initailize() {
		ReflectionHelpers.setField(mReal, "mHandle", sHandles.incrementAndGet());
	}

	@Implementation
	protected void terminate() {
		stopPush();
		ReflectionHelpers.setField(mReal, "mHandle", 0);
	}

	@Implementation
	protected void setDevice(Device device) {
		mLink = new TcLink(device);
	}

	@Implementation
	protected boolean check2WaySupport() {
		TcLink link = mLink;
		byte[] b = link == null ? null : link.get("/talk");
		return b != null && TcLink.num(TcLink.parse(b), "twoway") == 1;
	}

	@Implementation
	protected synchronized int startPush() {
		stopPush();
		TcLink link = mLink;
		if (link == null)
			return -1;
		try {
			mPush = link.open("POST", "/talk");
			mPush.setDoOutput(true);
			mPush.setChunkedStreamingMode(0);
			mOut = mPush.getOutputStream();
		} catch (IOException e) {
			stopPush();
			return -1;
		}
		try {
			mBack = link.open("GET", "/talk/back");
			final InputStream in = mBack.getInputStream();
			new Thread("2WayAudioBack") {
				public void run() {
					back(in);
				}
			}.start();
		} catch (IOException e) {
			// The device sends nothing back.
		}
		return 0;
	}

	/**
	 * Hands each 20 ms the device sends back to the callback, until stopPush hangs up.
	 */
	private void back(InputStream in) {
		byte[] b = new byte[320];
		try (in) {
			for (int n; (n = in.readNBytes(b, 0, b.length)) > 1;) {
				short[] s = new short[n / 2];
				for (int i = 0; i < s.length; i++)
					s[i] = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
				Device2WayAudio.Callback cb = ReflectionHelpers.getField(mReal, "mCallback");
				if (cb != null)
					cb.twowayAudioSamples(mReal, n, s);
			}
		} catch (IOException e) {
			// Hung up by stopPush.
		}
	}

	@Implementation
	protected synchronized void pushAudio(short[] samples, int size, int count) {
		if (mOut == null || count <= 0)
			return;
		byte[] b = new byte[count * 2];
		for (int i = 0; i < count; i++) {
			b[2 * i] = (byte) samples[i];
			b[2 * i + 1] = (byte) (samples[i] >> 8);
		}
		try {
			mOut.write(b);
			mOut.flush();
		} catch (IOException e) {
			mOut = null;
		}
	}

	/**
	 * Ends the stream, waits for the device's answer and hangs up the talk-back; nothing when no
	 * push is open.
	 */
	@Implementation
	protected synchronized void stopPush() {
		try {
			if (mOut != null)
				mOut.close();
			if (mPush != null)
				mLink.status = mPush.getResponseCode();
		} catch (IOException e) {
			// The device went away; there is nothing more to stop.
		}
		if (mPush != null)
			mPush.disconnect();
		if (mBack != null)
			mBack.disconnect();
		mOut = null;
		mPush = mBack = null;
	}
}
