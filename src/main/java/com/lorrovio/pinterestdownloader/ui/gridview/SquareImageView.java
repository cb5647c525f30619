/*
 * Image view whose height always equals its measured width, so the grid's images come out square.
 */
package com.lorrovio.pinterestdownloader.ui.gridview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec)
    {
        // The normal measure runs first to fix the width; a measured width of 360 then gives 360
        // by 360, whatever heightSpec asked for.
        super.onMeasure(widthSpec, heightSpec);

        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }

}
