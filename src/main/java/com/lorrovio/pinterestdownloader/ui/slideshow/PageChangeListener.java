/*
 * Keeps the fragment's current position in step with the page the user lands on, then tells the
 * host activity and sends that item to a cast device.
 */
package com.lorrovio.pinterestdownloader.ui.slideshow;

import androidx.viewpager.widget.ViewPager;

import com.lorrovio.pinterestdownloader.PinBrowseHost;

class PageChangeListener implements ViewPager.OnPageChangeListener {

    final SlideshowFragment fragment;

    PageChangeListener(SlideshowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Written before the host call and castItem, which both read it; the fragment's moveNext
        // and movePrevious also start from this value. The activity must be a PinBrowseHost, or
        // the cast on the next line throws.
        fragment.position = position;
        PinBrowseHost host = (PinBrowseHost) fragment.getActivity();
        host.onPositionChanged(fragment.position);
        fragment.castItem(fragment.position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
