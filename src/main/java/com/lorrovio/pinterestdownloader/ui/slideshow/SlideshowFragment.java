/*
 * Shows the media items emitted by the shared MainViewModel's downloader in a full-screen pager.
 * onCreate reads the start position, subscribes to the downloader in one-second batches that are
 * appended to a list shared with the adapter, and schedules fullscreen; onCreateView then attaches
 * that adapter to the pager. The position field is the single cursor, read or written by the
 * page-change listener, menu actions, move methods, casting and the saved state. While running is
 * true, a CountDownTimer calls autoAdvance, and playing mirrors the host's fullscreen state.
 * onStop stops the timer, and onDestroy ends the subscription and releases the adapter.
 */
package com.lorrovio.pinterestdownloader.ui.slideshow;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import butterknife.ButterKnife;

import com.lorrovio.pinterestdownloader.GlideApp;
import com.lorrovio.pinterestdownloader.PinBrowseHost;
import com.lorrovio.pinterestdownloader.R;
import com.lorrovio.pinterestdownloader.download.AppUtils;
import com.lorrovio.pinterestdownloader.download.PermissionHelper;
import com.lorrovio.pinterestdownloader.model.MainViewModel;
import com.lorrovio.pinterestdownloader.model.MainViewModelFactory;
import com.lorrovio.pinterestdownloader.model.MediaItem;
import com.lorrovio.pinterestdownloader.settings.AppSettings;
import com.lorrovio.pinterestdownloader.ui.MainActivity;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SlideshowFragment extends Fragment implements SlideshowListener {

    /**
     * Filled by ButterKnife.bind from R.id.pager; it is null before onCreateView.
     */
    public ViewPagerCustomDuration mViewPager;
    private SlideshowAdapter pagerAdapter;
    private MainViewModelFactory viewModelFactory;
    private MainViewModel viewModel;
    private io.reactivex.disposables.Disposable disposable;
    /**
     * Only loadItems appends to this list, and the adapter holds the same list.
     */
    private ArrayList<MediaItem> items = new ArrayList<>();
    /**
     * Whether the host is in fullscreen, as last set by setPlaying; clicks and back presses toggle
     * it.
     */
    private boolean playing = false;
    /**
     * Index of the shown item, -1 when none was given. It may point past the loaded items until
     * enough batches arrive.
     */
    int position = -1;
    private boolean slideShowMode = false;
    /**
     * Set once the first batch that reaches position has scrolled the pager there.
     */
    private boolean started = false;
    /**
     * Checked by autoAdvance, so timer ticks after stopSlideshow move nothing.
     */
    private boolean running = false;
    private SlideshowTimer timer;

    //region Overridden Methods

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_slideshow, container, false);
        // Must run before mViewPager is used below, since it assigns that field through the
        // generated binding.
        ButterKnife.bind(this, view);

        //Initialize view pager
        mViewPager.setVisibility(View.GONE);
        mViewPager.setAdapter(pagerAdapter);
        // Keeps two pages alive on each side, so up to five holders can be bound at once.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setPageTransformer(false, new SlideTransformer());
        // A scale other than 1 slows down or speeds up page animations, provided the pager's
        // scroller swap succeeded.
        mViewPager.setScrollDurationFactor(AppSettings.scale);
        mViewPager.addOnPageChangeListener(new PageChangeListener(this));

        // Scrolls only if items are already loaded, for example when the view is recreated;
        // otherwise loadItems scrolls when the batch arrives.
        this.scrollToPage(position);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Menu
        setHasOptionsMenu(true);

        //ViewModel
        viewModelFactory = new MainViewModelFactory();
        // Scoped to the activity, so every fragment in that activity gets the same instance and
        // downloader.
        viewModel = ViewModelProviders.of(getActivity(), viewModelFactory).get(MainViewModel.class);

        //Bundle
        Bundle args = getArguments();
        // getArguments() must be non-null here; it carries SlideShowMode and Position.
        slideShowMode = args.getBoolean("SlideShowMode", false);
        position = args.getInt("Position", -1);

        if (savedInstanceState != null) {
            // A saved position overrides the argument, so a recreated fragment reopens on the page
            // it last showed.
            position = savedInstanceState.getInt("Position", position);
        }

        //Data
        this.loadItems();

        //Adapter
        pagerAdapter = new SlideshowAdapter(SlideshowFragment.this, items, this);

        //Automatically show the slideshow UI unless slideshow
        if (!slideShowMode) {
            // Outside slideshow mode, fullscreen turns on 2 seconds after creation, as playing
            // goes from false to true. In slideshow mode, startSlideshow turns it on instead.
            Handler handler = new Handler();
            //delay in millisecs
            int delay = 2000;
            handler.postDelayed(() -> {
                playing = !playing;
                setPlaying(playing);
            }, delay);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first, so this fragment's menu replaces the entries already present.
        menu.clear();
        inflater.inflate(R.menu.menu_image_fullscreen, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.action_fragment_download: {
                // Without storage permission, the request is sent with code 3 and this call does
                // not start the download.
                if (!PermissionHelper.hasPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    PermissionHelper.requestPermissions(getActivity(), 3, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
                    return true;
                }
                downloadCurrent();
                break;
            }

            case R.id.action_fragment_share: {
                shareCurrent();
                break;
            }

            case R.id.action_fragment_slideshow:
                startSlideshow();
                break;

            case R.id.action_fragment_copy_url: {
                // Ignores the action until the current item has loaded.
                if (position < 0 || position >= items.size()) break;
                AppUtils.copyToClipboard(getContext(), items.get(position).imageUrl);
                break;
            }

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate.
        outState.putInt("Position", position);
    }

    //endregion

    private void downloadCurrent() {
        MediaItem item;
        // Download folder under the view model's resource path.
        String path = AppSettings.getInstance().getDownloadPath(viewModel.getResourcePath());
        if (position < 0 || position >= items.size()) return;
        item = items.get(position);

        //Check if file exists
        File result = item.toCacheFile(path);
        // An existing file is reported as downloaded without fetching it again. Otherwise, Glide
        // downloads the preferred URL to its own cache file and DownloadRequestListener copies it
        // to result; the request runs in the background and is not awaited.
        if (result.exists()) {
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.download_successfully,
                    Snackbar.LENGTH_LONG);
            snackbar.setAction("Action", null);
            snackbar.show();
            return;
        }

        //fetch
        GlideApp.with(this)
                .asFile()
                .load(item.getPreferredUrl())
                .listener(new DownloadRequestListener(this, result))
                .submit();
    }

    private void startSlideshow() {
        // Set before the delayed start so autoAdvance acts on the first tick; setPlaying(true)
        // turns on fullscreen.
        running = true;
        setPlaying(true);
        // Seconds between pages, converted to milliseconds below.
        int delay = AppSettings.getInstance().slideShowDuration;
        Handler handler = new Handler();
        // CountDownTimer ticks once on start. With a duration of 5, pages therefore move at 5 s,
        // 10 s, 15 s and so on. Long.MAX_VALUE keeps it from finishing in practice. A timer from
        // an earlier start is cancelled, so only one advances the pages.
        handler.postDelayed(() -> {
            if (timer != null) timer.cancel();
            timer = new SlideshowTimer(this, Long.MAX_VALUE, delay * 1000);
            timer.start();
        }, delay * 1000);
    }

    private void stopSlideshow() {
        // autoAdvance checks this flag, so any tick after this call moves nothing.
        running = false;
        if (timer != null) timer.cancel();
    }

    private void loadItems() {
        // buffer collects the downloader's emissions into one list per second, so the pager
        // refreshes at most once a second. observeOn delivers each list on the main thread, where
        // items and the adapter are touched. Because delivery is posted to the main thread, it
        // cannot run before onCreate returns, so pagerAdapter is already set. Errors and
        // completion are ignored.
        disposable = viewModel.downloader.resultSubject.buffer(1, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(batch -> {
                    //NEXT
                    //set position and cast
                    for (MediaItem item : batch) {
                        items.add(item);
                    }

                    // The adapter shares items, so this refresh is what makes the new entries
                    // appear.
                    pagerAdapter.notifyDataSetChanged();

                    // Runs once, for the first batch that holds the item at position. It scrolls,
                    // starts the slideshow if requested, and casts.
                    if (!started && position >= 0 && position < items.size()) {
                        Log.d("PINDOWN", "Current item = " + position);
                        scrollToPage(position);
                        //Slideshow mode. don't bother with the controls.
                        if (slideShowMode) startSlideshow();
                        started = true;
                        castItem(position);
                    }
                }, error -> {
                }, () -> {
                });

    }

    public boolean interceptBack() {
        // Always stops the slideshow. Returns false after leaving fullscreen, and true when the
        // fragment was not in fullscreen.
        stopSlideshow();
        if (playing) {
            setPlaying(false);
            return false;
        }
        return true;
    }

    public void shareCurrent() {
        MediaItem item;
        if (position < 0 || position >= items.size()) return;
        item = items.get(position);
        // Shares the preferred URL, not a downloaded file.
        String path = item.getPreferredUrl();

        //Share intent
        Intent intent = AppUtils.buildShareChooser(getContext(), path);
        // A null chooser is reported with the download-failed message.
        if (intent != null)
            startActivity(intent);
        else {
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.download_fail,
                    Snackbar.LENGTH_LONG);
            snackbar.setAction("Action", null);
            snackbar.show();
        }
    }



    public void autoAdvance() {
        // Called by SlideshowTimer on each tick. Ignores ticks after stopSlideshow and ticks
        // before any item exists.
        if (!running) return;
        if (items.size() == 0) return;

        // At the last item moveNext returns false, which ends the slideshow and leaves fullscreen;
        // with 3 items, the tick at position 2 stops it.
        if (!moveNext()) {
            stopSlideshow();
            setPlaying(false);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels the timer.
        this.stopSlideshow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposes the stream and releases the adapter. After this, bindView returns without
        // binding.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        //unwire pagerAdapter
        pagerAdapter.release();
    }


    /**
     * Called from PageChangeListener and from the first batch in loadItems, so pos must index a
     * loaded item. The host must be MainActivity. Without a cast session or remote client, the
     * method returns without doing anything.
     */
    final void castItem(int pos) {
        MainActivity host = (MainActivity) getActivity();
        MediaItem item = items.get(pos);

        //Check if session is ready
        CastSession session = host.castSession;
        if (session == null) return;

        //Get the client
        RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
        if (remoteMediaClient == null) return;

        // Starts the item from the beginning and plays it at once on the receiver.
        MediaLoadOptions options = new MediaLoadOptions.Builder()
                .setAutoplay(true)
                .setPlayPosition(0)
                .build();

        remoteMediaClient.load(item.toMediaInfo(), options);
    }

    private void scrollToPage(int position) {
        // Out-of-range positions are ignored, which keeps the pager hidden until the first valid
        // scroll.
        if (position >= 0 && position < items.size()) {
            // Scrolls smoothly; when the page changes, PageChangeListener sets position again and
            // casts the item.
            mViewPager.setCurrentItem(position, true);
            mViewPager.setVisibility(View.VISIBLE);
        }
    }

    private void setPlaying(boolean play) {
        PinBrowseHost host = (PinBrowseHost) getActivity();
        // With no activity attached, playing is left unchanged.
        if (host != null) {
            host.setFullscreen(play);
            playing = play;
        }
    }

    @Override
    public void onItemClick(MediaItem item, boolean controlsShown) {
        // Toggles fullscreen, and leaving fullscreen also stops the slideshow. controlsShown is
        // not used.
        playing = !playing;
        setPlaying(playing);
        if (!playing) stopSlideshow();
    }

    @Override
    public boolean movePrevious() {
        boolean moved = false;

        if (items.size() == 0) return moved;

        // At position 0 or -1, nothing moves and false is returned.
        if (position > 0) {
            position--;
            moved = true;
            scrollToPage(position);
        }

        return moved;
    }

    @Override
    public boolean moveNext() {
        boolean moved = false;
        if (items.size() == 0) return moved;

        // From -1 this moves to item 0. At the last index it returns false, which autoAdvance uses
        // to end the slideshow.
        if (position < items.size() - 1) {
            position++;
            moved = true;
            scrollToPage(position);
        }

        return moved;
    }

    private static class SlideshowTimer extends CountDownTimer {
        /**
         * Weak, so a running timer does not keep a destroyed fragment in memory; once the fragment
         * is collected, ticks no longer reach it.
         */
        private final WeakReference<SlideshowFragment> fragmentRef;

        public SlideshowTimer(SlideshowFragment fragment, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (fragmentRef == null) return;
            if (fragmentRef.get() == null) return;
            fragmentRef.get().autoAdvance();
        }

        @Override
        public void onFinish() {
            Log.d("", "stop");
        }
    }
}
