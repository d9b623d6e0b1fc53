/*
 * Callbacks that request sub-devices and query information for a given list of them.
 */
package com.gizwits.opensource.listener;

import com.gizwits.gizwifisdk.api.GizWifiSubDevice;

import java.util.List;

public interface GetSubDeviceListener {
	void toGetSubDevice();
	void toQuerySubDeviceInfo(List<GizWifiSubDevice> data);
}
