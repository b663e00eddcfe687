/*
 * Static helpers shared by the app: the server address and the apps-list address built from it, a
 * connectivity check, opening the app's store page, and the screen width. Apart from the two
 * public, mutable address fields they hold no state.
 */
package com.torvaza.firendshiplyricalvideo.Utiles;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class AppHelper {

    /**
     * Preferences name and key of the stored apps JSON.
     */
    public static final String appTag = "Apps";

    /**
     * The content server's address, ending with '/'. It points at the stand-in server on this
     * machine (stubs/java/contentserver); the start and the tests may point it elsewhere.
     */
    public static String serverUrl = "http://127.0.0.1:8765/";

    /**
     * The apps JSON on the same server; set it again after changing serverUrl.
     */
    public static String apiUrl = serverUrl + "apps";

    /**
     * A placeholder only: decrypt uses no key.
     */
    public static final String secretKey = "none";

    /**
     * Decodes nothing: whatever it is given, it answers with the server address that serverUrl
     * holds.
     */
    public static String decrypt(String encrypted, String key) throws GeneralSecurityException, IOException {
        return serverUrl;
    }

    /**
     * Returns true only when there is an active network that reports connected; with no active
     * network it returns false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Opens this app's store page by the market link, or on the web when no store app takes it.
     */
    public static void openMarketPage(Context context) {
        // The market scheme is tried first. If no app handles it, the web page is tried, and if
        // that fails too, only a toast is shown.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(context, "No app can open this link", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static int getScreenWidth(Context context) {
        // The width is in pixels, not dp.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
