/*
 * doInBackground only builds a GET request for url and queues it, so the task ends before the
 * answer arrives and the handler is called later, once, with either the JSON text or an empty
 * string.
 */
package com.torvaza.firendshiplyricalvideo.Utiles;

import android.app.Activity;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Like FetchJsonTask, but delivers the fetched JSON to a ResponseHandler: the answer as a string,
 * or an empty string on any error.
 */
public class JsonRequestTask extends AsyncTask<Void, Void, Void> {
    Activity activity;
    ResponseHandler callback;
    String url;

    public JsonRequestTask(Activity activity, String url, ResponseHandler callback) {
        this.activity = activity;
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onResponse(response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onResponse("");
            }
        });
        // Handing the request to the app's shared queue is all the background thread does; both
        // callbacks come from that queue, not from this task.
        App.getInstance().addToRequestQueue(jsonReq, "json_obj_req");
        return null;
    }
}
