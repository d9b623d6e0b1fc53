/*
 * A callback that receives device data as a thread-safe map of named values.
 */
package com.gizwits.opensource.listener;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备接收数据监听器
 */
public interface ReceiveListener {
	void onReceiveData(ConcurrentHashMap<String, Object> data);
}
