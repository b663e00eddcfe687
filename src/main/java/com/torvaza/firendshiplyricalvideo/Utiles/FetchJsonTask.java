package com.torvaza.firendshiplyricalvideo.Utiles;

import android.app.Activity;
import android.os.AsyncTask;

import c.a.a.u;

import org.json.JSONObject;

/**
 * Delivers the fetched JSON to callback as a string, or an empty string on any error. The fields
 * activity and response are never read back by this class.
 */
public class FetchJsonTask extends AsyncTask<Void,Void,Void>{
    Activity activity;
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
        // The result reaches callers only through callback. This method returns null without
        // waiting for the response.
        c.a.a.w.k jsonReq = new c.a.a.w.k(0,url, null,
                new c.a.a.p.b_2<JSONObject>() {
                    @Override
                    public void a(JSONObject response) {

                        FetchJsonTask.this.response = response.toString();
                        callback.accept(FetchJsonTask.this.response);

                    }
                }, new c.a.a.p.a_2() {
            @Override
            public void a(u error) {
                // Errors become an empty string, so callers must treat "" as failure.
                FetchJsonTask.this.response = "";
                callback.accept(FetchJsonTask.this.response);
            }
        });
        App.getInstance().addToRequestQueue(jsonReq,"json_array_req");
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
