package com.gizwits.opensource.bean;

/**
 * A user the device is shared with; id is the share's id in the cloud.
 */
public class ShareUser {
	private int id;
	private String userName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
