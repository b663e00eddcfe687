/*
 * Callback for a tapped app item, giving the view and its list position; ExitDialog uses it to
 * open the app's link.
 */
package com.torvaza.firendshiplyricalvideo.Utiles;

import android.view.View;

public interface OnAppClickListener {
    void onAppClick(View view, int position);
}
