/*
 * Stand-in for the native library tccore's side of DeviceClient: a Robolectric shadow that does
 * the natives' work against the device through TcLink.
 */
package tccore;

import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.DeviceClient;
import com.branotro.MobileCMSLib.DeviceInfo;
import com.branotro.MobileCMSLib.GCM.GCMInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(DeviceClient.class)
public class ShadowDeviceClient {
	private static final AtomicInteger sHandles = new AtomicInteger();

	@RealObject
	private DeviceClient mReal;
	/**
	 * The device setDevice named, null before.
	 */
	public volatile TcLink mLink;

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

	/**
	 * GET /info?serial=<the device's serial>; a FRONTEND-HTTP device answers the unit it names.
	 */
	@Implementation
	protected int queryInfo(DeviceInfo info) {
		TcLink link = mLink;
		if (link == null)
			return -1;
		byte[] b = link.get("/info?serial=" + TcLink.enc(link.serial.trim()));
		if (link.type == 2 && !link.host.isEmpty()) {
			info.mHolePunchingLastExternIP = link.host;
			info.mHolePunchingLastExternPort = link.port;
		}
		if (b == null)
			return -1;
		Map<String, String> m = TcLink.parse(b);
		info.mModel = m.getOrDefault("model", "");
		info.mSerial = m.getOrDefault("serial", "");
		info.mChannelCount = TcLink.num(m, "channels");
		info.mAlarmInCount = TcLink.num(m, "alarm_in");
		info.mAlarmOutCount = TcLink.num(m, "alarm_out");
		info.mCustomMode = TcLink.num(m, "custom_mode");
		List<String> p = Arrays.asList(m.getOrDefault("privileges", "").split(","));
		info.fgPrivilegeMenu = p.contains("menu");
		info.fgPrivilegePB = p.contains("pb");
		info.fgPrivilegeBackup = p.contains("backup");
		info.fgPrivilegePTZ = p.contains("ptz");
		info.fgPrivilegeRecordStop = p.contains("record");
		info.fgPrivilegeAlarmStop = p.contains("alarm");
		info.fgPrivilegeScheduleStop = p.contains("schedule");
		info.fgPrivilegeSystem = p.contains("system");
		info.fgPrivilegePushNoti = p.contains("push");
		List<String> s = Arrays.asList(m.getOrDefault("support", "").split(","));
		info.fgDeviceSupportPeerSDK = s.contains("peer");
		info.fgDeviceSupportPushNoti = s.contains("push");
		info.fgDeviceSupportPushEventMotion = s.contains("motion");
		info.fgDeviceSupportPushEventVLoss = s.contains("vloss");
		info.fgDeviceSupportPushEventAlarmIn = s.contains("alarmin");
		info.fgDeviceSupportPushEventSystem = s.contains("system");
		String[] units = m.containsKey("unit") ? m.get("unit").split("\n") : new String[0];
		info.mCarDeviceListSerial = new String[units.length];
		info.mCarDeviceListName = new String[units.length];
		for (int i = 0; i < units.length; i++) {
			int c = units[i].indexOf(':');
			info.mCarDeviceListSerial[i] = c < 0 ? units[i] : units[i].substring(0, c);
			info.mCarDeviceListName[i] = c < 0 ? "" : units[i].substring(c + 1);
		}
		return 0;
	}

	@Implementation
	protected int getStatusCode() {
		TcLink link = mLink;
		return link == null ? 0 : link.status;
	}

	// The device side of these comes with their features; until then they fail.

	@Implementation
	protected int getGCMInfo(ArrayList<GCMInfo> list) {
		return -1;
	}

	@Implementation
	protected int setGCMInfo(ArrayList<GCMInfo> list) {
		return -1;
	}

	@Implementation
	protected int getControlState(int[] state) {
		return -1;
	}

	@Implementation
	protected int setControl(int control, boolean on) {
		return -1;
	}
}
