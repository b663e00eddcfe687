/*
 * Start it with execute(); doInBackground builds the count URL from AppHelper.serverUrl, id and
 * type and makes one GET request.
 */
package com.torvaza.firendshiplyricalvideo.Utiles;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tells the server that video id was viewed ("view") or downloaded ("down"). The answer is not
 * read; a failure is only logged.
 */
public class ItemRequestTask extends AsyncTask<Void, Void, Void> {
    String id;
    String type;

    public ItemRequestTask(String id, String type) {
        this.id = id;
        this.type = type;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppHelper.serverUrl + "count?id=" + id + "&type=" + type).openConnection();
            // Opening the connection sends nothing; asking for the response code is what sends the
            // request and waits for the answer.
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
