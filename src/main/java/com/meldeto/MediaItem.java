/*
 * Holds one media path and whether the user has selected it.
 */
package com.meldeto;

public class MediaItem {
    public String path;
    public boolean selected;

    public MediaItem(String path) {
        this.path = path;
    }
}
