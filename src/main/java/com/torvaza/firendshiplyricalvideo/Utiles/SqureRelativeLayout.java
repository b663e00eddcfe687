/*
 * Makes a RelativeLayout square from its measured height, the opposite axis from SquareImageView.
 */
package com.torvaza.firendshiplyricalvideo.Utiles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SqureRelativeLayout extends RelativeLayout
{
    public SqureRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // Children were already measured by super.onMeasure against the original width and are not
        // measured again for the new one.
        setMeasuredDimension(height, height);
    }
}
