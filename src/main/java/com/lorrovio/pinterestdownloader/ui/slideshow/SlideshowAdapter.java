/*
 * Binds each MediaItem to a recycled slideshow page. Images and videos go into a zoomable
 * PhotoView and GIFs into a plain ImageView, both loaded by Glide from the item's image URL. Taps
 * are forwarded to a SlideshowListener: a tap on the picture toggles fullscreen, the left and
 * right strips step pages, and the play icon opens the video URL in another app. The item list is
 * the caller's list and is read at bind and click time, so items the caller appends show up after
 * notifyDataSetChanged. After release, no further pages are bound.
 */
package com.lorrovio.pinterestdownloader.ui.slideshow;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.lorrovio.pinterestdownloader.GlideApp;
import com.lorrovio.pinterestdownloader.R;
import com.lorrovio.pinterestdownloader.download.AppUtils;
import com.lorrovio.pinterestdownloader.model.MediaItem;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class SlideshowAdapter extends RecyclingPagerAdapter<SlideshowAdapter.SlideViewHolder> {
    /**
     * Glide requests are tied to this fragment's lifecycle; release sets it to null.
     */
    private Fragment fragment;
    private boolean controlsHidden = true;
    /**
     * The same list object the fragment appends to; the constructor stores the reference without
     * copying it.
     */
    private ArrayList<MediaItem> items;
    private LayoutInflater inflater;
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private SlideshowListener listener;

    public SlideshowAdapter(Fragment fragment, ArrayList<MediaItem> items, SlideshowListener listener) {
        this.fragment = fragment;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    //Nullify adapter instances
    public void release() {
        // With fragment null, bindView returns early, so pages created after this stay empty.
        fragment = null;
        if (disposables != null) {
            disposables.dispose();
            disposables.clear();
        }
    }

    @Override
    public void bindView(SlideViewHolder holder, int position) {
        // Guards the Glide calls below, which take the fragment. Returning here leaves a recycled
        // view showing its old content.
        if (fragment == null) return;
        if (!fragment.isAdded()) return;

        MediaItem item = items.get(position);
        //Set item type
        holder.setMediaType(item);

        if (item.getMediaType() == MediaItem.MediaType.GIF) {

            ImageView gifView = holder.gifView;

            GlideApp.with(fragment)
                    .load(item.imageUrl)
                    .into(gifView);

            // The lambda captures this bind's position and reads the list at click time. The
            // boolean it passes is the negation of controlsHidden.
            gifView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(items.get(position), !controlsHidden);
                }
            });

            // Clears any play handler a recycled holder may still carry from a video page.
            holder.playIcon.setOnClickListener(null);

        } else {
            PhotoView photoView = holder.photoView;

            GlideApp.with(fragment)
                    .load(item.imageUrl)
                    .into(photoView);
            photoView.setZoomable(true);

            photoView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(items.get(position), !controlsHidden);
                }
            });
            // Opens the video with a view intent for the item's MIME type. Items without a video
            // URL do nothing.
            holder.playIcon.setOnClickListener(v -> {
                //Play the video
                String videoUrl = item.videoUrl;
                if (videoUrl != null) {
                    Intent intent =  AppUtils.createViewIntent(Uri.parse(videoUrl), item.getMimeType());
                    fragment.startActivity(intent);
                }
            });
        }
        // The side strips step pages on every item type; the listener's boolean result is ignored
        // here.
        holder.leftTouchArea.setOnClickListener(v -> {
            if (listener != null) listener.movePrevious();
        });
        holder.rightTouchArea.setOnClickListener(v -> {
            if (listener != null) listener.moveNext();
        });

    }

    @Override
    public SlideViewHolder createView(final ViewGroup container) {
        // Reuses the inflater unless the container belongs to a different context, for example
        // after the activity is recreated.
        if (inflater == null || inflater.getContext() != container.getContext()) {
            inflater = LayoutInflater.from(container.getContext());
        }
        // Not attached here, because RecyclingPagerAdapter.instantiateItem adds the view to the
        // container.
        View itemView = inflater.inflate(R.layout.slideshow_layout, container, false);
        return new SlideViewHolder(itemView);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (items == null) return 0;
        return items.size();
    }

    public static class SlideViewHolder extends RecyclingPagerAdapter.ViewHolder {

        /**
         * These initializers run after super(itemView) has set itemView, so the lookups search the
         * inflated page.
         */
        public PhotoView photoView = itemView.findViewById(R.id.imageView);
        public ImageView gifView = itemView.findViewById(R.id.imageView_gif);
        public ImageView playIcon = itemView.findViewById(R.id.play_icon);
        public View leftTouchArea = itemView.findViewById(R.id.left_transparent_view);
        public View rightTouchArea = itemView.findViewById(R.id.right_transparent_view);

        public SlideViewHolder(View itemView) {
            super(itemView);
        }

        public void setMediaType(MediaItem item) {
            MediaItem.MediaType mediaType = item.getMediaType();
            // Each case sets all three views, overwriting whatever a recycled holder showed
            // before. A video shows its still image together with the play icon.
            switch (mediaType) {
                case IMAGE:
                    photoView.setVisibility(View.VISIBLE);
                    gifView.setVisibility(View.GONE);
                    playIcon.setVisibility(View.GONE);
                    break;
                case VIDEO:
                    photoView.setVisibility(View.VISIBLE);
                    gifView.setVisibility(View.GONE);
                    playIcon.setVisibility(View.VISIBLE);
                    break;
                case GIF:
                    photoView.setVisibility(View.GONE);
                    gifView.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.GONE);
                    break;

            }
        }
    }

}
