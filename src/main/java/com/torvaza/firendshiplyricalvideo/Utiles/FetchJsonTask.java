/*
 * Fetches a JSON object with a Volley GET on App's shared request queue and passes the body as a
 * string to callback, or "" on any error. doInBackground only enqueues the request and returns at
 * once, so onPostExecute runs before any reply arrives. Volley delivers both listeners on the main
 * thread.
 */
package com.torvaza.firendshiplyricalvideo.Utiles;

import android.app.Activity;
import android.os.AsyncTask;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public class FetchJsonTask extends AsyncTask<Void,Void,Void>{
    Activity activity;
    /**
     * Holds the last delivered result; it stays "" until a response or an error arrives.
     */
    String response = "";
    StringConsumer callback;
    String url;

    public FetchJsonTask(Activity activity, String url, StringConsumer callback) {
        this.activity=activity;
        this.url=url;
        this.callback=callback;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        com.android.volley.toolbox.JsonObjectRequest jsonReq = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET,url, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // A parsed JSONObject never prints as an empty string, so a non-empty
                        // value means success.
                        FetchJsonTask.this.response = response.toString();
                        callback.accept(FetchJsonTask.this.response);

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure, such as a timeout, an error status or unparsable JSON, gives the
                // callback an empty string.
                FetchJsonTask.this.response = "";
                callback.accept(FetchJsonTask.this.response);
            }
        });
        // The shared tag lets these requests be cancelled together through the queue.
        App.getInstance().addToRequestQueue(jsonReq,"json_array_req");
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
