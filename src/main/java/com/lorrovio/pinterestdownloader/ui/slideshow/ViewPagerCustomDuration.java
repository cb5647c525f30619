/*
 * Lets page-change animations be lengthened or shortened. At construction it uses reflection to
 * replace the pager's private scroller with a DurationScroller, and setScrollDurationFactor then
 * sets that scroller's factor. Touch handling also swallows IllegalArgumentException thrown by the
 * base class.
 */
package com.lorrovio.pinterestdownloader.ui.slideshow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class ViewPagerCustomDuration extends ViewPager {
    /**
     * Stays null if the reflection fails; setScrollDurationFactor then does nothing and the
     * default durations apply.
     */
    private DurationScroller scroller = null;

    public ViewPagerCustomDuration(Context context) {
        super(context);
        initScroller();
    }

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    private void initScroller() {
        try {
            // ViewPager's scroller and interpolator fields, looked up by name
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);

            // Reusing ViewPager's own static interpolator keeps the animation curve unchanged, so
            // only the durations scale.
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            //Do nothing
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent evt) {
        try {
            return super.onInterceptTouchEvent(evt);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public void setScrollDurationFactor(double scrollFactor) {
        if (scroller != null) scroller.setScrollFactor(scrollFactor);
    }

}
