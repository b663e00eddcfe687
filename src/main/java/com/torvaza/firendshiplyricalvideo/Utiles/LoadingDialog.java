/*
 * The dialog sets up its own title-less window and layout when first shown, so callers only
 * construct, show and dismiss it.
 */
package com.torvaza.firendshiplyricalvideo.Utiles;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.torvaza.firendshiplyricalvideo.R;

/**
 * A spinner shown while a list loads; callers show and dismiss it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView adds content, or the window
        // rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
    }
}
