/*
 * Tests for the Recent screen with its picture and video tabs, the story viewer, the video player,
 * the rate dialog, and a sweep over every screen's visible texts and images. Grids are found
 * through the fragment manager by exact fragment class. Status files are written before launch,
 * because the screens read the folder when they start. Saves are checked by listing the saved
 * pictures and saved videos folders, which must hold exactly the copied names.
 */
package talvanex.whatsappstatus.saver;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ellevan.pictures.RecentPicturesFragment;
import com.ellevan.pictures.RecentVideosFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 7 to 11: the Recent screen, its two grids, the story viewer and the video player.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentTest extends JobSupport {

    /**
     * Matches the exact class, so subclasses do not count. It returns the first attached
     * fragment's recycler_view and fails the test when no such fragment is attached.
     */
    static RecyclerView grid(RecentStoriesActivity screen, Class<? extends Fragment> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == type) {
                return (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void recentScreenHasTwoTabsOverThePagerAndGoesBack() throws Exception {
        RecentStoriesActivity screen = start(RecentStoriesActivity.class, null);
        ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.tabLayout);
        // The tabs are direct TextView children of tabLayout with uppercase labels, and clicking
        // one must move the pager to its page.
        assertEquals("PICTURES", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("VIDEOS", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
        tabs.getChildAt(0).performClick();
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
        // The up item alone must finish the screen.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rateDialogShowsOnReturnUntilRated() throws Exception {
        ActivityController<RecentStoriesActivity> controller = launch(RecentStoriesActivity.class, null);
        // There is no dialog on first launch. On each return it shows: cancel only dismisses it
        // until the next resume, while rate opens a market URI and stores isRated. After that, a
        // resume creates no new dialog, so the latest dialog stays the same object.
        assertNull(ShadowDialog.getLatestDialog());
        controller.pause().resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rlCancel).performClick();
        assertFalse(dialog.isShowing());

        controller.pause().resume();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rlRate).performClick();
        assertEquals("market", next(controller.get()).getData().getScheme());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(controller.get()).getBoolean("isRated", false));

        controller.pause().resume();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backWithAHighCountAndNoLoadedInterstitialJustLeaves() throws Exception {
        // rateCount is 3 before launch, and no interstitial has loaded, so back must finish the
        // screen at once.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("rateCount", 3).commit();
        RecentStoriesActivity screen = start(RecentStoriesActivity.class, null);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void recentPicturesGridOpensTheViewerAndSavesOnLongPress() throws Exception {
        write(statusDir(), "a.jpg", 0);
        write(statusDir(), "b.png", 0);
        write(statusDir(), "c.mp4", 0);
        RecentStoriesActivity screen = start(RecentStoriesActivity.class, null);
        RecyclerView grid = grid(screen, RecentPicturesFragment.class);
        // Only pictures count, 2 of the 3 files, in a three-column grid; the video grid below has
        // two columns.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        cell(grid, 1).findViewById(R.id.ivAlbumThumb).performClick();
        Intent intent = next(screen);
        assertEquals(ViewStoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("position", -1));
        ArrayList<String> items = intent.getStringArrayListExtra("items");
        assertEquals(2, items.size());

        // A long press copies the file under its own name, so the saved folder must list exactly
        // the name at items index 1.
        cell(grid, 1).findViewById(R.id.ivAlbumThumb).performLongClick();
        assertEquals(Arrays.asList(new File(items.get(1)).getName()), Arrays.asList(savedPictures().list()));
    }

    @Test
    public void recentVideosGridPlaysAsAStatusAndSavesOnLongPress() throws Exception {
        write(statusDir(), "a.jpg", 0);
        write(statusDir(), "c.mp4", 0);
        RecentStoriesActivity screen = start(RecentStoriesActivity.class, null);
        RecyclerView grid = grid(screen, RecentVideosFragment.class);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        cell(grid, 0).findViewById(R.id.ivImage).performClick();
        Intent intent = next(screen);
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(-9, intent.getIntExtra("index", 0));
        cell(grid, 0).findViewById(R.id.ivImage).performLongClick();
        assertEquals(Arrays.asList("c.mp4"), Arrays.asList(savedVideos().list()));
    }

    @Test
    public void emptyStatusFolderShowsTheEmptyText() throws Exception {
        RecentStoriesActivity screen = start(RecentStoriesActivity.class, null);
        // tvLoading is a sibling of the grid in the fragment's layout and must be visible when the
        // folder is empty.
        View empty = ((View) grid(screen, RecentPicturesFragment.class).getParent()).findViewById(R.id.tvLoading);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void storyViewerStartsAtThePositionAndSavesTheShownPicture() throws Exception {
        ArrayList<String> items = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.png", "c.gif"}) {
            items.add(write(statusDir(), name, 0).getPath());
        }
        // The pager must open at the given position, 1, and save copies the picture shown there,
        // b.png.
        ViewStoryActivity viewer = start(ViewStoryActivity.class,
                new Intent().putExtra("items", items).putExtra("position", 1));
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        viewer.findViewById(R.id.btnSave).performClick();
        assertEquals(Arrays.asList("b.png"), Arrays.asList(savedPictures().list()));
    }

    @Test
    public void videoPlayerPlaysAndSavesOnlyAStatus() throws Exception {
        String path = write(statusDir(), "c.mp4", 0).getPath();
        VideoPlayerActivity player = start(VideoPlayerActivity.class,
                new Intent().putExtra("videoPath", path).putExtra("index", -9));
        VideoView video = (VideoView) player.findViewById(R.id.videoView);
        // With index -9 the player gets the path, starts playing and offers save. The same file
        // with index 0 must hide the save button.
        assertEquals(path, shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        player.findViewById(R.id.btnSave).performClick();
        assertEquals(Arrays.asList("c.mp4"), Arrays.asList(savedVideos().list()));

        player = start(VideoPlayerActivity.class, new Intent().putExtra("videoPath", path).putExtra("index", 0));
        assertEquals(View.GONE, player.findViewById(R.id.btnSave).getVisibility());
    }

    /**
     * Walks the view tree recursively. Each shown TextView must hold non-blank text, which covers
     * buttons since they extend TextView. Each shown ImageView needs a drawable or a background.
     * Hidden views are skipped.
     */
    static void wordsAndArt(View view) {
        if (view instanceof TextView && view.isShown()) {
            assertFalse(((TextView) view).getText().toString().trim().isEmpty());
        }
        if (view instanceof ImageView && view.isShown()) {
            assertTrue(((ImageView) view).getDrawable() != null || view.getBackground() != null);
        }
        // The instanceof test sits in the loop condition, so a plain view runs zero rounds.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            wordsAndArt(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void everyScreenHasWordsOnItsButtonsAndArtInItsImages() throws Exception {
        // One intent feeds all six screens: items and videoPath point at the picture, and index -9
        // keeps the player's save button visible.
        String picture = write(statusDir(), "a.jpg", 0).getPath();
        write(statusDir(), "b.mp4", 0);
        write(savedPictures(), "c.jpg", 0);
        write(savedVideos(), "d.mp4", 0);
        Intent intent = new Intent().putExtra("items", new ArrayList<>(Arrays.asList(picture))).putExtra("videoPath", picture).putExtra("index", -9);
        // This screen stays open to host the delete dialog at the end.
        RecentStoriesActivity recent = start(RecentStoriesActivity.class, null);
        for (Class<? extends android.app.Activity> type : Arrays.asList(MainActivity.class, QuickUseActivity.class,
                RecentStoriesActivity.class, DownloadsActivity.class, ViewStoryActivity.class, VideoPlayerActivity.class)) {
            final View screen = start(type, intent).getWindow().getDecorView();
            // Retries up to 101 times with a settle between tries, because texts or images set by
            // background loads can arrive late. The last failure is rethrown.
            for (int i = 0; ; i++) {
                try {
                    wordsAndArt(screen);
                    break;
                } catch (AssertionError e) {
                    if (i == 100) throw e;
                    settle();
                }
            }
        }
        // The delete dialog is shown with null as its second argument, and its window gets the
        // same check.
        AppDialogs.showDeleteDialog(recent, null);
        wordsAndArt(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }
}
