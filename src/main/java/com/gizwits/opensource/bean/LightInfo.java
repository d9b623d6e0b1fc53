/*
 * A plain holder for a light's sdid, QR code text and name, with the name kept as raw bytes and
 * returned without copying.
 */
package com.gizwits.opensource.bean;

public class LightInfo {
	private String sdid;
	private byte[] name;
	private String qrCode;

	public byte[] getName() {
		return name;
	}

	public void setName(byte[] name) {
		this.name = name;
	}

	public String getSdid() {
		return sdid;
	}

	public void setSdid(String sdid) {
		this.sdid = sdid;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

}
