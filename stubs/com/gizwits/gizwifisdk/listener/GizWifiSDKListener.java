// Stand-in for the device SDK's account and discovery callbacks; the app overrides the ones it needs.
package com.gizwits.gizwifisdk.listener;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import java.util.List;

public abstract class GizWifiSDKListener {

	public void didUserLogin(GizWifiErrorCode result, String uid, String token) {
	}

	public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
	}

	public void didUnbindDevice(GizWifiErrorCode result, String did) {
	}

	public void didBindDevice(GizWifiErrorCode result, String did) {
	}

	public void didBindDevice(int error, String errorMessage, String did) {
	}

	public void didChannelIDBind(GizWifiErrorCode result) {
	}
}
