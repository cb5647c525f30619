/*
 * Shows downloaded pins in a grid whose column count comes from AppSettings. Each time the view is
 * created, it gets the activity-scoped MainViewModel, clears the adapter and subscribes to the
 * downloader's resultSubject. Each pin is added to the grid on the main thread and reported to the
 * host PinBrowseHost, and completion reports the total count. The subscription is disposed when a
 * new one replaces it and in onDestroy. A cast session listener is added in onStart and removed in
 * onStop.
 */
package com.lorrovio.pinterestdownloader.ui.gridview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.lorrovio.pinterestdownloader.PinBrowseHost;
import com.lorrovio.pinterestdownloader.R;
import com.lorrovio.pinterestdownloader.model.MainViewModel;
import com.lorrovio.pinterestdownloader.model.MainViewModelFactory;
import com.lorrovio.pinterestdownloader.model.MediaItem;
import com.lorrovio.pinterestdownloader.settings.AppSettings;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

public class GridviewFragment extends Fragment {

    private GridAdapter adapter;

    /**
     * Set by GridviewFragment_ViewBinding when ButterKnife.bind runs in onCreateView.
     */
    public RecyclerView mRecyclerView;

    private MainViewModel viewModel;
    private MainViewModelFactory viewModelFactory;

    private io.reactivex.disposables.Disposable subscription;
    /**
     * Counts the pins received on the current subscription; reset to 0 on each load and passed to
     * onPinCountLimit on completion.
     */
    private long pinCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_gridview, container, false);
        ButterKnife.bind(this, view);
        AppSettings settings = AppSettings.getInstance();
        // Needs the view bound first. GridLayoutManager extends LinearLayoutManager, which
        // getFirstVisiblePosition relies on.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), settings.numberOfGridColumns));
        adapter = new GridAdapter(getActivity(), R.color.colorPrimary);
        mRecyclerView.setAdapter(adapter);

        // Scoping the view model to the activity lets it and its downloader outlive this
        // fragment's view, so a new view subscribes again to the same resultSubject.
        viewModelFactory = new MainViewModelFactory();

        // Get the view model scoped to the activity
        viewModel = ViewModelProviders.of(getActivity(), viewModelFactory).get(MainViewModel.class);

        // Get the pins
        loadPins();
        return view;
    }

    public void refreshGrid() {
        // Rebinds every cell without changing the list, so a changed showThumbnails setting
        // reaches the visible images.
        adapter.notifyDataSetChanged();
    }
    private void loadPins() {

        adapter.clearPins(); // clear before loading again
        pinCount = 0;
        // A subscription from an earlier view would keep feeding its old adapter.
        if (subscription != null) subscription.dispose();
        // Taken once so the callbacks below report to the activity present at load time; the cast
        // fails if that activity is not a PinBrowseHost.
        PinBrowseHost browseHost = (PinBrowseHost) getActivity();


        // The three callbacks handle each pin, an error and completion. On error nothing is
        // reported and onPinCountLimit is never called.
        this.subscription = viewModel.downloader.resultSubject
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe((MediaItem item) -> {
                // Runs on the main thread because of observeOn, so changing the adapter here is
                // allowed; subscribeOn(io) only moves the subscription itself off the main thread.
                adapter.addPin(item);
                pinCount++;
                browseHost.onPinDownloaded(item);
        }, (Throwable t) -> {
                // error
            },
                ()-> {
                    // finished
                    browseHost.onPinCountLimit(pinCount);
                });

    }

    @Override
    public void onDestroy() {
        // Stops delivery into the adapter once the fragment is destroyed; if no subscription was
        // ever made, this stays null.
        if (subscription != null) {
            if (!subscription.isDisposed()) {
                subscription.dispose();
            }

        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // getSharedInstance throws when the Cast framework is unavailable; the catch lets onStop
        // complete anyway.
        try {
            CastContext.getSharedInstance(getContext()).getSessionManager()
                    .removeSessionManagerListener(sessionListener, CastSession.class);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Mirrors onStop: the same sessionListener instance is added here, so the removal there
        // matches it.
        try {
            CastContext.getSharedInstance(getContext()).getSessionManager()
                    .addSessionManagerListener(sessionListener, CastSession.class);
        } catch (Exception e) {
            // Unable to start cast framework
        }
    }

    public void scrollToPosition(int position) {
        mRecyclerView.scrollToPosition(position);
    }


    /**
     * Receives each Cast session lifecycle callback while it is registered, between onStart and
     * onStop.
     */
    private class CastSessionListener implements SessionManagerListener<CastSession>  {

        @Override
        public void onSessionEnded(final CastSession session, final int i) {
        }

        @Override
        public void onSessionResumed(final CastSession session, final boolean b) {

        }

        @Override
        public void onSessionStarting(CastSession session) {

        }

        @Override
        public void onSessionStartFailed(CastSession session, int i) {

        }

        @Override
        public void onSessionStarted(CastSession session, String s) {

        }

        @Override
        public void onSessionEnding(CastSession session) {

        }

        @Override
        public void onSessionResumeFailed(CastSession session, int i) {

        }

        @Override
        public void onSessionSuspended(CastSession session, int i) {

        }

        @Override
        public void onSessionResuming(CastSession session, String s) {

        }
    }
    /**
     * Kept as one final instance so removeSessionManagerListener gets the same object that was
     * added.
     */
    private final SessionManagerListener<CastSession> sessionListener = new CastSessionListener();


    public int getFirstVisiblePosition() {
        // The cast holds for the GridLayoutManager set in onCreateView; the call returns
        // RecyclerView.NO_POSITION (-1) when no item is visible.
        LinearLayoutManager layoutManager =
                ((LinearLayoutManager)mRecyclerView.getLayoutManager());
        return layoutManager.findFirstVisibleItemPosition();
    }

}
