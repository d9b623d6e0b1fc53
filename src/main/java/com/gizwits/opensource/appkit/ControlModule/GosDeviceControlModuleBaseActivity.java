package com.gizwits.opensource.appkit.ControlModule;

import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiCentralControlDeviceListener;
import com.gizwits.opensource.appkit.utils.HttpUtils;
import com.youhone.ulink.volley.JsonGetRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 网关控制界面（情景、动作、子设备、开关、分享）的基类
 */
public class GosDeviceControlModuleBaseActivity extends GosDeviceModuleBaseCompactActivity {

    /**
     * The gateway listener under the name the screens use. It is the inherited listener itself,
     * which onResume also hands to the shared device, so a report arrives once whichever of the
     * two names the device holds.
     */
    protected GizWifiCentralControlDeviceListener gizWifiCentralControlDeviceListener = gizWifiDeviceListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses build their progress dialog here, before their own onCreate code uses it.
        setProgressDialog();
    }

    /**
     * 初始化 Dialog，由子类实现
     */
    public void setProgressDialog() {
    }

    /**
     * Every report of the listener goes to didCentralReceiveData.
     */
    @Override
    protected void didReceiveData(GizWifiErrorCode result, GizWifiDevice device,
                                  ConcurrentHashMap<String, Object> dataMap, int sn) {
        didCentralReceiveData(result, device, dataMap, sn);
    }

    /**
     * 网关上报数据的回调
     */
    protected void didCentralReceiveData(GizWifiErrorCode result, GizWifiDevice device,
                                         ConcurrentHashMap<String, Object> dataMap, int sn) {
    }

    /**
     * Same as the fragment's getJOFromServerWithHeaders: the URL is URL-decoded, map becomes the
     * query string, and the content type is written into the caller's headers map.
     */
    protected void getJOFromServerWithHeaders2(String relativeURL, final Map<String, String> map,
                                               final Map<String, String> headers, Response.Listener<JSONObject> listener,
                                               Response.ErrorListener errorListener, String tag_json_obj) {
        try {
            relativeURL = URLDecoder.decode(relativeURL, "UTF-8");
            relativeURL = relativeURL + HttpUtils.toGetParams(map);

            JsonGetRequest getRequest = new JsonGetRequest(relativeURL, listener, errorListener) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    return headers;
                }

            };

            addToVolley(getRequest);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    protected void deleteFromServerWithHeaders(String relativeURL, final Map<String, String> map,
                                               final Map<String, String> headers, Response.Listener<String> listener,
                                               Response.ErrorListener errorListener) {
        // Volley's HurlStack does not send a body for DELETE, so the parameters in map may never
        // reach the server.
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
}
