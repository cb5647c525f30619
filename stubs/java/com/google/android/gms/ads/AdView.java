// Stand-in for AdMob's AdView: a banner view that takes a banner's height once asked to load an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdRequest adRequest;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs no ad size or unit id, unlike AdMob, which throws if they are unset.
     */
    public void loadAd(AdRequest adRequest) {
        this.adRequest = adRequest;
        requestLayout();
    }

    /** A banner's height (50 dp) once an ad is asked for; nothing before. */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(0, widthSpec), adRequest == null ? 0 : Math.round(50 * getResources().getDisplayMetrics().density));
    }
}
