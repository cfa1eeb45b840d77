package com.ads;

/**
 * Stand-in for a house-ad entry as the home row takes it: path is the ad's url, its identity in
 * the row.
 */
public class AdItem extends Ad {
    public String path;
}
