// Stand-in for the device SDK's entry point: plays the device cloud (login, bound devices, unbinding)
// for the devices a runner puts into getDeviceList(); answers on the main looper like the SDK.
package com.gizwits.gizwifisdk.api;

import android.os.Handler;
import android.os.Looper;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GizWifiSDK {

	private static final GizWifiSDK instance = new GizWifiSDK();

	private GizWifiSDKListener listener;
	/** The devices the stand-in cloud knows (live; a runner adds its devices here). */
	private final List<GizWifiDevice> deviceList = new ArrayList<GizWifiDevice>();

	public static GizWifiSDK sharedInstance() {
		return instance;
	}

	/** Runs r on the main looper, where the SDK delivers its callbacks. */
	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public void setListener(GizWifiSDKListener listener) {
		this.listener = listener;
	}

	public List<GizWifiDevice> getDeviceList() {
		return deviceList;
	}

	/** The live device with that did (and subDid for a sub-device), or null. */
	GizWifiDevice find(String did, String subDid) {
		for (GizWifiDevice device : deviceList) {
			if (!device.getDid().equals(did)) {
				continue;
			}
			if (subDid == null) {
				return device;
			}
			if (device instanceof GizWifiCentralControlDevice) {
				for (GizWifiSubDevice sub : ((GizWifiCentralControlDevice) device).getSubDeviceList()) {
					if (sub.getSubDid().equals(subDid)) {
						return sub;
					}
				}
			}
		}
		return null;
	}

	public void userLoginAnonymous() {
		final String uid = UUID.randomUUID().toString().replace("-", "");
		final String token = UUID.randomUUID().toString().replace("-", "");
		post(() -> {
			if (listener != null) {
				listener.didUserLogin(GizWifiErrorCode.GIZ_SDK_SUCCESS, uid, token);
			}
		});
	}

	public void getBoundDevices(String uid, String token, List<String> productKeys) {
		final List<GizWifiDevice> list = new ArrayList<GizWifiDevice>();
		for (GizWifiDevice device : deviceList) {
			if (productKeys.contains(device.getProductKey())) {
				list.add(device);
			}
		}
		post(() -> {
			if (listener != null) {
				listener.didDiscovered(GizWifiErrorCode.GIZ_SDK_SUCCESS, list);
			}
		});
	}

	public void unbindDevice(String uid, String token, final String did) {
		GizWifiDevice device = find(did, null);
		deviceList.remove(device);
		final GizWifiErrorCode result = device != null ? GizWifiErrorCode.GIZ_SDK_SUCCESS
				: GizWifiErrorCode.GIZ_SDK_DEVICE_DID_INVALID;
		post(() -> {
			if (listener != null) {
				listener.didUnbindDevice(result, did);
			}
		});
	}
}
