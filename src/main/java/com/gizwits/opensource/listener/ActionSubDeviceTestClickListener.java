/*
 * A callback that receives a device id string when clicked.
 */
package com.gizwits.opensource.listener;

public interface ActionSubDeviceTestClickListener {
	void onClick(String did);
}
