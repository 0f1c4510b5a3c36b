/*
 * Stand-in for the native library tccore's side of DeviceMonitor: a Robolectric shadow whose own
 * thread reads the device's /stream for the channel mask given to start (mode, begin time, speed
 * and audio read from the wrapper at start) and hands each frame to the wrapper's callback as the
 * native side does: mFrameInfo and mVideoFrame filled, the picture zoomed by the frame's
 * mScaleFactor around mScaleCenterX/Y. A slot monitor of a virtual device (mVirtualLayoutChannel
 * set) reports device channels, and only once mVitualMode is on; the wrapper's caller maps them.
 */
package tccore;

import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.DeviceMonitor;
import com.branotro.MobileCMSLib.FrameInfo;
import com.branotro.MobileCMSLib.VideoFrame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(DeviceMonitor.class)
public class ShadowDeviceMonitor {
	private static final AtomicInteger sHandles = new AtomicInteger();
	/**
	 * Every VideoFrame shares VideoFrame.gPixBuf, so one frame of any monitor is handed over at a
	 * time.
	 */
	private static final Object sDraw = new Object();

	@RealObject
	private DeviceMonitor mReal;
	public volatile TcLink mLink;
	private volatile Session mSession;
	private volatile boolean mPaused;
	/**
	 * The last frame handed over, for Repaint: channel, time, pts, pixels.
	 */
	private int mLastChannel, mLastTime, mLastWidth;
	private long mLastPts;
	private int[] mLast;
	private boolean mLastPlayback;

	/**
	 * One stream from start to stop or to its loss.
	 */
	private class Session extends Thread {
		final String mId = Integer.toHexString(System.identityHashCode(this)) + Long.toHexString(System.nanoTime());
		final boolean mPlayback, mAudio, mVirtual;
		final String mPath;
		volatile boolean mStopped, mRunning = true;
		volatile HttpURLConnection mConn;

		Session(int mask) {
			super("DeviceMonitor");
			setDaemon(true);
			mPlayback = mReal.mMode == DeviceMonitor.MonitorMode.Playback;
			mAudio = mReal.mAudio;
			boolean virtual = false;
			for (int c : mReal.mVirtualLayoutChannel)
				virtual |= c != -1;
			mVirtual = virtual;
			mPath = "/stream?serial=" + TcLink.enc(mLink.serial.trim()) + "&mask=" + Integer.toUnsignedString(mask)
					+ "&mode=" + (mPlayback ? "playback" : "live") + "&begin=" + mReal.mBeginTime
					+ "&speed=" + mReal.mSpeed + "&audio=" + (mAudio ? 1 : 0) + "&id=" + mId;
		}

		public void run() {
			DeviceMonitor.Callback cb = ReflectionHelpers.getField(mReal, "mCallback");
			int error = DeviceMonitor.SessionOpenFailed;
			TcLink link = mLink;
			try {
				HttpURLConnection h = link.open("GET", mPath);
				h.setReadTimeout(0);
				mConn = h;
				link.status = h.getResponseCode();
				if (link.status == 200 && !mStopped) {
					DataInputStream in = new DataInputStream(new BufferedInputStream(h.getInputStream(), 1 << 16));
					error = DeviceMonitor.SessionClosed;
					cb.monitorConnected(mReal);
					while (!mStopped)
						packet(in, cb);
				}
			} catch (IOException | RuntimeException e) {
				// Not reached, lost, or stopped while connecting.
			}
			if (!mStopped && error == DeviceMonitor.SessionOpenFailed)
				nap(1000);
			mRunning = false;
			if (mStopped)
				cb.monitorClosed(mReal);
			else
				cb.monitorErrorOccured(mReal, error);
		}

