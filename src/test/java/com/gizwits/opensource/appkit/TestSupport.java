package com.gizwits.opensource.appkit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gizwits.gizwifisdk.api.GizWifiCentralControlDevice;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.api.GizWifiSubDevice;
import com.gizwits.opensource.appkit.ControlModule.GosDeviceControlActivity;
import com.gizwits.opensource.appkit.utils.ProtocolUtils;
import com.gizwits.opensource.bean.Scenario;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Plays the host and the gateway for the tests. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Runs what is posted to the main looper, including what that posts in turn. */
	public static void idle() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A fresh stand-in cloud, logged out, holding one bound gateway with a light for each sub-device id. */
	public static GizWifiCentralControlDevice gateway(String... subDids) {
		GizWifiSDK.sharedInstance().getDeviceList().clear();
		GosDeviceControlActivity.loginStatus = 0;
		GizWifiCentralControlDevice gateway = new GizWifiCentralControlDevice("gw1", "ACCF23000001",
				"YOUR_PRODUCT_KEY", "智能网关");
		for (String subDid : subDids) {
			gateway.getSubDeviceList().add(new GizWifiSubDevice(gateway, subDid, "YOUR_SUB_PRODUCT_KEY", "灯" + subDid));
		}
		GizWifiSDK.sharedInstance().getDeviceList().add(gateway);
		return gateway;
	}

	/** Starts the app as a user does and lets login and discovery run: the gateway becomes the current device. */
	public static GosDeviceControlActivity startApp() {
		GosDeviceControlActivity activity = Robolectric.buildActivity(GosDeviceControlActivity.class).setup().get();
		idle();
		return activity;
	}

	/** The frames the app has written to a device's data point "data", in order. */
	public static byte[] lastFrame(GizWifiDevice device) {
		List<ConcurrentHashMap<String, Object>> written = device.getWritten();
		for (int i = written.size() - 1; i >= 0; i--) {
			if (written.get(i).get("data") != null) {
				return (byte[]) written.get(i).get("data");
			}
		}
		return null;
	}

	/** A frame [len][cmd] followed by the parts, as the gateway sends it. */
	public static byte[] frame(int cmd, byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		out.write(0);
		out.write(cmd);
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		byte[] f = out.toByteArray();
		f[0] = (byte) (f.length >> 8);
		f[1] = (byte) f.length;
		return f;
	}

	/** A scenario's record, as addScenario encodes it and a 0x41 list carries it. */
	public static byte[] record(Scenario s) {
		byte[] f = ProtocolUtils.getInstance().addScenario(s);
		return Arrays.copyOfRange(f, 3, f.length);
	}

	/** The gateway reports a frame [len_hi][len_lo][body...], len counting the whole frame. */
	public static void reply(GizWifiDevice gateway, int... body) {
		byte[] frame = new byte[body.length + 2];
		frame[0] = (byte) (frame.length >> 8);
		frame[1] = (byte) frame.length;
		for (int i = 0; i < body.length; i++) {
			frame[i + 2] = (byte) body[i];
		}
		report(gateway, frame);
	}

	/** The gateway reports an already built frame in its data point "data". */
	public static void report(GizWifiDevice gateway, byte[] frame) {
		ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<String, Object>();
		map.put("data", frame);
		gateway.report(map);
		idle();
	}

	/** A report of plain data points. */
	public static void report(GizWifiDevice device, Map<String, Object> points) {
		device.report(new ConcurrentHashMap<String, Object>(points));
		idle();
	}
}
