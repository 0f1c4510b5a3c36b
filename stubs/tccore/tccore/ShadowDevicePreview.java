/*
 * Stand-in for the native library tccore's side of DevicePreview: a Robolectric shadow whose own
 * thread fetches the device's /preview pictures of channel mChannel at mBeginTime, mBeginTime +
 * mInterval, ... (device seconds) and hands each one over with previewPictureDone(preview, its
 * time, mFrameInfo, mVideoFrame). start's argument is the number of pictures: SearchTimeActivity
 * asks for 5, the widest preview grid, and leaves mChannel at 0.
 */
package tccore;

import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.DevicePreview;
import com.branotro.MobileCMSLib.FrameInfo;
import com.branotro.MobileCMSLib.VideoFrame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;

@Implements(DevicePreview.class)
public class ShadowDevicePreview {
	@RealObject
	private DevicePreview mReal;
	private volatile TcLink mLink;
	private volatile Thread mThread;

	@Implementation
	protected void initialize() {
		ReflectionHelpers.setField(mReal, "mHandle", 1);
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

	@Implementation
	protected int getStatusCode() {
		TcLink link = mLink;
		return link == null ? 0 : link.status;
	}

	@Implementation
	protected boolean isRunning() {
		Thread t = mThread;
		return t != null && t.isAlive();
	}

	/**
	 * Ends the preview; previewStopped is its last callback, called before this returns.
	 */
	@Implementation
	protected void stop() {
		Thread t = mThread;
		mThread = null;
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(5000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Implementation
	protected boolean start(int count) {
		TcLink link = mLink;
		if (link == null)
			return false;
		int channel = mReal.mChannel, begin = mReal.mBeginTime, interval = mReal.mInterval;
		Thread t = new Thread(() -> run(link, count, channel, begin, interval), "DevicePreview");
		mThread = t;
		t.start();
		return true;
	}

	private void run(TcLink link, int count, int channel, int begin, int interval) {
		DevicePreview.Callback cb = ReflectionHelpers.getField(mReal, "mCallback");
		FrameInfo fi = ReflectionHelpers.getField(mReal, "mFrameInfo");
		VideoFrame vf = ReflectionHelpers.getField(mReal, "mVideoFrame");
		cb.previewStarted(mReal);
		for (int i = 0; i < count && mThread == Thread.currentThread(); i++) {
			int time = begin + i * interval;
			byte[] b = link.get("/preview?channel=" + channel + "&time=" + time);
			if (mThread != Thread.currentThread())
				break;
			if (b == null) {
				cb.previewErrorOccured(mReal, i == 0 && link.status == 0 ? DevicePreview.SessionOpenFailed
						: DevicePreview.RequestFailed);
				break;
			}
			ByteBuffer in = ByteBuffer.wrap(b);
			int w = in.getShort(), h = in.getShort();
			try {
				vf.setSize(w, h, w, h);
			} catch (Exception e) {
				break;
			}
			in.asIntBuffer().get(vf.mPixbuf, 0, w * h);
			fi.mChannel = channel;
			fi.mTime = time;
			cb.previewPictureDone(mReal, time, fi, vf);
		}
		cb.previewStopped(mReal);
	}
}
