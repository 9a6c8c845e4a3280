// Stand-in for the Google Mobile Ads SDK, which cannot be had here: no ad server exists.
package com.google.android.gms.ads;

/** The "no fill" error that every load ends with here. */
public class LoadAdError {
}
