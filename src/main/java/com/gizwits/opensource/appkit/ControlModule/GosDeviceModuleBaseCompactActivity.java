/*
 * Gives device control activities a base class. A Gizwits SDK listener and a central-control
 * device listener forward every callback to empty protected hooks, which subclasses override.
 * onResume registers the SDK listener again and attaches the device listener to the static device,
 * which is shared by this class and all its subclasses. sendCommand writes one data point to that
 * device, and only while it is in the controlled state. getDataFromDataMap unpacks a report held
 * in deviceDataMap into receiveDataMap, in the same way as the fragment base does.
 */
package com.gizwits.opensource.appkit.ControlModule;

import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.gizwits.gizwifisdk.api.GizWifiCentralControlDevice;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.api.GizWifiSubDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiCentralControlDeviceListener;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.gizwits.opensource.appkit.CommonModule.GosBaseCompactActivity;
import com.youhone.giz.chlorop.R;
import com.youhone.ulink.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 功能：控制界面的基类，公共属性置于该类中
 */
public class GosDeviceModuleBaseCompactActivity extends GosBaseCompactActivity {

    /**
     * Because this field is static, the device picked on one screen is the one every control
     * activity binds in onResume and writes to in sendCommand.
     */
    protected static GizWifiDevice device;
    public static List<GizWifiDevice> deviceslist = new ArrayList<GizWifiDevice>();
    /**
     * Nothing in this class assigns deviceDataMap, because its didReceiveData is empty. A subclass
     * must store each report here before getDataFromDataMap can return true.
     */
    protected ConcurrentHashMap<String, Object> deviceDataMap, receiveDataMap;
    private Toast mToast;
    protected static final String RECEIVE_URL = "https://api.gizwits.com/app/sharing/code/";

    /**
     * Every SDK callback goes to the hook of the same name, and the two didBindDevice overloads
     * are forwarded separately. onResume installs this listener.
     */
    private GizWifiSDKListener gizWifiSDKListener = new GizWifiSDKListener() {
        public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
            GosDeviceModuleBaseCompactActivity.this.didDiscovered(result, deviceList);

        }

        public void didUserLogin(GizWifiErrorCode result, String uid, String token) {
            GosDeviceModuleBaseCompactActivity.this.didUserLogin(result, uid, token);
        }

        public void didUnbindDevice(GizWifiErrorCode result, String did) {
            GosDeviceModuleBaseCompactActivity.this.didUnbindDevice(result, did);
        }

        public void didBindDevice(int error, String errorMessage, String did) {
            GosDeviceModuleBaseCompactActivity.this.didBindDevice(error, errorMessage, did);
        }

        public void didBindDevice(GizWifiErrorCode result, String did) {
            GosDeviceModuleBaseCompactActivity.this.didBindDevice(result, did);
        }

