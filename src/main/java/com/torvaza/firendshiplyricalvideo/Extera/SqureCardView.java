/*
 * Makes a CardView square by using its measured height for both sides.
 */
package com.torvaza.firendshiplyricalvideo.Extera;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class SqureCardView extends CardView
{
    public SqureCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // Runs after super.onMeasure, so the width the parent allowed is replaced; for example,
        // 300 by 200 becomes 200 by 200.
        setMeasuredDimension(height,height);
    }
}
