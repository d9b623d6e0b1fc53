package com.youhone.ulink.volley;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A GET whose answer is a JSON object; callers add their headers by overriding getHeaders.
 */
public class JsonGetRequest extends JsonObjectRequest {

    public JsonGetRequest(String url, Response.Listener<JSONObject> listener,
                          Response.ErrorListener errorListener) {
        super(Method.GET, url, null, listener, errorListener);
    }
}
