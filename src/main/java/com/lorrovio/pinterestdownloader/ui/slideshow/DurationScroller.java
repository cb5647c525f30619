/*
 * Scales the duration of every startScroll call by a settable factor, so a pager using this
 * scroller animates page changes faster or slower.
 */
package com.lorrovio.pinterestdownloader.ui.slideshow;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {

    private double scrollFactor = 1;

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollFactor(double scrollFactor) {
        this.scrollFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Factor 1 keeps the duration; with factor 3, a 200 ms scroll takes 600 ms. The product is
        // truncated to int.
        super.startScroll(startX, startY, dx, dy, (int) (scrollFactor * duration));
    }
}
