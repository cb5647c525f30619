/*
 * Reuses page views across pages: the pager's destroyed pages are queued as scrap holders and
 * handed back by the next instantiateItem, so subclasses only create and bind holders. The holder
 * itself is the pager's key object for each page.
 */
package com.lorrovio.pinterestdownloader.ui.slideshow;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.LinkedList;
import java.util.Queue;

@SuppressWarnings("unused")
public abstract class RecyclingPagerAdapter<VH extends RecyclingPagerAdapter.ViewHolder> extends PagerAdapter {

    /**
     * FIFO pool of detached holders; it grows by one for each destroyed page and shrinks by one
     * for each reuse.
     */
    Queue<VH> scrapViews = new LinkedList<>();

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        VH holder = scrapViews.poll();
        if (holder != null) {
            // A reused holder's view is attached before binding, while a new one is bound first.
            // Either way, bindView must reset every part of the view, since it may still show the
            // previous page.
            container.addView(holder.itemView);
            bindView(holder, position);
        } else {
            holder = createView(container);
            bindView(holder, position);
            container.addView(holder.itemView);
        }

        return holder;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the holder that instantiateItem returned.
        VH holder = (VH) object;
        container.removeView(holder.itemView);
        scrapViews.add(holder);
    }

    public abstract void bindView(VH holder, int position);

    public abstract VH createView(ViewGroup container);

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Matches by identity, so each page view belongs to exactly one holder.
        return ((VH) object).itemView == view;
    }

    public static abstract class ViewHolder {
        final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
