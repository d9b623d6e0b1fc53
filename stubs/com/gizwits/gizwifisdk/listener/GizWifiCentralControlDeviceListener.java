// Stand-in for the device SDK's gateway callbacks: a device listener that also hears of sub-devices.
package com.gizwits.gizwifisdk.listener;

import com.gizwits.gizwifisdk.api.GizWifiCentralControlDevice;
import com.gizwits.gizwifisdk.api.GizWifiSubDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import java.util.List;

public abstract class GizWifiCentralControlDeviceListener extends GizWifiDeviceListener {

	public void didDiscovered(GizWifiErrorCode result, GizWifiCentralControlDevice centralControlDevice,
			List<GizWifiSubDevice> subDeviceList) {
	}
}
