/*
 * Main screen: a grid fragment of media items, with a slideshow fragment stacked on top of it. A
 * link comes from the launching intent, the clipboard or a paste dialog; login cookies and the
 * Wi-Fi-only setting are checked, then item info is fetched on a background thread through the
 * view model's downloader. Download counts arrive through an RxJava PublishSubject and are shown
 * as "(DL=x of y)". Purchase state decides whether ads load and whether the URL-list export is
 * allowed. Cast listeners live between onResume and onPause, and the grid preferences are bound
 * between onCreate and onDestroy.
 */
package com.lorrovio.pinterestdownloader.ui;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.ButterKnife;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.lorrovio.pinterestdownloader.BaseActivity;
import com.lorrovio.pinterestdownloader.GlideApp;
import com.lorrovio.pinterestdownloader.PinBrowseHost;
import com.lorrovio.pinterestdownloader.R;
import com.lorrovio.pinterestdownloader.model.MainViewModel;
import com.lorrovio.pinterestdownloader.model.MainViewModelFactory;
import com.lorrovio.pinterestdownloader.model.MediaItem;
import com.lorrovio.pinterestdownloader.download.AppUtils;
import com.lorrovio.pinterestdownloader.download.DownloadState;
import com.lorrovio.pinterestdownloader.download.PermissionHelper;
import com.lorrovio.pinterestdownloader.settings.AppSettings;
import com.lorrovio.pinterestdownloader.settings.SettingsActivity;
import com.lorrovio.pinterestdownloader.ui.gridview.GridviewFragment;
import com.lorrovio.pinterestdownloader.ui.slideshow.SlideshowFragment;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.mobileads.MoPubView;

import java.io.File;

import me.denley.preferencebinder.BindPref;
import me.denley.preferencebinder.PreferenceBinder;

public class MainActivity extends BaseActivity implements PinBrowseHost {
    /**
     * No assignment to the view fields is shown in this class. Reads of them happen only after
     * ButterKnife.bind(this) in onCreate.
     */
    AdView ivGoogleAdmobAdView;

    MoPubView ivMopubAdView;

    Toolbar mToolbar;

    TextView ivDownloadStatusTextView;

    /**
     * castMenuItem is set each time the menu is built. This class only reads and removes
     * castOverlay.
     */
    MenuItem castMenuItem;
    IntroductoryOverlay castOverlay;
    private CastContext castContext;
    private CastStateListener castStateListener;
    private final SessionManagerListener<CastSession> castSessionListener = new CastSessionListener();
    /**
     * castSession is set when a session starts or resumes, and by the fallback lookup in onResume.
     * It is cleared only when the session that ends is the one held.
     */
    public CastSession castSession;

    /**
     * pinCount is incremented once per onPinDownloaded call and is not reset anywhere in this
     * class. It is the denominator of the status text.
     */
    private long pinCount = 0;
    /**
     * downloadProgress is reset to 0 by each startDownload, then overwritten with every count the
     * download subject emits.
     */
    private long downloadProgress;
    private GridviewFragment gridFragment;
    private MainViewModel downloadViewModel;
    private MainViewModelFactory viewModelFactory;
    /**
     * Each startDownload replaces this composite. onDestroy disposes only the current one.
     */
    private io.reactivex.disposables.CompositeDisposable subscription;
    private FirebaseAnalytics analytics;

    /**
     * currentPosition is the last slideshow position; the grid scrolls back to it when the
     * slideshow closes. positionChanges counts every position change and sets the interstitial
     * frequency.
     */
    private int currentPosition = 0;
    private int positionChanges = 0;
    /**
     * Only start, resume and end change castSession. Each of them calls invalidateOptionsMenu, so
     * onCreateOptionsMenu rebuilds the cast button. The remaining callbacks are intentionally
     * empty.
     */
    private class CastSessionListener implements SessionManagerListener<CastSession> {

        @Override
        public void onSessionEnded(CastSession session, int error) {
            // Comparing identity keeps a newer session in place if an older one reports its end
            // later.
            if (session == castSession) {
                castSession = null;
            }
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            castSession = session;
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            castSession = session;
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
        }
    }

