/*
 * Robolectric tests for DownloadsActivity. Each test writes files into the saved picture or video
 * folders, opens the screen on a tab, then drives the grids, the toolbar menu, the long-press
 * lists and the custom dialogs. It checks files on disk, grid counts, toasts and started intents.
 * The helpers find the live fragments through the fragment manager and their cells through the
 * RecyclerViews; every action is followed by settle before anything is checked.
 * SavedPicturesFragment.pictures is static, so the tests read the list directly.
 */
package talvanex.whatsappstatus.saver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ellevan.pictures.SavedPicturesFragment;
import com.ellevan.pictures.StoryVideosFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 12 to 15: the Downloads screen, its saved pictures and videos, and the photo viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends JobSupport {
    /**
     * Set by open; every helper below reads it, so each test must call open first.
     */
    DownloadsActivity screen;

    DownloadsActivity open(int tab) throws Exception {
        screen = start(DownloadsActivity.class, null);
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(tab);
        settle();
        return screen;
    }

    Fragment tab(Class<? extends Fragment> type) {
        // Matches by exact class, so a subclass of the wanted fragment would not be found.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == type) {
                return fragment;
            }
        }
        // Fails the test when the pager has not created that tab's fragment.
        throw new AssertionError("no " + type.getSimpleName());
    }

    RecyclerView grid(Class<? extends Fragment> type) {
        return (RecyclerView) tab(type).getView().findViewById(R.id.recycler_view);
    }

    void menu(int id) throws Exception {
        shadowOf(screen).clickMenuItem(id);
        settle();
    }

    boolean editing() {
        // Edit mode is judged by whether the toolbar shows the delete item.
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.item_delete).isVisible();
    }

    ToggleButton toggle(Class<? extends Fragment> type, int position) {
        return (ToggleButton) cell(grid(type), position).findViewById(R.id.checkBox1);
    }

    void longPress(Class<? extends Fragment> type, int position, int action) throws Exception {
        // The two grids take the long press on different image views. The action argument picks a
        // row of the AlertDialog list that the press opens.
        cell(grid(type), position).findViewById(type == SavedPicturesFragment.class ? R.id.ivAlbumThumb : R.id.ivImage).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // On saved pictures, rows 0 to 5 share, repost, delete, set the wallpaper, hide and start
        // selecting. On saved videos, row 4 starts selecting instead, as the checks below show.
        shadowOf(dialog).clickOnItem(action);
        settle();
    }

    static void confirm() throws Exception {
        // Taps the action button of the newest custom dialog, so it both confirms a delete and
        // accepts a locker prompt.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDelete).performClick();
        settle();
    }

    static void lockerInstalled() {
        // Registering a package under this name makes AppDialogs.isPackageInstalled report the
        // locker as present.
        PackageInfo locker = new PackageInfo();
        locker.packageName = "calc.vault.gold";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(locker);
    }

    static int rateCount() {
        // Read from the default preferences, where DownloadsActivity counts opened items.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("rateCount", 0);
    }

    void writeSavedPictures(String... names) throws Exception {
        for (int i = 0; i < names.length; i++) {
            // Each later name gets a larger third argument, and the newest-first checks rely on
            // the last name given being the newest.
            write(savedPictures(), names[i], 1000000L * (i + 1));
        }
    }

    @Test
    public void savedPicturesAreListedNewestFirstAndOpenTheViewer() throws Exception {
        writeSavedPictures("old.jpg", "mid.gif", "new.png", "skip.txt");
        open(0);
        // skip.txt is not an image, so three of the four files are listed.
        assertEquals(3, grid(SavedPicturesFragment.class).getAdapter().getItemCount());
        assertTrue(SavedPicturesFragment.pictures.get(0).path.endsWith("new.png"));
        assertTrue(SavedPicturesFragment.pictures.get(2).path.endsWith("old.jpg"));

        // Clicking the middle cell should ask for the viewer at position 1 and raise the open
        // count once.
        cell(grid(SavedPicturesFragment.class), 1).findViewById(R.id.ivAlbumThumb).performClick();
        Intent intent = next(screen);
        assertEquals(ViewPhotoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, rateCount());

        // Starting the viewer with that intent checks the other side: it pages all three saved
        // pictures and hides Save.
        ViewPhotoActivity viewer = start(ViewPhotoActivity.class, intent);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, viewer.findViewById(R.id.btnSave).getVisibility());
    }

    @Test
    public void emptyFoldersShowTheEmptyTextsAndTheVideosFolderIsMade() throws Exception {
        open(0);
        TextView pictures = (TextView) tab(SavedPicturesFragment.class).getView().findViewById(R.id.tvLoading);
        TextView videos = (TextView) tab(StoryVideosFragment.class).getView().findViewById(R.id.tvLoading);
        assertEquals("You don't have any saved picture stories", pictures.getText().toString());
        assertEquals("You don't have any saved story videos", videos.getText().toString());
        // Opening the screen makes the videos folder even when nothing has been saved.
        assertTrue(savedVideos().isDirectory());

        menu(R.id.item_edit);
        // Edit is refused on an empty grid, and the toolbar stays out of edit mode.
        assertEquals("There is no items to edit", ShadowToast.getTextOfLatestToast());
        assertFalse(editing());
    }

    @Test
    public void aSavedStatusShowsUpInDownloads() throws Exception {
        // Saves through the status viewer's own button, then checks that the Downloads grid lists
        // the copy.
        File status = write(statusDir(), "s.jpg", 0);
        ViewStoryActivity viewer = start(ViewStoryActivity.class, new Intent()
                .putExtra("items", new ArrayList<>(Arrays.asList(status.getPath()))));
        viewer.findViewById(R.id.btnSave).performClick();
        open(0);
        assertEquals(1, grid(SavedPicturesFragment.class).getAdapter().getItemCount());
    }

    @Test
    public void savedPictureLongPressSharesRepostsSetsWallpaperAndDeletes() throws Exception {
        writeSavedPictures("old.jpg", "new.png");
        open(0);
        String newest = SavedPicturesFragment.pictures.get(0).path;
        longPress(SavedPicturesFragment.class, 0, 0);
        Intent share = next(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(newest, ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        // With activity checks on, starting an intent that no installed app resolves throws; the
        // repost step turns that into a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        longPress(SavedPicturesFragment.class, 0, 1);
        assertEquals("Instagram is not installed on your phone to perform repost", ShadowToast.getTextOfLatestToast());

        longPress(SavedPicturesFragment.class, 0, 3);
        assertEquals("Wallpaper Set", ShadowToast.getTextOfLatestToast());
        // The shadow wallpaper manager holds a bitmap, so a real set call was made.
        assertNotNull(shadowOf(WallpaperManager.getInstance(screen)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        longPress(SavedPicturesFragment.class, 0, 2);
        confirm();
        assertFalse(new File(newest).exists());
        assertEquals(1, grid(SavedPicturesFragment.class).getAdapter().getItemCount());
        assertTrue(SavedPicturesFragment.pictures.get(0).path.endsWith("old.jpg"));
        cell(grid(SavedPicturesFragment.class), 0).findViewById(R.id.ivAlbumThumb).performClick();
        // After the delete, old.jpg sits at position 0 and a click opens the viewer at 0, so
        // positions follow the shrunken list.
        assertEquals(0, next(screen).getIntExtra("position", -1));
    }

    @Test
    public void savedPicturesMenuSelectsSharesAndDeletes() throws Exception {
        writeSavedPictures("a.jpg", "b.jpg", "c.jpg");
        open(0);
        menu(R.id.item_edit);
        assertTrue(editing());
        assertEquals(View.VISIBLE, toggle(SavedPicturesFragment.class, 0).getVisibility());
        // With nothing selected, delete, share and hide each stop at a toast.
        menu(R.id.item_delete);
        assertEquals("No items selected to delete", ShadowToast.getTextOfLatestToast());
        menu(R.id.item_share);
        assertEquals("Select atLeast one item to share", ShadowToast.getTextOfLatestToast());
        menu(R.id.item_hide);
        assertEquals("Please select some items to lock", ShadowToast.getTextOfLatestToast());

        // Select all checks every cell, shown here by the last one, and share then titles the
        // chooser with the count, 3.
        menu(R.id.item_selectall);
        assertTrue(toggle(SavedPicturesFragment.class, 2).isChecked());
        menu(R.id.item_share);
        assertEquals("Share 3 pictures using..", next(screen).getStringExtra(Intent.EXTRA_TITLE));
        // Cancel leaves edit mode and hides the check boxes again.
        menu(R.id.item_cancel);
        assertFalse(editing());
        assertEquals(View.GONE, toggle(SavedPicturesFragment.class, 0).getVisibility());

        // Row 5 enters edit mode with the pressed cell already checked.
        longPress(SavedPicturesFragment.class, 1, 5);
        assertTrue(editing());
        assertTrue(toggle(SavedPicturesFragment.class, 1).isChecked());
        toggle(SavedPicturesFragment.class, 2).performClick();
        // A released back key on the fragment's view also leaves edit mode and drops the
        // selection.
        tab(SavedPicturesFragment.class).getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(editing());

        menu(R.id.item_edit);
        toggle(SavedPicturesFragment.class, 0).performClick();
        toggle(SavedPicturesFragment.class, 2).performClick();
        // Cells 0 and 2 go after confirm, leaving only b.jpg on disk and one cell in the grid.
        menu(R.id.item_delete);
        confirm();
        assertEquals(Arrays.asList("b.jpg"), Arrays.asList(savedPictures().list()));
        assertEquals(1, grid(SavedPicturesFragment.class).getAdapter().getItemCount());
        assertFalse(editing());

        menu(R.id.item_rate);
        // The rate item opens a link with the market scheme.
        assertEquals("market", next(screen).getData().getScheme());
    }

    @Test
    public void aPictureThatCannotBeDeletedStaysInTheGrid() throws Exception {
        writeSavedPictures("a.jpg");
        // A folder with a file in it is listed by its name but refuses delete().
        write(new File(savedPictures(), "b.jpg"), "inside", 0);
        open(0);
        menu(R.id.item_edit);
        menu(R.id.item_selectall);
        menu(R.id.item_delete);
        confirm();
        // The folder survives the delete and stays listed, while a.jpg is gone.
        assertEquals(Arrays.asList("b.jpg"), Arrays.asList(savedPictures().list()));
        assertEquals(1, grid(SavedPicturesFragment.class).getAdapter().getItemCount());
    }

    @Test
    public void hidingPicturesNeedsTheLockerAndAMoveRemovesThem() throws Exception {
        writeSavedPictures("a.jpg", "b.jpg", "c.jpg");
        open(0);
        // Without the locker installed, hide shows the INSTALL prompt, whose button opens the
        // store listing.
        longPress(SavedPicturesFragment.class, 0, 4);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("INSTALL", ((TextView) prompt.findViewById(R.id.tvDelete)).getText().toString());
        confirm();
        assertEquals("market://details?id=calc.vault.gold", next(screen).getDataString());

        lockerInstalled();
        longPress(SavedPicturesFragment.class, 0, 4);
        confirm();
        // With the locker present, hide starts it for a result with doCut true, and RESULT_OK
        // drops the moved picture, taking the grid from 3 to 2.
        Intent locker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("ACTION_LOCK_GOLD_SHARE_ACTIVITY", locker.getAction());
        assertTrue(locker.getBooleanExtra("doCut", false));
        shadowOf(screen).receiveResult(locker, Activity.RESULT_OK, null);
        assertEquals(2, grid(SavedPicturesFragment.class).getAdapter().getItemCount());

        menu(R.id.item_edit);
        toggle(SavedPicturesFragment.class, 1).performClick();
        menu(R.id.item_hide);
        // Cancelling the move prompt still starts the locker, but with doCut false. The grid stays
        // at 2 after the result, and edit mode ends.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlCancel).performClick();
        locker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertFalse(locker.getBooleanExtra("doCut", true));
        shadowOf(screen).receiveResult(locker, Activity.RESULT_OK, null);
        assertEquals(2, grid(SavedPicturesFragment.class).getAdapter().getItemCount());
        assertFalse(editing());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checks on, nothing answers the locker's action, so accepting the prompt
        // leads to the UPDATE prompt instead.
        longPress(SavedPicturesFragment.class, 0, 4);
        confirm();
        assertEquals("UPDATE", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete)).getText().toString());
    }

    @Test
    public void savedVideosPlayShareRepostAndDelete() throws Exception {
        write(savedVideos(), "a.mp4", 0);
        write(savedVideos(), "b.mkv", 0);
        write(savedVideos(), "c.avi", 0);
        open(1);
        RecyclerView grid = grid(StoryVideosFragment.class);
        // The grid lists two of these three files.
        assertEquals(2, grid.getAdapter().getItemCount());
        cell(grid, 1).findViewById(R.id.ivImage).performClick();
        Intent play = next(screen);
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // A saved video opens with its position as index, not -9, so the player hides Save.
        assertEquals(1, play.getIntExtra("index", -1));
        assertEquals(1, rateCount());
        String second = play.getStringExtra("videoPath");

        longPress(StoryVideosFragment.class, 1, 0);
        Intent share = next(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(second, shared.getPath());
        // Shared as a file-scheme Uri on the video's own path.
        assertEquals("file", shared.getScheme());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        longPress(StoryVideosFragment.class, 1, 1);
        // Repost with no app to handle it ends in a toast.
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());

        longPress(StoryVideosFragment.class, 1, 2);
        confirm();
        assertFalse(new File(second).exists());
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void savedVideosMenuSelectsSharesHidesAndDeletes() throws Exception {
        for (String name : new String[]{"a.mp4", "b.mp4", "c.mp4"}) {
            write(savedVideos(), name, 0);
        }
        open(1);
        menu(R.id.item_edit);
        assertTrue(editing());
        menu(R.id.item_delete);
        assertEquals("No items selected to delete", ShadowToast.getTextOfLatestToast());
        menu(R.id.item_share);
        assertEquals("Select atLeast one item to share", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 3; i++) {
            toggle(StoryVideosFragment.class, i).performClick();
        }
        // With all three already checked by hand, select all unchecks every cell, and a second
        // press checks them again.
        menu(R.id.item_selectall);
        assertFalse(toggle(StoryVideosFragment.class, 0).isChecked());
        menu(R.id.item_selectall);
        assertTrue(toggle(StoryVideosFragment.class, 0).isChecked());
        menu(R.id.item_share);
        assertEquals("Share 3 videos using..", next(screen).getStringExtra(Intent.EXTRA_TITLE));
        menu(R.id.item_hide);
        // Hide without the locker shows the INSTALL prompt.
        assertEquals("INSTALL", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete)).getText().toString());
        tab(StoryVideosFragment.class).getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(editing());

        lockerInstalled();
        // On the videos grid, row 4 enters edit mode with cell 0 checked; adding cell 2 sends two
        // paths to the locker.
        longPress(StoryVideosFragment.class, 0, 4);
        toggle(StoryVideosFragment.class, 2).performClick();
        menu(R.id.item_hide);
        confirm();
        Intent locker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(2, locker.getStringArrayListExtra(Intent.EXTRA_STREAM).size());
        shadowOf(screen).receiveResult(locker, Activity.RESULT_OK, null);
        // The accepted move takes two cells from three, and edit mode ends.
        assertEquals(1, grid(StoryVideosFragment.class).getAdapter().getItemCount());
        assertFalse(editing());

        menu(R.id.item_edit);
        toggle(StoryVideosFragment.class, 0).performClick();
        menu(R.id.item_delete);
        confirm();
        assertEquals(0, grid(StoryVideosFragment.class).getAdapter().getItemCount());
        // The last cell's delete empties the grid. The two files handed to the locker stay on
        // disk, since nothing in the test moves them, and the empty text shows again.
        assertEquals(2, savedVideos().list().length);
        assertEquals(View.VISIBLE, tab(StoryVideosFragment.class).getView().findViewById(R.id.tvLoading).getVisibility());
    }
}
