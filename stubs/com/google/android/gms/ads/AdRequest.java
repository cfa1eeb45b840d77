package com.google.android.gms.ads;

/**
 * Stand-in for the ad request of the mobile ads SDK: it carries nothing, as no ad is ever asked for.
 */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
