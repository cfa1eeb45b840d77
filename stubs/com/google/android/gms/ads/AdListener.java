package com.google.android.gms.ads;

/**
 * Stand-in for the ad listener of the mobile ads SDK; the stand-in ads never load, so
 * onAdLoaded is never called by them.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