        public void didChannelIDBind(GizWifiErrorCode result) {
            GosDeviceModuleBaseCompactActivity.this.didChannelIDBind(result);
        }

    };


    protected void didSubDiscovered(GizWifiErrorCode errorCode, GizWifiCentralControlDevice centralDevice,
                                    List<GizWifiSubDevice> deviceList) {
    }

    protected void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {

    }

    protected void didUserLogin(GizWifiErrorCode result, String uid, String token) {

    }

    protected void didBindDevice(GizWifiErrorCode result, String did) {

    }

    protected void didChannelIDBind(GizWifiErrorCode result) {

    }

    protected void didBindDevice(int error, String errorMessage, String did) {

    }

    protected void didUnbindDevice(GizWifiErrorCode result, String did) {

    }

    protected void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {

    }

    /**
     * Typed as the central-control listener, yet returned below as a GizWifiDeviceListener; this
     * compiles, so the central listener type is a subtype of it. Unlike the fragment's version,
     * reports go to didReceiveData and sub-device discovery goes to didSubDiscovered.
     */
    protected GizWifiCentralControlDeviceListener gizWifiDeviceListener = new GizWifiCentralControlDeviceListener() {
        /**
         * 用于订阅/取消订阅设备的回调
         */
        public void didSetSubscribe(GizWifiErrorCode result, GizWifiDevice device, boolean isSubscribed) {
            GosDeviceModuleBaseCompactActivity.this.didSetSubscribe(result, device, isSubscribed);
        }

        /**
         * 用于设备订阅、解除订阅上报数据的回调
         */
        public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn) {
            GosDeviceModuleBaseCompactActivity.this.didReceiveData(result, device, dataMap, sn);
        }

        public void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
            GosDeviceModuleBaseCompactActivity.this.didUpdateNetStatus(device, netStatus);
        }

        public void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {
            GosDeviceModuleBaseCompactActivity.this.didSetCustomInfo(result, device);
        }

        @Override
        public void didDiscovered(GizWifiErrorCode gizWifiErrorCode, GizWifiCentralControlDevice gizWifiCentralControlDevice, List<GizWifiSubDevice> list) {
            System.out.println("子设备列表回调");
            GosDeviceModuleBaseCompactActivity.this.didSubDiscovered(gizWifiErrorCode, gizWifiCentralControlDevice, list);
        }
    };

    /**
     * Lets other classes attach this activity's listener to a device; the same object serves as a
     * plain device listener.
     */
    public GizWifiDeviceListener getGizWifiDeviceListener() {
        return gizWifiDeviceListener;
    }

    protected void didReceiveData(GizWifiErrorCode result, GizWifiDevice device,
                                  ConcurrentHashMap<String, Object> dataMap, int sn) {
    }

    protected void didUpdateNetStatus(GizWifiDevice device,
                                      GizWifiDeviceNetStatus netStatus) {
    }

    protected void didSetSubscribe(GizWifiErrorCode result, GizWifiDevice device, boolean isSubscribed) {

    }

    protected void didGetCurrentCloudService(GizWifiErrorCode result, ConcurrentHashMap<String, String> cloudServiceInfo) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on every resume, so SDK callbacks reach whichever control activity is
        // showing.
        GizWifiSDK.sharedInstance().setListener(gizWifiSDKListener);
        // device may not have been picked yet; when it is null, no listener is bound.
        if (device != null) {
            device.setListener(gizWifiDeviceListener);
        }
    }

    protected void sendCommand(String valueName, Object value) {
        // Every write uses sequence number 0.
        int sn = 0;
        // Precondition: device must be set, because it is dereferenced here without a null check.
        // Unless the device is in the GizDeviceControlled state, a toast is shown and nothing is
        // written.
        if (device.getNetStatus() != GizWifiDeviceNetStatus.GizDeviceControlled) {
            myToast(R.string.device_no_ready);
            return;
        }
        // Each call writes exactly one data point; for example, sendCommand(name, 5) writes the
        // map {name=5}.
        ConcurrentHashMap<String, Object> hashMap = new ConcurrentHashMap<String, Object>();
        hashMap.put(valueName, value);
        device.write(hashMap, sn);
    }

    /**
     * Same unpacking as the fragment version. Returns false with no data, no "data" entry, or a
     * declared length over 768 or over the frame's own length, and true otherwise.
     */
    protected boolean getDataFromDataMap() {
        if (deviceDataMap == null) {
            return false;
        }
        if (deviceDataMap.get("data") != null) {
            if (receiveDataMap != null) {
                receiveDataMap.clear();
            }
            receiveDataMap = (ConcurrentHashMap<String, Object>) deviceDataMap.get("data");
            for (String key : receiveDataMap.keySet()) {
                System.out.println(key + ":" + receiveDataMap.get(key));
            }

            byte[] data = (byte[]) receiveDataMap.get("data");

            // Unlike the fragment version, this one logs the trimmed payload as hex, and both
            // exits inside this branch return true.
            if (data != null && data.length >= 3) {

                int len = (data[0] & 0xff) * 256 + (data[1] & 0xff);

                if (len > 768 || len > data.length)
                    return false;

                byte[] data_arr = new byte[len];

                System.arraycopy(data, 0, data_arr, 0, len);

                System.out.println("接收");
                for (byte b : data_arr) {
                    // With %x, a byte prints as its unsigned value, so -1 prints "ff" and 10
                    // prints "0a".
                    System.out.format("%02x ", b);
                }

                System.out.println("");

                receiveDataMap.put("data", data_arr);

                return true;

            }
            return true;

        }
        return false;
    }

    public void myToast(int rid) {
        if (mToast != null) {
            mToast.setText(rid);
        } else {
            // Creates the toast with the application context rather than the activity; later calls
            // only change its text.
            mToast = Toast.makeText(getApplicationContext(), rid, Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public void myToast(String string) {
        if (mToast != null) {
            mToast.setText(string);
        } else {
            mToast = Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * Sends a POST with map as form parameters and the caller's headers, and uses relativeURL
     * unchanged as the request URL.
     */
    protected void postJOFromServerWithHeaders(String relativeURL, final Map<String, String> map,
                                               final Map<String, String> headers, Response.Listener<String> listener,
                                               Response.ErrorListener errorListener) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, relativeURL, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };

        addToVolley(stringRequest);
    }

    public <T> void addToVolley(Request<T> req) {
        // Takes the request queue from VolleySingleton, passing this activity as the context.
        VolleySingleton.getInstance(this).addToRequestQueue(req);
    }

}
