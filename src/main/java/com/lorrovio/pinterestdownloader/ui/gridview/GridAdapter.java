/*
 * Backs a RecyclerView grid of pins: callers append MediaItems with addPin or empty the list with
 * clearPins. Each bind loads the pin image with Glide and shows a play icon for video pins. A tap
 * on an image or a play icon goes to the hosting activity's openSlideshowAt with the pin's
 * position, so the constructor needs that activity to be a PinBrowseHost. The Glide request is
 * cleared when a holder is recycled.
 */
package com.lorrovio.pinterestdownloader.ui.gridview;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrovio.pinterestdownloader.GlideApp;
import com.lorrovio.pinterestdownloader.R;
import com.lorrovio.pinterestdownloader.model.MediaItem;
import com.lorrovio.pinterestdownloader.settings.AppSettings;

import java.util.ArrayList;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.PinViewHolder> {
    /**
     * Set to a new list in the constructor; getItemCount still returns 0 if it is null.
     */
    private ArrayList<MediaItem> pins;
    private int placeholderColor = Color.WHITE;
    /**
     * Position reported to notifyItemInserted; it goes up by one on each addPin.
     */
    private int insertPosition = 0;
    private Activity activity;
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private AppSettings settings = AppSettings.getInstance();
    private com.lorrovio.pinterestdownloader.PinBrowseHost listener;


    @Override
    public void onViewRecycled(PinViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        // Without this, a slow load started for the old pin could land in a holder that now shows
        // another pin.
        GlideApp.with(activity).clear(viewHolder.image); // cancel the request
    }

    public static class PinViewHolder extends RecyclerView.ViewHolder {
        public SquareImageView image;
        public ImageView playIcon;

        public PinViewHolder(View view) {

            super(view);
            image = (SquareImageView) view.findViewById(R.id.imageView);
            playIcon = (ImageView) view.findViewById(R.id.play_icon);
        }
    }


    public void clearPins() {
        pins.clear();
        // A full refresh is needed because every position is removed at once.
        notifyDataSetChanged();
    }

    public void addPin(MediaItem item) {
        pins.add(item);
        notifyItemInserted(insertPosition);
        insertPosition++;
    }

    public GridAdapter(Activity activity, int placeholderColor) {
        this.pins = new ArrayList<MediaItem>();
        this.activity = activity;
        this.placeholderColor = placeholderColor;
        // The activity passed in must implement PinBrowseHost, or construction
        // throws ClassCastException.
        this.listener = (com.lorrovio.pinterestdownloader.PinBrowseHost) activity;
    }

    @Override
    public PinViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.gridview_layout, null);
        return new PinViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PinViewHolder holder, int i) {
        final MediaItem pin = pins.get(i);
        final ImageView image = holder.image;
        // CENTER_CROP fills the square cell and cuts off edges, while FIT_CENTER shows the whole
        // image with empty bands.
        if(settings.showThumbnails) {
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        GlideApp.with(activity.getBaseContext())
                .load(pin.imageUrl)
                .into(holder.image);

        image.setOnClickListener(view -> listener.openSlideshowAt(i));

        // if this is a video item...
        if (pin.videoUrl != null) {
            // Visibility is set in both branches because holders are reused: a holder that showed
            // a video pin must hide the icon for a still pin.
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
        }
        // The play icon opens the same slideshow position as a tap on the image.
        holder.playIcon.setOnClickListener((view)-> {
            listener.openSlideshowAt(i);
        });

    }

    @Override
    public int getItemCount() {
        return pins != null?pins.size():0;
    }
}
