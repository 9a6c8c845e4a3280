// Stand-in for the Google Mobile Ads SDK, which cannot be had here: no ad server exists.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * An empty view that takes no height, since no ad ever fills it: each load ends in the listener's
 * failure callback with "no fill".
 */
public class AdView extends View {
    private AdListener mListener;

    public AdView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    public void setAdUnitId(String adUnitId) {}

    public void setAdSize(AdSize adSize) {}

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (mListener != null) {
            post(() -> mListener.onAdFailedToLoad(new LoadAdError()));
        }
    }
}
