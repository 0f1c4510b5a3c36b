/*
 * Stand-in for the native library tccore's side of DevicePtz: a Robolectric shadow that sends
 * each PTZ command to the device through TcLink.
 */
package tccore;

import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.DevicePtz;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

@Implements(DevicePtz.class)
public class ShadowDevicePtz {
	private static final AtomicInteger sHandles = new AtomicInteger();

	@RealObject
	private DevicePtz mReal;
	private volatile TcLink mLink;

	@Implementation
	protected void initialize() {
		ReflectionHelpers.setField(mReal, "mHandle", sHandles.incrementAndGet());
	}

	@Implementation
	protected void terminate() {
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

	/**
	 * The command's name ("Left", "LeftStop", ...) and its speed: POST /ptz?channel=&command=&speed=.
	 */
	@Implementation
	protected void requestCommand(int channel, String command, int speed) {
		TcLink link = mLink;
		if (link != null)
			link.post("/ptz?channel=" + channel + "&command=" + TcLink.enc(command) + "&speed=" + speed,
					new byte[0]);
	}
}
