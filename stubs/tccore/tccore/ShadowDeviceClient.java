/*
 * Stand-in for the native library tccore's side of DeviceClient: a Robolectric shadow that does
 * the natives' work against the device through TcLink.
 */
package tccore;

import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.DeviceClient;
import com.branotro.MobileCMSLib.DeviceInfo;
import com.branotro.MobileCMSLib.GCM.GCM;
import com.branotro.MobileCMSLib.GCM.GCMInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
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

	/**
	 * A push entry's fields in the order of the device's "push=" lines: four strings, then numbers.
	 */
	private static final String[] GCM_FIELDS = {"mPushType", "mDeviceID", "mPackageName", "mExtraKey",
			"mVChListForMotion", "mVChListForVLoss", "mChListForAlarmIn", "mFlagListForSystem",
			"mStartTime", "mEndTime", "mRepeatListForWeek"};

	/**
	 * The path of this phone's push entries: the phone is known by its token.
	 */
	private static String pushPath() {
		return "/push?phone=" + TcLink.enc(GCM.gGCMDeviceID == null ? "" : GCM.gGCMDeviceID);
	}

	/**
	 * GET /push?phone=TOKEN: one "push=" line per entry, its fields URL-encoded and joined by
	 * commas.
	 */
	@Implementation
	protected int getGCMInfo(ArrayList<GCMInfo> list) {
		TcLink link = mLink;
		byte[] b = link == null ? null : link.get(pushPath());
		if (b == null)
			return -1;
		String lines = TcLink.parse(b).get("push");
		try {
			for (String line : lines == null ? new String[0] : lines.split("\n")) {
				String[] v = line.split(",", -1);
				GCMInfo info = new GCMInfo();
				for (int i = 0; i < GCM_FIELDS.length; i++)
					ReflectionHelpers.setField(info, GCM_FIELDS[i],
							i < 4 ? URLDecoder.decode(v[i], StandardCharsets.UTF_8) : Integer.valueOf(v[i]));
				list.add(info);
			}
		} catch (RuntimeException e) {
			return -1;
		}
		return 0;
	}

	/**
	 * POST /push?phone=TOKEN with the entries as getGCMInfo reads them.
	 */
	@Implementation
	protected int setGCMInfo(ArrayList<GCMInfo> list) {
		TcLink link = mLink;
		if (link == null)
			return -1;
		StringBuilder b = new StringBuilder();
		for (GCMInfo info : list) {
			for (int i = 0; i < GCM_FIELDS.length; i++) {
				Object v = ReflectionHelpers.getField(info, GCM_FIELDS[i]);
				b.append(i == 0 ? "push=" : ",").append(TcLink.enc(v == null ? "" : v.toString()));
			}
			b.append('\n');
		}
		return link.post(pushPath(), b.toString().getBytes(StandardCharsets.UTF_8)) == null ? -1 : 0;
	}

	private static final String[] CONTROLS = { "record", "schedule", "alarm" };

	/**
	 * GET /control: record=, schedule=, alarm= lines, 1 for on.
	 */
	@Implementation
	protected int getControlState(int[] state) {
		TcLink link = mLink;
		byte[] b = link == null ? null : link.get("/control");
		if (b == null)
			return -1;
		Map<String, String> m = TcLink.parse(b);
		for (int i = 0; i < CONTROLS.length; i++)
			state[i] = TcLink.num(m, CONTROLS[i]);
		return 0;
	}

	/**
	 * POST /control?control=record|schedule|alarm&on=1|0.
	 */
	@Implementation
	protected int setControl(int control, boolean on) {
		TcLink link = mLink;
		if (link == null || control < 0 || control >= CONTROLS.length)
			return -1;
		return link.post("/control?control=" + CONTROLS[control] + "&on=" + (on ? 1 : 0), new byte[0]) == null ? -1 : 0;
	}
}
