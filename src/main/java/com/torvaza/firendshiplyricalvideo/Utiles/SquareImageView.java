/*
 * Keeps an image view square by using its measured width as its height too.
 */
package com.torvaza.firendshiplyricalvideo.Utiles;

import android.content.Context;
import android.util.AttributeSet;

public class SquareImageView extends androidx.appcompat.widget.AppCompatImageView
{
    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // For example, 400 wide by 250 high becomes 400 by 400, so the parent's height limit is
        // overridden.
        setMeasuredDimension(width,width);
    }
}
