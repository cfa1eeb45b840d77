package com.ads;

/**
 * Stand-in for an entry of the house-ad service: another app, shown by its name and image, and
 * opened at its url.
 */
public class Ad {
    public String imageUrl;
    public String appName;
    public String url;
}
