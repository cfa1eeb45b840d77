package talvanex.whatsappstatus.saver;

import android.os.Bundle;

import com.meldeto.MediaPagerAdapter;

/**
 * The Recent screen over what was saved: the same tabs, with SavedPicturesFragment and
 * StoryVideosFragment.
 */
public class DownloadsActivity extends RecentStoriesActivity {
    // The context of the saved tabs' dialogs.
    public static DownloadsActivity instance;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Set after super.onCreate and cleared in onDestroy, so the static holds no destroyed
        // screen.
        instance = this;
        // Replaces the adapter the parent set up, so the strip must be given the pager again;
        // setViewPager reads the adapter once.
        pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager(), tabTitles, tabTitles.length, false);
        pager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(pager);
    }

    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    public void onPhotoOpened() {
        countOpened();
    }

    public void onVideoOpened() {
        countOpened();
    }

    // The count that RecentStoriesActivity reads before it shows an interstitial.
    private void countOpened() {
        // Read, add one and write back; commit writes synchronously, so the count is stored before
        // the next open.
        prefEditor.putInt("rateCount", prefs.getInt("rateCount", 0) + 1);
        prefEditor.commit();
    }
}
