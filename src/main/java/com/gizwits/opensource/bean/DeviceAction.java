/*
 * A serializable record of one device's action within a scenario: the device id, action type,
 * brightness, colour temperature, hour and minute, each value a single byte. There are only
 * getters and setters, with no range checks.
 */
package com.gizwits.opensource.bean;

import java.io.Serializable;

public class DeviceAction implements Serializable {
	private static final long serialVersionUID = 1L;

	private String deviceId;
	private byte actionType;
	/**
	 * Java bytes are signed, so values above 127 read back as negative numbers.
	 */
	private byte brightness;
	private byte colorTemperature;
	private byte actionHour;
	private byte actionMin;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public byte getActionType() {
		return actionType;
	}

	public void setActionType(byte actionType) {
		this.actionType = actionType;
	}

	public byte getBrightness() {
		return brightness;
	}

	public void setBrightness(byte brightness) {
		this.brightness = brightness;
	}

	public byte getColorTemperature() {
		return colorTemperature;
	}

	public void setColorTemperature(byte colorTemperature) {
		this.colorTemperature = colorTemperature;
	}

	public byte getActionHour() {
		return actionHour;
	}

	public void setActionHour(byte actionHour) {
		this.actionHour = actionHour;
	}

	public byte getActionMin() {
		return actionMin;
	}

	public void setActionMin(byte actionMin) {
		this.actionMin = actionMin;
	}

}
