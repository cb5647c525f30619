/*
 * Binds MainActivity's toolbar, its two ad views and its download status text to views found under
 * a given root, and unbind sets those fields back to null. The constructor fails at once if any of
 * the four ids is absent or has the wrong type. unbind may run only once.
 */
package com.lorrovio.pinterestdownloader.ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrovio.pinterestdownloader.R;
import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.ivMopubAdView = Utils.findRequiredViewAsType(source, R.id.adview_mopub, "field 'ivMopubAdView'", MoPubView.class);
    target.ivGoogleAdmobAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'ivGoogleAdmobAdView'", AdView.class);
    target.ivDownloadStatusTextView = Utils.findRequiredViewAsType(source, R.id.download_status, "field 'ivDownloadStatusTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.ivMopubAdView = null;
    target.ivGoogleAdmobAdView = null;
    target.ivDownloadStatusTextView = null;
  }
}
