/*
 * A serializable scenario made of a byte id, a fixed 13-byte name buffer, an enabled flag, a type,
 * a cycle model, an action count and a list of DeviceAction entries. The name and the list are
 * filled by copying into storage the object owns, and actionCount is stored separately from the
 * list's size.
 */
package com.gizwits.opensource.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Scenario implements Serializable {
	private static final long serialVersionUID = 1L;
	private byte id;
	private byte[] scenarioName;
	private boolean enable;
	private int scenarioType;
	private byte cycleModel;
	private byte actionCount;

	private List<DeviceAction> mDeviceAction;

	public Scenario() {
		id = 0x00;
		scenarioName = new byte[13];
		mDeviceAction = new ArrayList<DeviceAction>();
	}

	public byte getId() {
		return id;
	}

	public void setId(byte id) {
		this.id = id;
	}

	public byte[] getScenarioName() {
		// Returns a fresh 13-byte copy, zero-padded when the stored array is shorter, so callers
		// cannot change the stored name through it.
		byte[] temp = new byte[13];

		int len;
		if (scenarioName.length <= temp.length) {
			len = scenarioName.length;
		} else {
			len = temp.length;
		}

		System.arraycopy(scenarioName, 0, temp, 0, len);
		return temp;
	}

	public void setScenarioName(byte[] scenarioName) {
		// Copies into the 13-byte buffer from index 0. Input longer than 13 bytes throws
		// ArrayIndexOutOfBoundsException, and shorter input leaves earlier trailing bytes in
		// place.
		System.arraycopy(scenarioName, 0, this.scenarioName, 0,
				scenarioName.length);
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public int getScenarioType() {
		return scenarioType;
	}

	public void setScenarioType(int scenarioType) {
		this.scenarioType = scenarioType;
	}

	public byte getCycleModel() {
		return cycleModel;
	}

	public void setCycleModel(byte cycleModel) {
		this.cycleModel = cycleModel;
	}

	public byte getActionCount() {
		return actionCount;
	}

	public void setActionCount(byte actionCount) {
		this.actionCount = actionCount;
	}

	/**
	 * Returns the live list, so changes made through it alter this scenario.
	 */
	public List<DeviceAction> getActionList() {
		return mDeviceAction;
	}

	public void setActionList(List<DeviceAction> mDeviceAction) {
		// Replaces the contents but keeps the same list object; the DeviceAction entries
		// themselves are shared, not copied.
		this.mDeviceAction.clear();
		for (DeviceAction temp : mDeviceAction) {
			this.mDeviceAction.add(temp);
		}
	}

}
