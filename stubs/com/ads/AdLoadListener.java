package com.ads;

import java.util.ArrayList;

/**
 * Stand-in for the house-ad service's callback.
 */
public interface AdLoadListener {
    void onItemsLoaded(ArrayList<AdItem> adItems);

    void onStatusesUpdated();
}
