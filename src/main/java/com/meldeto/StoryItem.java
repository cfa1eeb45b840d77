/*
 * One story entry: a path, video and ad flags, and the Ad shown when isAd is set, attached after
 * construction through setAd.
 */
package com.meldeto;

import com.ads.Ad;

public class StoryItem {
    public String path;
    public boolean isVideo, isAd;
    private Ad ad;

    /**
     * isVideo stays false and ad stays null until set.
     */
    public StoryItem(String path, boolean isAd) {
        this.path = path;
        this.isAd = isAd;
    }

    public StoryItem(String path, boolean isAd, boolean isVideo) {
        this.path = path;
        this.isAd = isAd;
        this.isVideo = isVideo;
    }

    public Ad getAd() {
        return ad;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }
}