		private void packet(DataInputStream in, DeviceMonitor.Callback cb) throws IOException {
			int kind = in.readByte(), channel = in.readInt(), time = in.readInt();
			long pts = in.readLong();
			int[] px = null;
			short[] samples = null;
			int rate = 0, w = 0;
			if (kind == 'V') {
				w = in.readShort();
				byte[] b = new byte[w * in.readShort() * 4];
				in.readFully(b);
				px = new int[b.length / 4];
				ByteBuffer.wrap(b).asIntBuffer().get(px);
			} else {
				rate = in.readInt();
				samples = new short[in.readInt()];
				for (int i = 0; i < samples.length; i++)
					samples[i] = in.readShort();
			}
			while ((mPaused || mVirtual && !mReal.mVitualMode) && !mStopped)
				nap(20);
			if (mStopped)
				return;
			try {
				if (px == null) {
					if (mAudio)
						cb.monitorAudioSamples(mReal, rate, samples);
				} else {
					synchronized (sDraw) {
						mLastChannel = channel;
						mLastTime = time;
						mLastPts = pts;
						mLastPlayback = mPlayback;
						mLastWidth = w;
						mLast = px;
						deliver(cb);
					}
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	private static void nap(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Hands the last frame over, zoomed as the wrapper's VideoFrame asks. Called holding sDraw.
	 */
	private void deliver(DeviceMonitor.Callback cb) {
		int w = mLastWidth, h = mLast.length / w;
		VideoFrame f = ReflectionHelpers.getField(mReal, "mVideoFrame");
		try {
			f.setSize(w, h, w, h);
		} catch (Exception e) {
			return;
		}
		float z = Math.max(1, f.mScaleFactor);
		int cw = (int) (w / z), ch = (int) (h / z);
		int left = Math.min(Math.max(f.mScaleCenterX - cw / 2, 0), w - cw);
		int top = Math.min(Math.max(f.mScaleCenterY - ch / 2, 0), h - ch);
		if (z == 1)
			System.arraycopy(mLast, 0, f.mPixbuf, 0, w * h);
		else
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					f.mPixbuf[y * w + x] = mLast[(top + y * ch / h) * w + left + x * cw / w];
		FrameInfo fi = new FrameInfo();
		fi.mChannel = mLastChannel;
		fi.mTime = mLastTime;
		fi.mPts = mLastPts;
		fi.mPlayback = mLastPlayback;
		ReflectionHelpers.setField(mReal, "mFrameInfo", fi);
		cb.monitorPictureDone(mReal, fi, f);
	}

	@Implementation
	protected void initialize() {
		ReflectionHelpers.setField(mReal, "mHandle", sHandles.incrementAndGet());
	}

	@Implementation
	protected void terminate() {
		stop();
		ReflectionHelpers.setField(mReal, "mHandle", 0);
	}

	@Implementation
	protected void setDevice(Device device) {
		mLink = new TcLink(device);
	}

	/**
	 * Stops a running stream, then streams mask's channels; false without a device.
	 */
	@Implementation
	protected boolean start(int mask) {
		stop();
		if (mLink == null)
			return false;
		mPaused = false;
		Session s = new Session(mask);
		mSession = s;
		s.start();
		return true;
	}

	/**
	 * Ends the stream; its thread then calls monitorClosed.
	 */
	@Implementation
	protected void stop() {
		Session s = mSession;
		mSession = null;
		if (s == null)
			return;
		s.mStopped = true;
		HttpURLConnection c = s.mConn;
		if (c != null)
			c.disconnect();
		if (s != Thread.currentThread()) {
			try {
				s.join(3000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Implementation
	protected boolean isRunning() {
		Session s = mSession;
		return s != null && s.mRunning;
	}

	@Implementation
	protected boolean isPaused() {
		return mPaused;
	}

	@Implementation
	protected void pause() {
		hold(true);
	}

	@Implementation
	protected void resume() {
		hold(false);
	}

	private void hold(boolean on) {
		mPaused = on;
		Session s = mSession;
		if (s != null && s.mRunning)
			mLink.get("/pause?id=" + s.mId + "&on=" + (on ? 1 : 0));
	}

	/**
	 * Hands the last frame over again, zoomed as asked now; false when there is none.
	 */
	@Implementation
	protected boolean Repaint() {
		synchronized (sDraw) {
			if (!isRunning() || mLast == null)
				return false;
			deliver(ReflectionHelpers.getField(mReal, "mCallback"));
			return true;
		}
	}

	@Implementation
	protected int getStatusCode() {
		TcLink link = mLink;
		return link == null ? 0 : link.status;
	}
}
