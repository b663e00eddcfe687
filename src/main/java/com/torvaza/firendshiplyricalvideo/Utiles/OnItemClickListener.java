/*
 * Callback for a tapped list item, giving the view and its position in the list.
 */
package com.torvaza.firendshiplyricalvideo.Utiles;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
