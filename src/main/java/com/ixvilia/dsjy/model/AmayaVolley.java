/*
 * Static holder of the app-wide Volley queue. init must run once before either submit, since
 * sRequestQueue starts as null.
 */
package com.ixvilia.dsjy.model;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class AmayaVolley {
    private static RequestQueue sRequestQueue;

    public static void init(Context context) {
        sRequestQueue = Volley.newRequestQueue(context);
    }

    public static void submit(AmayaRequest request) {
        if(null != request){
            // A 5-second timeout with one retry and a backoff multiplier of 1.0, so the retry also
            // waits 5 seconds.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));

            sRequestQueue.add(request);
        }
    }

    /**
     * This overload keeps Volley's default retry policy.
     */
    public static void submit(Request req, String tag) {
        req.setTag(tag);

        sRequestQueue.add(req);
    }

    public void cancelPendingRequests(String tag) {
        sRequestQueue.cancelAll(tag);
    }
}
