// Stand-in for the device SDK's result codes: only the ones the app or the stand-in uses.
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiErrorCode {
	GIZ_SDK_SUCCESS,
	/** The did names no device the cloud knows. */
	GIZ_SDK_DEVICE_DID_INVALID
}
