// Stand-in for the device SDK's sub-device of a gateway: getDid() is the gateway's did, getSubDid()
// its own id; parcels come back as the live instance.
package com.gizwits.gizwifisdk.api;

import android.os.Parcel;

public class GizWifiSubDevice extends GizWifiDevice {

	private final String subDid, subProductKey, subProductName;

	public GizWifiSubDevice(GizWifiCentralControlDevice gateway, String subDid, String subProductKey,
			String subProductName) {
		super(gateway.getDid(), gateway.getMacAddress(), subProductKey, subProductName);
		this.subDid = subDid;
		this.subProductKey = subProductKey;
		this.subProductName = subProductName;
	}

	public String getSubDid() {
		return subDid;
	}

	public String getSubProductKey() {
		return subProductKey;
	}

	public String getSubProductName() {
		return subProductName;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(subDid);
	}

	public static final Creator<GizWifiSubDevice> CREATOR = new Creator<GizWifiSubDevice>() {
		@Override
		public GizWifiSubDevice createFromParcel(Parcel source) {
			return (GizWifiSubDevice) GizWifiSDK.sharedInstance().find(source.readString(), source.readString());
		}

		@Override
		public GizWifiSubDevice[] newArray(int size) {
			return new GizWifiSubDevice[size];
		}
	};
}