    /**
     * Set by the first back press when no work is running; a second press while it is still true
     * finishes the activity.
     */
    boolean backPressedOnce = false;

    /**
     * Gate before fetching. A missing or empty cookie string or CSRF token sends the user to
     * login. The login result reopens the paste dialog rather than resuming this URL. The
     * Wi-Fi-only setting is checked next.
     */
    private void prepareDownload(String url)
    {
        AppSettings settings = AppSettings.getInstance();
        if (settings.cookieString==null || settings.cookieString.equalsIgnoreCase("") || settings.csrfToken==null || settings.csrfToken.equalsIgnoreCase(""))
        {
            openLogin();
            return;
        }

        // With Wi-Fi-only on and no Wi-Fi, the user is asked. Once fetches this time only. Always
        // fetches and stores false, so later calls skip the dialog. No does nothing.
        if (settings.downloadOnlyOverWifi && !AppUtils.isWifiConnected(this)) {
            // Any throwable while building or showing the dialog is swallowed, and then nothing is
            // fetched.
            try {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setIcon(R.mipmap.ic_launcher);
                dialogBuilder.setTitle(R.string.app_name);
                dialogBuilder.setMessage(R.string.ask_to_use_mobile_network_to_download);
                dialogBuilder.setCancelable(true);

                dialogBuilder.setPositiveButton(R.string.once, (dialog, which) ->
                {
                    fetchPinInfo(url);
                });

                dialogBuilder.setNeutralButton(R.string.always, (dialog, which) ->
                {
                    fetchPinInfo(url);
                    settings.setDownloadOnlyOverWifi(MainActivity.this.getApplicationContext(), false);
                });

                dialogBuilder.setNegativeButton(android.R.string.no, null);

                // dialog is an inherited field holding whichever dialog was shown last. The paste
                // dialog's Go button cancels whatever it holds at click time.
                dialog = dialogBuilder.show();
            } catch (Throwable ex) {
            }
        } else {
            fetchPinInfo(url);
        }
    }

