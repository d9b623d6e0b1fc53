/*
 * A callback that delivers the list of sub-devices obtained.
 */
package com.gizwits.opensource.listener;

import com.gizwits.gizwifisdk.api.GizWifiSubDevice;

import java.util.List;

public interface ReceiveSubDeviceListener {
	void onGetSubDevice(List<GizWifiSubDevice> deviceList);
}
