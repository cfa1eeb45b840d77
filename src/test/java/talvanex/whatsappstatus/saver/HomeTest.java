/*
 * Robolectric tests for the home screen and the help screen. Each test seeds the status folder,
 * and sometimes an ads.json in the app's files folder, before it launches MainActivity through
 * JobSupport's launch or start. Those helpers wait for background loads to finish, so the row is
 * complete when checks run. The row is read in two ways: from the activity's statuses list,
 * flattened by row into plain strings, and from RecyclerView cells laid out by cell. Started
 * intents are captured by the activity shadow and taken in order with next.
 */
package talvanex.whatsappstatus.saver;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.meldeto.StoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 to 6: the home row, its ads, opening a status, updating the row, the home buttons and
 * menu, and help.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends JobSupport {

    static void ads(String... names) throws Exception {
        StringBuilder json = new StringBuilder("[");
        for (String name : names) {
            // A comma goes in only once the builder holds more than the opening bracket, so it
            // comes before every entry but the first.
            json.append(json.length() > 1 ? "," : "").append("{\"appName\":\"").append(name)
                    .append("\",\"imageUrl\":\"\",\"url\":\"http://ads.example/").append(name).append("\"}");
        }
        // The writer is closed before the method returns, so the whole file is on disk before any
        // activity starts and reads it.
        try (FileWriter out = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "ads.json"))) {
            out.write(json.append("]").toString());
        }
    }

    /**
     * Maps each entry to "ad:" plus its app name, or to the file's base name, so expectations
     * compare as short strings and don't depend on full paths.
     */
    static List<String> row(MainActivity home) {
        List<String> names = new ArrayList<>();
        for (StoryItem item : home.statuses) {
            names.add(item.isAd ? "ad:" + item.getAd().appName : new File(item.path).getName());
        }
        return names;
    }

    @Test
    public void homeRowShowsStatusFilesReversedWithVideosMarked() throws Exception {
        // The four supported lowercase names are mixed with an uppercase .JPG, a .jpeg and a .txt.
        // The expectation keeps only the four, so the other three must stay out of the row.
        for (String name : new String[]{"a.jpg", "b.png", "c.gif", "d.mp4", "E.JPG", "f.jpeg", "g.txt"}) {
            write(statusDir(), name, 0);
        }
        List<String> expected = new ArrayList<>();
        // Each wanted name is put at the front, in listFiles order, so the row must be the folder
        // listing reversed. For example, a listing of a, b, c, d expects d, c, b, a.
        for (File file : statusDir().listFiles()) {
            if (Arrays.asList("a.jpg", "b.png", "c.gif", "d.mp4").contains(file.getName())) {
                expected.add(0, file.getName());
            }
        }
        ActivityController<MainActivity> controller = launch(MainActivity.class, null);
        MainActivity home = controller.get();
        assertEquals(expected, row(home));
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Only the video cell shows the ivPlay overlay. (video + 1) % 4 picks another of the four
        // cells, wrapping to 0 when the video is last.
        int video = expected.indexOf("d.mp4");
        assertEquals(View.VISIBLE, cell(list, video).findViewById(R.id.ivPlay).getVisibility());
        assertEquals(View.GONE, cell(list, (video + 1) % 4).findViewById(R.id.ivPlay).getVisibility());

        // A file added after launch shows up only once pause and resume reload the folder, and
        // settle lets that load finish.
        write(statusDir(), "h.png", 0);
        controller.pause().resume();
        settle();
        assertTrue(row(home).contains("h.png"));
    }

    @Test
    public void homeRowIsHiddenWithoutStatuses() throws Exception {
        // The status folder is left empty here.
        MainActivity home = start(MainActivity.class, null);
        assertEquals(View.GONE, home.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void adsStandAtEveryEighthPlaceAndOpenTheirLink() throws Exception {
        // Three ads and nine pictures give 11 entries. The first ad is at 0, seven pictures fill 1
        // to 7, the second ad is at 8, and two pictures fill 9 and 10. The third ad's slot, 16,
        // lies past the end, so it is not placed.
        ads("One", "Two", "Three");
        for (int i = 0; i < 9; i++) {
            write(statusDir(), i + ".jpg", 0);
        }
        MainActivity home = start(MainActivity.class, null);
        List<String> row = row(home);
        assertEquals(11, row.size());
        assertEquals("ad:One", row.get(0));
        assertEquals("ad:Two", row.get(8));
        assertFalse(row.contains("ad:Three"));

        RecyclerView list = (RecyclerView) home.findViewById(R.id.recyclerView);
        View ad = cell(list, 0);
        assertEquals("One", ((TextView) ad.findViewById(R.id.tvAppName)).getText().toString());
        // Tapping the ad's image must fire ACTION_VIEW with that ad's url.
        ad.findViewById(R.id.ivStoryImage).performClick();
        Intent intent = next(home);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://ads.example/One"), intent.getData());
    }

    @Test
    public void aReloadInsertsTheAdsAgain() throws Exception {
        ads("One");
        write(statusDir(), "a.jpg", 0);
        // A reload right after launch must leave exactly one ad in front of the file, with the ad
        // neither dropped nor doubled.
        MainActivity home = launch(MainActivity.class, null).pause().resume().get();
        settle();
        assertEquals(Arrays.asList("ad:One", "a.jpg"), row(home));
    }

    @Test
    public void tappingAPictureOpensTheViewerOverPicturesOnly() throws Exception {
        ads("One");
        write(statusDir(), "a.jpg", 0);
        write(statusDir(), "b.mp4", 0);
        write(statusDir(), "c.png", 0);
        MainActivity home = start(MainActivity.class, null);
        List<String> row = row(home);
        // The row holds the ad, two pictures and a video. The viewer's items list holds only the
        // two pictures, so the later of them sits at position 1 there.
        int last = Math.max(row.indexOf("a.jpg"), row.indexOf("c.png"));
        cell((RecyclerView) home.findViewById(R.id.recyclerView), last).findViewById(R.id.ivStoryImage).performClick();

        Intent intent = next(home);
        assertEquals(ViewStoryActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<String> items = intent.getStringArrayListExtra("items");
        assertEquals(2, items.size());
        assertEquals(1, intent.getIntExtra("position", -1));
        // items carries paths in row order, which is why the tapped cell's path sits at index 1.
        assertEquals(home.statuses.get(last).path, items.get(1));

        // A video at its row index goes to the player with index -9. RecentTest shows that this
        // value keeps the player's save button, while 0 hides it.
        home.openStatus(row.indexOf("b.mp4"));
        intent = next(home);
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(-9, intent.getIntExtra("index", 0));
        assertTrue(intent.getStringExtra("videoPath").endsWith("b.mp4"));
    }

    @Test
    public void addAndRemoveStatusUpdateTheRow() throws Exception {
        MainActivity home = start(MainActivity.class, null);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recyclerView);
        // On an empty row, the first added path makes the list visible; the path need not exist on
        // disk.
        home.addNewStatus("/s/first.jpg");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        home.addNewStatus("/s/second.jpg");
        home.addNewStatus("/s/third.jpg");
        // The first entry keeps position 0 and each later one goes in at index 1, so third lands
        // ahead of second.
        assertEquals(Arrays.asList("first.jpg", "third.jpg", "second.jpg"), row(home));
        // Removal is matched by path, and the adapter count must drop with it.
        home.removeStatus("/s/third.jpg");
        assertEquals(Arrays.asList("first.jpg", "second.jpg"), row(home));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void homeButtonsAndMenuOpenTheirScreens() throws Exception {
        MainActivity home = start(MainActivity.class, null);
        home.findViewById(R.id.browseInsta).performClick();
        assertEquals(RecentStoriesActivity.class.getName(), next(home).getComponent().getClassName());
        home.findViewById(R.id.btnHelp).performClick();
        assertEquals(QuickUseActivity.class.getName(), next(home).getComponent().getClassName());
        home.findViewById(R.id.btnDownloads).performClick();
        // Downloads is started for result with request code 999. The peek leaves the intent in
        // place, so the next call still returns it.
        assertEquals(999, shadowOf(home).peekNextStartedActivityForResult().requestCode);
        assertEquals(DownloadsActivity.class.getName(), next(home).getComponent().getClassName());

        // The share item wraps its text intent in a chooser; the inner intent's text must equal
        // shareString.
        shadowOf(home).clickMenuItem(R.id.action_share);
        Intent chooser = next(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(home.getString(R.string.shareString), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateFallsBackToTheWebPageWithoutAStoreApp() throws Exception {
        MainActivity home = start(MainActivity.class, null);
        // With activity checking on, an intent that no activity resolves fails to start. Only the
        // store web page is registered through handle, so the rate action must fall back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        handle(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + home.getPackageName())));
        shadowOf(home).clickMenuItem(R.id.action_rate);
        assertEquals("http", next(home).getData().getScheme());
    }

    /**
     * Registers a made-up browser as the resolver for exactly this intent, so that intent, and
     * only it, resolves.
     */
    static void handle(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "some.browser";
        info.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void helpShowsItsTextsAndCloseFinishes() throws Exception {
        QuickUseActivity help = start(QuickUseActivity.class, null);
        // All eight text views must hold non-empty text.
        for (int id : new int[]{R.id.tvOne, R.id.tvTwo, R.id.tvThree, R.id.tvFour, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4}) {
            assertFalse(((TextView) help.findViewById(id)).getText().toString().isEmpty());
        }
        help.findViewById(R.id.btnClose).performClick();
        assertTrue(help.isFinishing());
    }
}
