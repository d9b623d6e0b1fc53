// Stand-in for the device SDK's device: keeps its data points and the maps the app writes; a runner
// plays the device with report(...). Parcels carry the did only and come back as the live instance.
package com.gizwits.gizwifisdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class GizWifiDevice implements Parcelable {

	private final String did, macAddress, productKey, productName;
	private GizWifiDeviceNetStatus netStatus = GizWifiDeviceNetStatus.GizDeviceOnline;
	private boolean bind = true;
	protected GizWifiDeviceListener listener;
	private final ConcurrentHashMap<String, Object> dataPoints = new ConcurrentHashMap<String, Object>();
	private final List<ConcurrentHashMap<String, Object>> written = new ArrayList<ConcurrentHashMap<String, Object>>();

	public GizWifiDevice(String did, String mac, String productKey, String productName) {
		this.did = did;
		this.macAddress = mac;
		this.productKey = productKey;
		this.productName = productName;
	}

	public String getDid() {
		return did;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getProductKey() {
		return productKey;
	}

	public String getProductName() {
		return productName;
	}

	public GizWifiDeviceNetStatus getNetStatus() {
		return netStatus;
	}

	public void setNetStatus(GizWifiDeviceNetStatus netStatus) {
		this.netStatus = netStatus;
	}

	public boolean isBind() {
		return bind;
	}

	public void setBind(boolean bind) {
		this.bind = bind;
	}

	public void setListener(GizWifiDeviceListener listener) {
		this.listener = listener;
	}

	/** The device's own data points (live). */
	public ConcurrentHashMap<String, Object> getDataPoints() {
		return dataPoints;
	}

	/** Every map the app wrote, in order. */
	public List<ConcurrentHashMap<String, Object>> getWritten() {
		return written;
	}

	/** Subscribing makes an online device controllable. */
	public void setSubscribe(final boolean subscribed) {
		GizWifiSDK.post(() -> {
			if (listener != null) {
				listener.didSetSubscribe(GizWifiErrorCode.GIZ_SDK_SUCCESS, this, subscribed);
			}
			if (subscribed && netStatus == GizWifiDeviceNetStatus.GizDeviceOnline) {
				netStatus = GizWifiDeviceNetStatus.GizDeviceControlled;
				if (listener != null) {
					listener.didUpdateNetStatus(this, netStatus);
				}
			}
		});
	}

	public void write(ConcurrentHashMap<String, Object> data, int sn) {
		written.add(new ConcurrentHashMap<String, Object>(data));
		dataPoints.putAll(data);
	}

	public void getDeviceStatus() {
		report(dataPoints);
	}

	/** Plays the device: its listener receives {"data": a copy of map}. */
	public void report(ConcurrentHashMap<String, Object> map) {
		final ConcurrentHashMap<String, Object> dataMap = new ConcurrentHashMap<String, Object>();
		dataMap.put("data", new ConcurrentHashMap<String, Object>(map));
		GizWifiSDK.post(() -> {
			if (listener != null) {
				listener.didReceiveData(GizWifiErrorCode.GIZ_SDK_SUCCESS, this, dataMap, 0);
			}
		});
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(did);
	}

	public static final Creator<GizWifiDevice> CREATOR = new Creator<GizWifiDevice>() {
		@Override
		public GizWifiDevice createFromParcel(Parcel source) {
			return GizWifiSDK.sharedInstance().find(source.readString(), null);
		}

		@Override
		public GizWifiDevice[] newArray(int size) {
			return new GizWifiDevice[size];
		}
	};
}