    /**
     * Writes each item's imageUrl followed by the platform line separator into a temporary .txt
     * file in the cache directory, then hands the file to a share intent. For example, two items
     * give "u1\nu2\n" on Unix-like systems.
     */
    private void shareUrlFile()
    {
        String systemLineSeparator= System.getProperty("line.separator");
        StringBuilder sb = new StringBuilder();

        MediaItem[] items = downloadViewModel.getItems();
        for (MediaItem item : items) {
            sb.append(item.imageUrl).append(systemLineSeparator);
        }

        File tempFileLoc;
        try {
            String s = sb.toString();
            // Every item appends at least a separator, so zero length means there were no items,
            // and no file is created.
            if (s.length()==0)
            {
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.fail_to_get_pin_info, Snackbar.LENGTH_LONG);
                snackbar.setAction("Action", null);
                snackbar.show();
                return;
            }

            tempFileLoc = File.createTempFile("url",".txt", getCacheDir());
            org.apache.commons.io.FileUtils.writeStringToFile(tempFileLoc, s,"UTF-8");
            // The subject names the resource path and the body names the app and its store URL. A
            // false result and any exception both end in the same fail_to_share_file snackbar.
            if (!AppUtils.shareFileToExternalApp(this, tempFileLoc, Intent.ACTION_SEND, "URL list for " + downloadViewModel.getResourcePath(), String.format("Generated by %s %s", getResources().getString(R.string.app_name), AppUtils.getPlayStoreUrl(this)))) {
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.fail_to_share_file, Snackbar.LENGTH_LONG);
                snackbar.setAction("Action", null);
                snackbar.show();
            }
        } catch (Exception ex) {
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.fail_to_share_file, Snackbar.LENGTH_LONG);
            snackbar.setAction("Action", null);
            snackbar.show();
        }
    }

    private void showPasteDialog()
    {
        //check share action
        String url = AppUtils.extractUrl(getIntent());
        // A URL carried by the launching intent skips the dialog and goes straight to
        // prepareDownload. Only an empty result shows the dialog.
        if (url.equals("")) {

            View dialogView = LayoutInflater.from(this).inflate(R.layout.pinterest_share_demo, null);

            final EditText urlText = (EditText) dialogView.findViewById(R.id.link);
            final Button goButton = (Button) dialogView.findViewById(R.id.btn_go);

            //demo
            try {
                PhotoView imageView = (PhotoView) dialogView.findViewById(R.id.imgStep1);
                GlideApp.with(this)
                        .load(getResources().getDrawable(R.drawable.step1))
                        .thumbnail(0.5f)
                        .into(imageView);
            } catch (Throwable ex) {

            }
            try {
                PhotoView imageView = (PhotoView) dialogView.findViewById(R.id.imgStep2);
                GlideApp.with(this)
                        .load(getResources().getDrawable(R.drawable.step2))
                        .thumbnail(0.5f)
                        .into(imageView);
            } catch (Throwable ex) {

            }
            try {
                PhotoView imageView = (PhotoView) dialogView.findViewById(R.id.imgStep3);
                GlideApp.with(this)
                        .load(getResources().getDrawable(R.drawable.step3))
                        .thumbnail(0.5f)
                        .into(imageView);
            } catch (Throwable ex) {

            }
            try {
                PhotoView imageView = (PhotoView) dialogView.findViewById(R.id.imgStep4);
                GlideApp.with(this)
                        .load(getResources().getDrawable(R.drawable.step4))
                        .thumbnail(0.5f)
                        .into(imageView);
            } catch (Throwable ex) {

            }


            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard.getPrimaryClip()!=null && clipboard.getPrimaryClip().getItemCount()>0) {
                String clipboardText = clipboard.getPrimaryClip().getItemAt(0).coerceToText(this).toString();
                clipboardText = clipboardText.replace("\n","");
                if (clipboardText!=null && clipboardText.trim().toLowerCase().startsWith("http")) {
                    urlText.setText(clipboardText);
                }
            }

            // The listener is attached before the dialog exists. It reads the dialog field at
            // click time, which by then holds this paste dialog, cancels it, and starts
            // prepareDownload for a link that passes the same http prefix test.
            goButton.setOnClickListener(v -> {
                String textUrl = urlText.getText().toString();
                if (textUrl!=null && textUrl.trim().toLowerCase().startsWith("http")) {

                    if (dialog!=null) {
                        dialog.cancel();
                    }
                    prepareDownload(textUrl);

                } else {
                    Toast.makeText(MainActivity.this, "Not a valid link", Toast.LENGTH_LONG).show();
                }
            });

            try {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setIcon(R.mipmap.ic_launcher);
                dialogBuilder.setView(dialogView);
                dialogBuilder.setTitle(R.string.app_name);
                dialogBuilder.setCancelable(true);

                // The positive button opens the external app and finishes this activity. Cancel
                // only closes the dialog.
                dialogBuilder.setPositiveButton(R.string.open_pinterest, (dialog, which) ->
                {
                    AppUtils.openPinterest(MainActivity.this);
                    MainActivity.this.finish();
                });
                dialogBuilder.setNeutralButton(android.R.string.cancel, null);

                dialog = dialogBuilder.show();
            } catch (Throwable ex) {

            }
        }
        else
        {
            prepareDownload(url);
        }
    }

    /**
     * The AdMob banner is requested on every call. The MoPub SDK is initialized only if it is not
     * already, and its banner loads either at once or in the initialization callback. This runs on
     * each not-purchased status change, so repeated changes reload both banners.
     */
    private void initAds() {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        ivGoogleAdmobAdView.loadAd(adRequest);

        if(MoPub.isSdkInitialized()) {
            loadMopubBanner();
        }
        else
        {
            SdkConfiguration sdkConfiguration =
                    new SdkConfiguration.Builder(getString(R.string.mopub_banner_ad_unit)).build();

            MoPub.initializeSdk(this, sdkConfiguration, () ->
            {
                    loadMopubBanner();
            });

        }
    }
    private void loadMopubBanner() {
        // The ad unit ID must be set before loadAd.
        ivMopubAdView.setAdUnitId(getResources().getString(R.string.mopub_banner_ad_unit));
        ivMopubAdView.loadAd();
    }

    private void openLogin()
    {
        Intent intent = new Intent(this, LoginActivity.class);
        // Request code 5 is matched in onActivityResult, where RESULT_OK reopens the paste dialog.
        startActivityForResult(intent, 5);
    }

    /**
     * Purchasing is offered only when a billing processor exists and supports one-time purchases;
     * otherwise a snackbar explains it is unavailable. "premium" is the same product ID used in
     * onPinCountLimit.
     */
    private void showPurchaseDialog() {
        if (billingProcessor != null && billingProcessor.isOneTimePurchaseSupported()) {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setIcon(R.mipmap.ic_launcher);
            dialogBuilder.setTitle(R.string.purchase);
            dialogBuilder.setMessage(R.string.full_version_feature);

            dialogBuilder.setPositiveButton(R.string.purchase, (dialog, which) ->
            {
                billingProcessor.purchase(this, "premium");
            });

            dialogBuilder.setNegativeButton(android.R.string.cancel, null);

            dialog = dialogBuilder.show();
        } else {
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.google_payment_not_available, Snackbar.LENGTH_LONG);
            snackbar.setAction("Action", null);
            snackbar.show();
        }
    }

    private void showInterstitial() {
        // Purchased users never get interstitials.
        if (isPurchased())
            return;

        // The ad is built on the UI thread because callers include the download observer's
        // callbacks. The ad is loaded before its listener is set.
        this.runOnUiThread(() -> {
            InterstitialAd mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_ad_unit));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());

            // Prepare an Interstitial Ad Listener
            mInterstitialAd.setAdListener(new MainAdListener(this,mInterstitialAd));
        });
    }

    /**
     * Removes any existing overlay. If the cast button is visible, it posts the overlay runnable,
     * which defers it until the current menu or state callback has finished. The Handler binds to
     * the calling thread's looper.
     */
    private void updateCastOverlay() {
        if (castOverlay != null) {
            castOverlay.remove();
        }

        if (castMenuItem != null && castMenuItem.isVisible()) {
            new Handler().post(new CastOverlayRunnable(this));
        }
    }



    /**
     * Resets the progress count, creates a subject for the view model to push downloaded counts
     * into, and subscribes before handing it over. A PublishSubject does not replay, so
     * subscribing afterwards could miss early counts.
     */
    private void startDownload()
    {
        downloadProgress = 0;

        io.reactivex.subjects.PublishSubject<Long> downloadRx = io.reactivex.subjects.PublishSubject.create();
        subscription = new io.reactivex.disposables.CompositeDisposable();
        subscription.add(downloadRx.subscribe(
                /*onNext*/downloadedCount -> {

                    // Each count is stored and then shown through updateDownloadStatus.
                    downloadProgress = downloadedCount;
                    updateDownloadStatus();
                },
                /*onError*/ throwable ->  {
                    // On error the only visible reaction is an interstitial, which purchased users
                    // never see.
                    showInterstitial();
                },
                /*onComplete*/() -> {
                    try {
                        // The message is built on the callback's thread and the dialog on the UI
                        // thread. The dialog cannot be cancelled, so OK, and with it the
                        // interstitial, is the only way out. Any exception is swallowed.
                        final String msg = getString(R.string.download_completed, downloadViewModel.getDownloadPath());
                        this.runOnUiThread(() -> {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
                            dialogBuilder.setIcon(R.mipmap.ic_launcher);
                            dialogBuilder.setTitle(R.string.app_name);
                            dialogBuilder.setMessage(msg);
                            dialogBuilder.setCancelable(false);
                            dialogBuilder.setPositiveButton(android.R.string.ok, (dialog, which) ->
                            {
                                showInterstitial();
                            });

                            dialog = dialogBuilder.show();
                        });
                    } catch (Exception ex) {

                    }
                }));

        // Must follow the subscription above.
        downloadViewModel.startDownload(this,downloadRx);
    }

    private void updateDownloadStatus()
    {
        // Example: downloadProgress 3 and pinCount 10 give "(DL=3 of 10)". The text is set on the
        // UI thread because Rx callbacks call this method.
        final String msg = String.format("(DL=%s of %s)",downloadProgress, pinCount);
        this.runOnUiThread(()-> {
            ivDownloadStatusTextView.setText(msg);
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife.bind, and setSupportActionBar needs mToolbar,
        // so it comes after the bind.
        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);


        AppSettings.getInstance();

        setSupportActionBar(mToolbar);
        // Binding delivers the stored values right away. gridFragment is still null at this point,
        // so those first callbacks skip the grid.
        PreferenceBinder.bind(this);

        // After recreation the fragment manager has already restored the grid, so it is found by
        // tag instead of adding a second copy.
        if (savedInstanceState != null) {
            gridFragment = (GridviewFragment) getSupportFragmentManager().findFragmentByTag("GridviewFragment");
        } else {
            gridFragment = new GridviewFragment();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment, gridFragment, "GridviewFragment");
            ft.commit();
        }

        analytics = FirebaseAnalytics.getInstance(this);

        // The overlay is refreshed for every cast state except "no devices". The listener is only
        // registered in onResume.
        castStateListener = state -> {
            if (state != CastState.NO_DEVICES_AVAILABLE) {
                updateCastOverlay();
            }
        };

        try
        {
            // If this throws, castContext stays null, and onResume and onPause skip all cast
            // listener work.
            castContext = CastContext.getSharedInstance(this);
        }
        catch (Exception ex)
        {

        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps items from being inflated twice if the same menu is reused after
        // invalidateOptionsMenu.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_main, menu);

        castMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),
                menu, R.id.media_route_menu_item);
        updateCastOverlay();

        return true;
    }

    @Override
    protected void onDestroy() {
        // Cancel work, unless the retained view model carries it into the recreated activity, and
        // dispose the subscription, which is skipped if it was already disposed.
        if (!isChangingConfigurations()) downloadViewModel.cancel();
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription.clear();
        }
        // The MoPub view is destroyed and the preference binding removed, so no preference
        // callback reaches this destroyed activity.
        ivMopubAdView.destroy();
        PreferenceBinder.unbind(this);

        AppUtils.deleteOldFiles(getCacheDir(),1,true);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch ends in the super call except the early returns in the download branch.
        int id = item.getItemId();


        if (id == R.id.action_login) {
            openLogin();

        } else if (id == R.id.action_settings) {
            Intent i = new Intent(MainActivity.this, SettingsActivity.class);
            startActivityForResult(i, 1);
        } else if (id == R.id.action_slideshow) {
            // The slideshow starts at the grid's first visible position; negative positions open
            // nothing.
            int selectedPosition = gridFragment.getFirstVisiblePosition();
            if (selectedPosition >= 0) {
                showSlideshow(selectedPosition, true);
            }
        } else if (id == R.id.action_purchase) {
            showPurchaseDialog();

        } else if (id == R.id.action_download) {
            // Without storage permission, the request uses code 3, handled in
            // onRequestPermissionsResult. The user must tap again once it is granted.
            if (!PermissionHelper.hasPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                PermissionHelper.requestPermissions(this, 3, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
                return true;
            }
            else
            {
                // While a download is stopping, every download action is refused with a snackbar.
                if (downloadViewModel.isStopping())
                {
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.please_wait_while_download_stopping, Snackbar.LENGTH_LONG);
                    snackbar.setAction("Action", null);
                    snackbar.show();

                    return true;
                }

                // While preparing, the same menu item offers to cancel. Otherwise it asks to download
                // once the fetch has completed, and does nothing before that.
                if (downloadViewModel.isPreparing())
                {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setIcon(R.mipmap.ic_launcher);
                    dialogBuilder.setTitle(R.string.app_name);
                    dialogBuilder.setMessage(R.string.ask_to_stop_download);
                    dialogBuilder.setCancelable(true);

                    dialogBuilder.setPositiveButton(android.R.string.yes, (dialog, which) ->
                    {
                        downloadViewModel.cancel();
                    });
                    dialogBuilder.setNegativeButton(android.R.string.cancel, null);

                    dialog = dialogBuilder.show();
                }
                else if (!downloadViewModel.hasItems()){
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setIcon(R.mipmap.ic_launcher);
                    dialogBuilder.setTitle(R.string.app_name);
                    dialogBuilder.setMessage(R.string.ask_to_download);
                    dialogBuilder.setCancelable(true);

                    dialogBuilder.setPositiveButton(android.R.string.yes, (dialog, which) ->
                    {
                        startDownload();
                    });
                    dialogBuilder.setNegativeButton(android.R.string.cancel, null);

                    dialog = dialogBuilder.show();
                }
            }

        } else if (id == R.id.action_get_url_file) {
            if (isPurchased()) {
                // In any state other than DONE, the URL list is shared only after the user
                // confirms the in-progress warning. In DONE it is shared at once.
                if (downloadViewModel.downloader.getState() != DownloadState.DONE) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setIcon(R.mipmap.ic_launcher);
                    dialogBuilder.setTitle(R.string.app_name);
                    dialogBuilder.setMessage(R.string.board_info_download_in_progress);
                    dialogBuilder.setCancelable(true);

                    dialogBuilder.setPositiveButton(R.string.download, (dialog, which) ->
                    {
                        shareUrlFile();
                    });
                    dialogBuilder.setNegativeButton(android.R.string.cancel, null);

                    dialog = dialogBuilder.show();

                } else {
                    shareUrlFile();
                }
            }
            else
            {
                // Users without a purchase are prompted, and Purchase leads to the regular
                // purchase dialog.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setIcon(R.mipmap.ic_launcher);
                dialogBuilder.setTitle(R.string.app_name);
                dialogBuilder.setMessage(R.string.ask_to_purchase);
                dialogBuilder.setCancelable(true);

                dialogBuilder.setPositiveButton(R.string.purchase, (dialog, which) ->
                {
                    showPurchaseDialog();
                });
                dialogBuilder.setNegativeButton(android.R.string.cancel, null);

                dialog = dialogBuilder.show();
            }
        } else if (id == R.id.action_increase_column) {
            AppSettings settings = AppSettings.getInstance();
            // Increasing has no upper bound. Decreasing stops at 1, so 1 stays 1 but is still
            // saved. The grid itself changes only through the preference callback, not in these
            // branches.
            settings.numberOfGridColumns = settings.numberOfGridColumns + 1;
            settings.saveGridColumns(getApplicationContext());
        } else if (id == R.id.action_decrease_column) {
            AppSettings settings = AppSettings.getInstance();
            if (settings.numberOfGridColumns > 1) {
                settings.numberOfGridColumns = settings.numberOfGridColumns - 1;
            }
            settings.saveGridColumns(getApplicationContext());
        } else if (id == R.id.action_playstore) {
            AppUtils.openInPlayStore(this, null);
        } else if (id == R.id.action_share_app) {
            AppUtils.shareText(this, getResources().getString(R.string.share_app));

        } else if (id == R.id.action_question_by_mail) {
            AppUtils.sendFeedbackEmail(this);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Reverses onResume: the screen may sleep again, and both cast listeners are removed while
        // the activity is paused.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (castContext != null) {
            castContext.removeCastStateListener(castStateListener);
            castContext.getSessionManager().removeSessionManagerListener(castSessionListener,
                    CastSession.class);
        }
        super.onPause();
    }

    /**
     * Replaces the grid's layout manager with one of value spans. value must be at least 1,
     * because GridLayoutManager rejects smaller span counts. Before the grid exists the value is
     * only logged.
     */
    @BindPref("PrefKey_NumberOfGridColumn")
    void onPrefKey_NumberOfGridColumn(int value) {
        Log.d("PINDOWN", "NumberOfGridColumn="+value );
        if (gridFragment  !=null)
        {
            gridFragment.mRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), value));
        }
    }

    /**
     * The boolean is not used; any change just refreshes the grid.
     */
    @BindPref("PrefKey_ThumbnailView")
    void onPrefKey_ThumbnailView(boolean value) {
        if (gridFragment  !=null)
        {
            gridFragment.refreshGrid();
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem purchaseItem = menu.findItem(R.id.action_purchase);
        if (purchaseItem != null) {
            // The purchase item is hidden once purchased. invalidateOptionsMenu at the end of
            // onPurchaseStatusChanged reruns this method.
            purchaseItem.setVisible(!isPurchased());
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only request code 3 is handled. A result of -1 is treated as a denial and passed to
        // onPermissionDenied.
        if (requestCode == 3) {
            int permissionResult = PermissionHelper.handlePermissionResult(
                    MainActivity.this, 3, permissions
                    , R.string.question_request_write_storage_permission_rationale, grantResults);

            if (permissionResult == -1) {
                PermissionHelper.onPermissionDenied(this);
            }
        }
    }


    @Override
    public void onResume() {
        // The screen stays on while the activity is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (castContext != null) {
            castContext.addCastStateListener(castStateListener);
            castContext.getSessionManager().addSessionManagerListener(
                    castSessionListener, CastSession.class);
        }

        try {
            // A session started while the activity was paused would have been missed by the
            // listener, so the current one is looked up. Failures leave castSession unchanged.
            if (castSession == null) {
                castSession = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
            }
        } catch (Exception ex) {

        }

        // Redraws the status line with counts that may have changed while the activity was paused.
        updateDownloadStatus();
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        viewModelFactory = new MainViewModelFactory();
        // ViewModelProviders returns the same MainViewModel for this activity across configuration
        // changes. The new factory is used only when none exists yet. downloadViewModel is null
        // until this line runs.
        downloadViewModel = ViewModelProviders.of(this, viewModelFactory).get(MainViewModel.class);
        updateDownloadStatus();
        initBilling();
    }

    @Override
    protected void onStop() {
        super.onStop();


    }

    @Override
    public void onBackPressed() {
        // With an empty back stack, running or preparing work must be confirmed before leaving;
        // otherwise the double-press rule applies. With a non-empty back stack, only the tagged
        // slideshow is handled.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            if (downloadViewModel.isWorking() || downloadViewModel.isPreparing()) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setIcon(R.mipmap.ic_launcher);
                dialogBuilder.setTitle(R.string.app_name);
                dialogBuilder.setMessage(R.string.download_interrupt);
                dialogBuilder.setCancelable(false);

                dialogBuilder.setPositiveButton(android.R.string.yes, (dialog, which) ->
                {
                    downloadViewModel.cancel();
                    // Calling the super method bypasses this override, so the dialog does not
                    // appear again.
                    MainActivity.super.onBackPressed();
                });

                dialogBuilder.setNegativeButton(android.R.string.cancel, null);

                dialog = dialogBuilder.show();
            } else {
                //giving a pause to prevent accidental exit
                if (backPressedOnce) {
                    finish();
                } else {
                    backPressedOnce = true;
                    Toast.makeText(this, R.string.double_back_to_exit, Toast.LENGTH_SHORT).show();
                    // The runnable is posted after 2000 ms on the calling thread's looper. A
                    // second press inside that window takes the finish branch above.
                    new Handler().postDelayed(new ResetFlagRunnable(this), 2000);
                }
            }
        } else {
            SlideshowFragment f = (SlideshowFragment) getSupportFragmentManager().findFragmentByTag("SlideshowFragment");
            // If interceptBack returns true, the slideshow is popped, fullscreen and the up arrow
            // are undone, and the grid scrolls to the last slideshow position. If it returns
            // false, nothing happens here.
            if (f != null && f.interceptBack()) {
                getSupportFragmentManager().popBackStack();
                setFullscreen(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                gridFragment.scrollToPosition(currentPosition);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 only logs the returned URI and code 4 only logs. Code 5 with RESULT_OK reopens
        // the paste dialog so a freshly logged-in user is asked for a link.
        if (requestCode == 2) {
            Uri uri = data.getData();

            Log.i("Test", "Result URI " + uri);
        } else if (requestCode == 4) {
            //recheck Google play service
            Log.d("PINDOWN", "Check Google Play Service" );
        }
        else if (requestCode == 5)
        {
            if (resultCode == RESULT_OK)
            {
                showPasteDialog();
            }
        }
    }

    private void fetchPinInfo(String url)
    {
        // A fetch is ignored while the view model reports work in progress.
        if (this.downloadViewModel.isWorking()) {
            return;
        }

        // The login check and the fetch both run on this new thread, off the UI thread. Any login
        // result other than "ok" (compared case-insensitively) leads to the login screen, and a
        // false fetch result leads to a snackbar.
        new Thread(() -> {
            if (!this.downloadViewModel.downloader.login().equalsIgnoreCase("ok")) //test whether the login still works
            {
                openLogin(); //pls relogin
                return;
            }

            if (!this.downloadViewModel.downloader.downloadFromUrl(url)) {

                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.fail_to_get_pin_info, Snackbar.LENGTH_LONG);
                snackbar.setAction("Action", null);
                snackbar.show();
            }

        }).start();
    }

    @Override
    public void onPositionChanged(int position) {
        // An interstitial appears on every slideShowAdEvery-th position change; with 5, that is
        // changes 5, 10 and 15. slideShowAdEvery must not be 0, or the modulo throws.
        AppSettings settings =  AppSettings.getInstance();
        currentPosition = position;
        positionChanges++;
        if (positionChanges % settings.slideShowAdEvery ==0)
        {
            showInterstitial();
        }
    }

    /**
     * The slideshow is added on top of the grid rather than replacing it, and goes on the back
     * stack under the tag that onBackPressed looks up. The up arrow enabled here is turned off
     * again on back.
     */
    private void showSlideshow(int position, boolean slideShowMode) {
        Fragment fragment = new SlideshowFragment();

        Bundle args = new Bundle();
        args.putString("DownloadSubFolder", downloadViewModel.getResourcePath());
        args.putBoolean("SlideShowMode", slideShowMode);
        args.putInt("Position", position);

        fragment.setArguments(args);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.add(R.id.fragment, fragment,"SlideshowFragment");
        ft.addToBackStack(null);

        ft.commit();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void setFullscreen(boolean enable) {
        // Fullscreen needs both the window flag and the toolbar visibility. The action bar is
        // null-checked because it may be absent.
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        // Toggle fullscreen
        if (enable) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mToolbar.setVisibility(View.GONE);
            if (actionBar != null) {
                actionBar.hide();
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mToolbar.setVisibility(View.VISIBLE);
            if (actionBar != null) {
                actionBar.show();
            }
        }
    }

    @Override
    public void openSlideshowAt(int position) {
        // Slideshows opened this way get slideShowMode false, while the menu action passes true.
        showSlideshow(position, false);
    }

    @Override
    public void onPinDownloaded(MediaItem item) {
        // Each downloaded item raises the denominator of the status line.
        pinCount++;
        updateDownloadStatus();
    }

    @Override
    public void onPinCountLimit(long retrievedPin) {
        AppSettings settings = AppSettings.getInstance();
        if (!isPurchased())
        {
            // Shown only to users without a purchase, and only when the count equals the limit
            // exactly. With a limit of 100, 99 and 101 show nothing and 100 shows the dialog, so
            // it appears once while counting upward.
            if (retrievedPin == settings.freePinLimit ) {
                final String msg = getString(R.string.pin_info_limit_reached, String.valueOf(settings.freePinLimit));
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
                dialogBuilder.setIcon(R.mipmap.ic_launcher);
                dialogBuilder.setTitle(R.string.app_name);
                dialogBuilder.setMessage(msg);
                dialogBuilder.setCancelable(false);
                dialogBuilder.setPositiveButton(R.string.purchase, (dialog, which) ->
                {
                    if (billingProcessor != null) billingProcessor.purchase(MainActivity.this, "premium");
                });
                dialogBuilder.setNegativeButton(android.R.string.cancel, null);

                dialog = dialogBuilder.show();
            }

        }
    }

    @Override
    protected void onPurchaseStatusChanged(boolean purchased, TransactionDetails details) {

        // Both branches set ad visibility and then show the paste dialog, so every purchase status
        // change opens it. Only the non-purchased branch loads ads.
        if (purchased)
        {
            AppSettings.getInstance().markConfigReady();

            //hide ads
            ivMopubAdView.setVisibility(View.GONE);
            ivGoogleAdmobAdView.setVisibility(View.GONE);

            showPasteDialog();
        }
        else
        {
            ivMopubAdView.setVisibility(View.VISIBLE);
            ivGoogleAdmobAdView.setVisibility(View.VISIBLE);
            initAds();
            showPasteDialog();
        }

        // Reruns onPrepareOptionsMenu so the purchase item follows the new state.
        invalidateOptionsMenu();
    }
}
