// Stand-in for the device SDK's gateway: a device with sub-devices that a runner puts into
// getSubDeviceList().
package com.gizwits.gizwifisdk.api;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiCentralControlDeviceListener;

import java.util.ArrayList;
import java.util.List;

public class GizWifiCentralControlDevice extends GizWifiDevice {

	private final List<GizWifiSubDevice> subDeviceList = new ArrayList<GizWifiSubDevice>();

	public GizWifiCentralControlDevice(String did, String mac, String productKey, String productName) {
		super(did, mac, productKey, productName);
	}

	/** The live list of its sub-devices. */
	public List<GizWifiSubDevice> getSubDeviceList() {
		return subDeviceList;
	}

	/** Answers a central-control listener's didDiscovered with a copy of the list. */
	public void getSubDevices() {
		final List<GizWifiSubDevice> list = new ArrayList<GizWifiSubDevice>(subDeviceList);
		GizWifiSDK.post(() -> {
			if (listener instanceof GizWifiCentralControlDeviceListener) {
				((GizWifiCentralControlDeviceListener) listener).didDiscovered(GizWifiErrorCode.GIZ_SDK_SUCCESS,
						this, list);
			}
		});
	}
}
