/*
 * Loads segoeuisl.otf from assets at construction and applies it in bold style.
 */
package com.torvaza.firendshiplyricalvideo.Utiles;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView  extends TextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public void applyFont() {
        // Reads the asset on every construction; createFromAsset throws a RuntimeException if the
        // font file is missing.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                "segoeuisl.otf");
        setTypeface(typeface, Typeface.BOLD);
    }
}
