/*
 * A no-argument callback fired when a device is selected.
 */
package com.gizwits.opensource.listener;

/**
 * 设备选择监听器
 */
public interface DeviceSelectedListener {
	void onSelected();
}
