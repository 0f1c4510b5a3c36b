/*
 * Stand-in for the native library tccore's side of DeviceSearch: a Robolectric shadow that asks
 * the device through TcLink for the month or the day of mDate (an instant, taken in this phone's
 * time zone) and reports each day (Month mode, day of the month) or hour (Day mode, 0-23) with
 * its highest event type from its own thread, then searchClosed.
 */
package tccore;

import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.DeviceSearch;
import com.branotro.MobileCMSLib.Event;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;

@Implements(DeviceSearch.class)
public class ShadowDeviceSearch {
	@RealObject
	private DeviceSearch mReal;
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
	 * Ends the search; no callback comes after it returns.
	 */
	@Implementation
	protected void stop() {
		Thread t = mThread;
		mThread = null;
		if (t != null && t != Thread.currentThread()) {
			t.interrupt();
			try {
				t.join(5000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Implementation
	protected boolean start() {
		TcLink link = mLink;
		if (link == null)
			return false;
		boolean month = mReal.mMode == DeviceSearch.SearchMode.Month;
		LocalDate date = Instant.ofEpochSecond(mReal.mDate).atZone(ZoneId.systemDefault()).toLocalDate();
		String path = month ? "/search?month=" + date.toString().substring(0, 7) : "/search?day=" + date;
		Thread t = new Thread(() -> run(link, path), "DeviceSearch");
		mThread = t;
		t.start();
		return true;
	}

	private void run(TcLink link, String path) {
		DeviceSearch.Callback cb = ReflectionHelpers.getField(mReal, "mCallback");
		byte[] b = link.get(path);
		if (!current())
			return;
		if (b == null) {
			cb.searchErrorOccured(mReal, link.status == 0 ? DeviceSearch.SessionOpenFailed : DeviceSearch.RequestFailed);
			return;
		}
		cb.searchConnected(mReal);
		Event event = ReflectionHelpers.getField(mReal, "mEvent");
		for (Map.Entry<String, String> e : TcLink.parse(b).entrySet()) {
			if (!current())
				return;
			event.mNormal = e.getValue().equals("normal");
			event.mMotion = e.getValue().equals("motion");
			event.mAlarm = e.getValue().equals("alarm");
			cb.searchEventFound(mReal, Integer.parseInt(e.getKey()), event);
		}
		if (current())
			cb.searchClosed(mReal);
	}

	private boolean current() {
		return mThread == Thread.currentThread();
	}
}
