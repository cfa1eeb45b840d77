/*
 * Supplies the pages of a fragment pager. The alternate flag picks which pair of fragments fills
 * positions 0 and 1, count fixes how many pages the pager asks for, and titles gives each page's
 * label by index.
 */
package com.meldeto;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ellevan.pictures.RecentPicturesFragment;
import com.ellevan.pictures.RecentVideosFragment;
import com.ellevan.pictures.SavedPicturesFragment;
import com.ellevan.pictures.StoryVideosFragment;

public class MediaPagerAdapter extends FragmentPagerAdapter {

    CharSequence titles[];
    int count;
    boolean alternate;

    public MediaPagerAdapter(FragmentManager fm, CharSequence titles[], int count, boolean alternate) {
        super(fm);
        this.alternate = alternate;
        this.titles = titles;
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        // Without alternate, page 0 is SavedPicturesFragment and page 1 is StoryVideosFragment;
        // with it, RecentPicturesFragment and RecentVideosFragment.
        if (!alternate) {
            if (position == 0) {
                return new SavedPicturesFragment();
            } else if (position == 1) {
                return new StoryVideosFragment();
            }
        } else {
            if (position == 0) {
                return new RecentPicturesFragment();
            } else if (position == 1) {
                return new RecentVideosFragment();
            }
        }
        // Reached for any position other than 0 or 1.
        return null;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles must hold at least count entries, because the pager asks for titles up to count
        // minus one.
        return titles[position];
    }
}
