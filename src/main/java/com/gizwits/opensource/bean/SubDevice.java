package com.gizwits.opensource.bean;

import com.gizwits.gizwifisdk.api.GizWifiSubDevice;

/**
 * A sub-device of the gateway with its last reported on/off state.
 */
public class SubDevice {
	private GizWifiSubDevice gizDevice;
	private boolean onoff;

	public SubDevice(GizWifiSubDevice gizDevice) {
		this.gizDevice = gizDevice;
	}

	public GizWifiSubDevice getGizDevice() {
		return gizDevice;
	}

	public boolean isOnoff() {
		return onoff;
	}

	public void setOnoff(boolean onoff) {
		this.onoff = onoff;
	}

}
