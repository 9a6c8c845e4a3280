// Stand-in for the Google Mobile Ads SDK, which cannot be had here: no ad server exists.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
