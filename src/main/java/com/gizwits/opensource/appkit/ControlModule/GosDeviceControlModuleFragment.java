/*
 * Gives device control screens a base fragment. Gizwits SDK callbacks for sub-devices and central
 * control devices pass through two listener objects into empty protected hooks, which subclasses
 * override. The default data hook keeps the latest report in deviceDataMap. getDataFromDataMap
 * then unpacks that report's nested "data" map into receiveDataMap and trims the byte payload to
 * the length held in its first two bytes. The sub-device list is a static field shared by every
 * instance, and onResume re-attaches this fragment's listener to each entry. The other helpers
 * show one reused Toast and build Volley requests, each of which is queued through addToVolley.
 */
package com.gizwits.opensource.appkit.ControlModule;

import android.widget.NumberPicker;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.gizwits.gizwifisdk.api.GizWifiCentralControlDevice;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSubDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiCentralControlDeviceListener;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.gizwits.opensource.appkit.CommonModule.GosBaseFragment;
import com.gizwits.opensource.appkit.utils.ByteUtils;
import com.gizwits.opensource.appkit.utils.HttpUtils;
import com.youhone.ulink.volley.JsonGetRequest;
import com.youhone.ulink.volley.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GosDeviceControlModuleFragment extends GosBaseFragment {
    /**
     * deviceDataMap is the last raw report stored by didReceiveData. receiveDataMap is the inner
     * "data" map taken out of that report by getDataFromDataMap, with its byte array replaced by
     * the trimmed copy.
     */
    protected ConcurrentHashMap<String, Object> deviceDataMap, receiveDataMap;
    /**
     * One Toast serves both myToast overloads, so a new message replaces the text on screen rather
     * than queueing a second toast.
     */
    private Toast mToast;

    /**
     * Because this field is static, the list set by any instance through setDeviceList is the one
     * every instance binds in onResume. It starts empty, so onResume binds nothing until
     * setDeviceList has been called.
     */
    private static List<GizWifiSubDevice> deviceList = new ArrayList<>();

    @Override
    public void onResume() {
        // Re-binds every sub-device to this fragment's listener on each resume, so callbacks come
        // back here even if another screen has set its own listener in the meantime.
        for (GizWifiSubDevice device : deviceList) {
            device.setListener(gizWifiDeviceListener);
        }

        super.onResume();
    }

    /**
     * Stores the caller's list reference in the shared static field and binds the listener right
     * away, so callbacks start arriving before the next onResume.
     */
    protected void setDeviceList(List<GizWifiSubDevice> deviceList) {
        GosDeviceControlModuleFragment.deviceList = deviceList;

        for (GizWifiSubDevice device : deviceList) {
            device.setListener(gizWifiDeviceListener);
        }
    }

    /**
     * Each callback is forwarded unchanged to the protected method of the same name, so subclasses
     * override those methods instead of writing a listener of their own.
     */
    protected GizWifiDeviceListener gizWifiDeviceListener = new GizWifiDeviceListener() {
        /** 用于订阅/取消订阅设备的回调 */
        public void didSetSubscribe(GizWifiErrorCode result, GizWifiDevice device, boolean isSubscribed) {
            GosDeviceControlModuleFragment.this.didSetSubscribe(result, device, isSubscribed);
        }

        /** 用于设备订阅、解除订阅上报数据的回调 */
        public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device,
                                   ConcurrentHashMap<String, Object> dataMap, int sn) {
            GosDeviceControlModuleFragment.this.didReceiveData(result, device, dataMap, sn);
        }

        public void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
            GosDeviceControlModuleFragment.this.didUpdateNetStatus(device, netStatus);
        }

        public void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {
            GosDeviceControlModuleFragment.this.didSetCustomInfo(result, device);
        }

    };

    /**
     * Works like the sub-device listener except that didReceiveData goes to didCentralReceiveData,
     * so reports from a central device never overwrite deviceDataMap. Sub-device discovery results
     * go to didSubDiscovered.
     */
    protected GizWifiCentralControlDeviceListener gizWifiCentralControlDeviceListener = new GizWifiCentralControlDeviceListener() {
        /** 用于订阅/取消订阅设备的回调 */
        public void didSetSubscribe(GizWifiErrorCode result, GizWifiDevice device, boolean isSubscribed) {
            GosDeviceControlModuleFragment.this.didSetSubscribe(result, device, isSubscribed);
        }

        /** 用于设备订阅、解除订阅上报数据的回调 */
        public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device,
                                   ConcurrentHashMap<String, Object> dataMap, int sn) {
            GosDeviceControlModuleFragment.this.didCentralReceiveData(result, device, dataMap, sn);
        }

        public void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
            GosDeviceControlModuleFragment.this.didUpdateNetStatus(device, netStatus);
        }

        public void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {
            GosDeviceControlModuleFragment.this.didSetCustomInfo(result, device);
        }

        @Override
        public void didDiscovered(GizWifiErrorCode errorCode, GizWifiCentralControlDevice centralDevice, List<GizWifiSubDevice> deviceList) {
            System.out.println("子设备列表回调");
            GosDeviceControlModuleFragment.this.didSubDiscovered(errorCode, centralDevice, deviceList);
        }

    };


    protected void didSubDiscovered(GizWifiErrorCode errorCode, GizWifiCentralControlDevice centralDevice,
                                    List<GizWifiSubDevice> deviceList) {
    }

    /**
     * Empty by default, so central-device reports are dropped unless a subclass overrides this,
     * and deviceDataMap keeps its previous value.
     */
    protected void didCentralReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn) {

    }

    protected void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {

    }

    /**
     * Only stores the raw report; call getDataFromDataMap afterwards to unpack it into
     * receiveDataMap.
     */
    protected void didReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn) {
        deviceDataMap = dataMap;
    }

    protected void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {

    }

    protected void didSetSubscribe(GizWifiErrorCode result, GizWifiDevice device, boolean isSubscribed) {

    }

    /**
     * Unpacks deviceDataMap's "data" entry into receiveDataMap. Returns false when nothing has
     * been received, when there is no "data" entry, or when the declared length is over 768 or
     * over the frame's own length; otherwise true, even if no usable byte payload is present.
     */
    protected boolean getDataFromDataMap() {
        if (deviceDataMap == null) {
            return false;
        }
        if (deviceDataMap.get("data") != null) {
            // Empties the previous inner map in place before the new one takes its place. The cast
            // below expects the report to hold a ConcurrentHashMap under "data"; any other type
            // throws ClassCastException.
            if (receiveDataMap != null) {
                receiveDataMap.clear();
            }
            receiveDataMap = (ConcurrentHashMap<String, Object>) deviceDataMap.get("data");
            for (String key : receiveDataMap.keySet()) {
                System.out.println(key + ":" + receiveDataMap.get(key));
            }

            // If this entry is missing or shorter than 3 bytes, receiveDataMap keeps the untrimmed
            // inner map and the method still returns true. A value that is not a byte array throws
            // ClassCastException.
            byte[] data = (byte[]) receiveDataMap.get("data");

            if (data != null && data.length >= 3) {

                // Reads a big-endian 16-bit length from the first two bytes. Each byte is masked
                // with 0xff so that negative bytes count as 0 to 255. For example, bytes 0x01 and
                // 0x2C give 1*256 + 44 = 300, and the full range is 0 to 65535.
                int len = (data[0] & 0xff) * 256 + (data[1] & 0xff);

                // Caps the declared length at 768 bytes; a frame cut shorter than its length is
                // dropped too.
                if (len > 768 || len > data.length)
                    return false;

                // The length counts from offset 0, so the trimmed copy keeps the two length bytes.
                // For example, a 10-byte frame starting 0x00 0x06 keeps data[0] through data[5],
                // and a length of 0 gives an empty array.
                byte[] data_arr = new byte[len];

                System.arraycopy(data, 0, data_arr, 0, len);

                ByteUtils.printByte(data_arr);

                // receiveDataMap is the same object that deviceDataMap holds under "data", so the
                // report seen through deviceDataMap also gets the trimmed array.
                receiveDataMap.put("data", data_arr);

            }
            return true;

        }
        return false;
    }

    /**
     * Creates the Toast on the first call with the host activity as context; later calls only
     * change its text. getActivity() is null while the fragment is detached, and this passes it on
     * as it is.
     */
    public void myToast(int rid) {
        if (mToast != null) {
            mToast.setText(rid);
        } else {
            mToast = Toast.makeText(getActivity(), rid, Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public void myToast(String string) {
        if (mToast != null) {
            mToast.setText(string);
        } else {
            mToast = Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /*
     * 设置一个二位数的标准输出
     */
    public static final NumberPicker.Formatter TWO_DIGIT_FORMATTER = new NumberPicker.Formatter() {
        // The builder, formatter and argument array live as long as the formatter, so format
        // creates no new objects per call.
        final StringBuilder mBuilder = new StringBuilder();
        final Formatter mFmt = new Formatter(mBuilder, Locale.US);
        final Object[] mArgs = new Object[1];

        public String format(int value) {
            mArgs[0] = value;
            // Formatter appends to mBuilder, so it has to be emptied first; without this step each
            // call would return all earlier values joined together. For example, 7 gives "07", 12
            // gives "12", and 123 gives "123", because %02d pads but never cuts. Locale.US keeps
            // the digits ASCII.
            mBuilder.delete(0, mBuilder.length());
            mFmt.format("%02d", mArgs);
            return mFmt.toString();
        }
    };

    /**
     * Sends a POST with map as form parameters and the caller's headers returned as they are.
     * relativeURL is used unchanged as the request URL, with no base put in front of it.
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


    /**
     * Overrides getBody, so the request body is the JSON text of body rather than the form-encoded
     * map. body must not be null, because getBody dereferences it when Volley sends the request.
     * getBytes uses the platform default charset.
     */
    protected void postJOFromServerWithHeadersAndBody(String relativeURL, final Map<String, String> map,
                                                      final Map<String, String> headers, final JSONObject body, Response.Listener<String> listener,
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

            @Override
            public byte[] getBody() throws AuthFailureError {
                return body.toString().getBytes();
            }

        };

        addToVolley(stringRequest);
    }

    /**
     * URL-decodes the given URL, then appends map as a query string, whose percent-escapes are
     * sent as they are.
     */
    protected void getJOFromServerWithHeaders(String relativeURL, final Map<String, String> map,
                                              final Map<String, String> headers, Response.Listener<JSONObject> listener,
                                              Response.ErrorListener errorListener, String tag_json_obj) {
        try {
            // URLDecoder also turns '+' into a space, so "a+b" becomes "a b". The catch below only
            // logs; if it ran, no request would be queued and neither listener would ever be
            // called.
            relativeURL = URLDecoder.decode(relativeURL, "UTF-8");
            relativeURL = relativeURL + HttpUtils.toGetParams(map);

            JsonGetRequest getRequest = new JsonGetRequest(relativeURL, listener, errorListener) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Puts Content-Type into the caller's own headers map each time Volley asks
                    // for headers. That map must therefore be non-null and mutable, and it keeps
                    // the entry afterwards.
                    headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    return headers;
                }

            };

            addToVolley(getRequest);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same URL building as above with StringRequest's default GET. The headers are a
     * fresh map on every call and hold only Content-Type.
     */
    protected void getJOFromServer(String relativeURL, final Map<String, String> map,
                                   Response.Listener<String> listener, Response.ErrorListener errorListener,
                                   String tag_json_obj) {
        try {
            relativeURL = URLDecoder.decode(relativeURL, "UTF-8");
            relativeURL = relativeURL + HttpUtils.toGetParams(map);

            StringRequest getRequest = new StringRequest(relativeURL, listener, errorListener) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    return headers;
                }

            };

            addToVolley(getRequest);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like getJOFromServerWithHeaders but parses the response as a JSON array, and it also
     * writes Content-Type into the caller's headers map.
     */
    protected void getJAFromServerWithHeaders(String url, final Map<String, String> map, final Map<String, String> headers,
                                              Response.Listener<JSONArray> listener, Response.ErrorListener errorListener, String tag_json_obj) {

        try {
            // set url
            url = URLDecoder.decode(url, "UTF-8") + HttpUtils.toGetParams(map);

            JsonArrayRequest jsObjRequest = new JsonArrayRequest(url, listener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    return headers;
                }
            };

            addToVolley(jsObjRequest);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a DELETE and handles map and headers the same way as postJOFromServerWithHeaders.
     */
    protected void deleteFromServerWithHeaders(String relativeURL, final Map<String, String> map,
                                               final Map<String, String> headers, Response.Listener<String> listener,
                                               Response.ErrorListener errorListener) {
        StringRequest stringRequest = new StringRequest(Request.Method.DELETE, relativeURL, listener, errorListener) {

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

    /**
     * Sends a PUT and handles the JSON body the same way as postJOFromServerWithHeadersAndBody, so
     * body must not be null here either.
     */
    protected void putFromServerWithHeadersAndBody(String relativeURL, final Map<String, String> map,
                                                   final Map<String, String> headers, final JSONObject body, Response.Listener<String> listener,
                                                   Response.ErrorListener errorListener) {

        StringRequest stringRequest = new StringRequest(Request.Method.PUT, relativeURL, listener, errorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return body.toString().getBytes();
            }

        };
        addToVolley(stringRequest);
    }

    /**
     * Every request builder in this class ends here, handing its request to the queue that
     * VolleySingleton provides for the host activity.
     */
    public <T> void addToVolley(Request<T> req) {
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(req);
    }
}
