// Stand-in for the Google Mobile Ads SDK, which cannot be had here: no ad server exists.
package com.google.android.gms.ads;

import android.content.Context;

/** An anchored banner: the given width in dp and a standard banner height of 50 dp. */
public class AdSize {
    private final int mHeight;

    private AdSize(int height) {
        mHeight = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(50);
    }

    public int getHeight() {
        return mHeight;
    }
}
