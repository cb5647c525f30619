/*
 * Fades pages instead of sliding them: a page within one width of the centre is shifted back over
 * the centre and faded by its distance from it.
 */
package com.lorrovio.pinterestdownloader.ui.slideshow;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class SlideTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        // Pages a full width or more away are hidden. For position 0.25, the last branch gives a
        // translation of -0.25 × width, cancelling the pager's own offset, and an alpha of 0.75.
        if (position <= -1f || position >= 1f) {
            view.setTranslationX(view.getWidth() * position);
            view.setAlpha(0f);
        } else if (position == 0f) {
            view.setTranslationX(view.getWidth() * position);
            view.setAlpha(1f);
        } else {
            // position is between -1.0F & 0.0F OR 0.0F & 1.0F
            view.setTranslationX(view.getWidth() * -position);
            view.setAlpha(1f - Math.abs(position));
        }
    }
}
