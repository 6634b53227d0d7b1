package com.solbelix.genew.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.solbelix.genew.model.Session;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends JSON POST requests and image requests through one request queue for the whole process.
 * Callbacks run on the main thread; requests may be sent from any thread.
 */
public class RequestHelper {

    private static RequestQueue requestQueue;

    public interface RequestCallback {
        void onResponse(JSONObject response, VolleyError error);
    }

    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static void request(Context context, String url, JSONObject data, RequestCallback callback) {
        request(context, url, data, null, callback);
    }

    /**
     * A null body is sent as {}. The session id, when there is one, goes in the Session-Id header.
     * Success calls back (response, null); any failure (network, HTTP error, unparsable body)
     * calls back (null, error).
     */
    public static void request(Context context, String url, JSONObject data, String tag, final RequestCallback callback) {
        final String sessionId = Session.getInstance().getSessionId();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, data != null ? data : new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onResponse(response, null);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onResponse(null, error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                if (sessionId != null && !sessionId.isEmpty()) {
                    headers.put("Session-Id", sessionId);
                }
                return headers;
            }
        };
        // Every body differs, so a cached answer for the same URL is never reused.
        request.setShouldCache(false);
        if (tag != null) {
            request.setTag(tag);
        }
        getRequestQueue(context).add(request);
    }

    /**
     * Cancelled from the main thread, no callback of the tag runs afterwards.
     */
    public static void cancelRequest(Context context, String tag) {
        getRequestQueue(context).cancelAll(tag);
    }

    /**
     * Shows the image in a BitmapDrawable of its own (the caller may recycle its bitmap). On any
     * failure the view is left as it is.
     */
    public static void imageRequest(Context context, String url, final ImageView imageView) {
        final Context appContext = context.getApplicationContext();
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                imageView.setImageDrawable(new BitmapDrawable(appContext.getResources(), response));
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, null);
        getRequestQueue(context).add(request);
    }
}
