/*
 * Two callbacks: one sends a command name with data, one requests status.
 */
package com.gizwits.opensource.listener;

public interface ControlListener {
	void toSendData(String command, Object data);
	void toGetStatus();
}
