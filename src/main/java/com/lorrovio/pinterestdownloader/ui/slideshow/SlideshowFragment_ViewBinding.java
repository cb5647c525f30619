/*
 * Binds the fragment's pager field to the view in the inflated layout and clears that field on
 * unbind.
 */
package com.lorrovio.pinterestdownloader.ui.slideshow;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrovio.pinterestdownloader.R;

public class SlideshowFragment_ViewBinding implements Unbinder {
    private SlideshowFragment target;

    public SlideshowFragment_ViewBinding(SlideshowFragment target, View source) {
        this.target = target;

        // Throws if the layout has no R.id.pager view, or if that view is not a
        // ViewPagerCustomDuration.
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", ViewPagerCustomDuration.class);
    }

    @Override
    public void unbind() {
        SlideshowFragment target = this.target;
        // A second unbind fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewPager = null;
    }
}
