package com.youhone.ulink.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * One request queue for the whole app. Requests to the cloud go to the address stored in the
 * settings ("set", key "CloudUrl"), read on each request.
 */
public class VolleySingleton {

    private static final String CLOUD_URL = "https://api.gizwits.com";
    private static VolleySingleton instance;
    private final Context context;
    private final RequestQueue requestQueue;

    private VolleySingleton(final Context context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                if (!originalUrl.startsWith(CLOUD_URL)) {
                    return originalUrl;
                }
                String cloudUrl = context.getSharedPreferences("set", Context.MODE_PRIVATE)
                        .getString("CloudUrl", CLOUD_URL);
                return cloudUrl + originalUrl.substring(CLOUD_URL.length());
            }
        }));
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A new application (each test under Robolectric) gets a queue of its own.
        if (instance == null || instance.context != app) {
            if (instance != null) {
                instance.requestQueue.stop();
            }
            instance = new VolleySingleton(app);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        requestQueue.add(req);
    }
}
