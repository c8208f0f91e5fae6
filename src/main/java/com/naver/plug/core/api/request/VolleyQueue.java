/*
 * Holds one lazily created Volley RequestQueue shared by every Request; once it exists, later
 * Context arguments are ignored.
 */
package com.naver.plug.core.api.request;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley queue of the SDK, created on first use from the application context.
 */
public class VolleyQueue {
    private static VolleyQueue instance;

    private final RequestQueue requestQueue;

    private VolleyQueue(Context context) {
        // The application context keeps the queue from holding an activity; the given context is
        // used only when none is returned.
        Context appContext = context.getApplicationContext();
        requestQueue = Volley.newRequestQueue(appContext != null ? appContext : context);
    }

    /**
     * Synchronized so that two first calls cannot build two queues.
     */
    public static synchronized VolleyQueue getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyQueue(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
