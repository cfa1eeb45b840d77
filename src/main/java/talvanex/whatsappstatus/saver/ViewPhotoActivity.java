package talvanex.whatsappstatus.saver;

import android.os.Bundle;
import android.view.View;

import com.ellevan.pictures.SavedPicturesFragment;
import com.meldeto.MediaItem;

import java.util.ArrayList;

/**
 * The saved pictures paged from "position"; they are saved already, so there is no Save.
 */
public class ViewPhotoActivity extends ViewStoryActivity {
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs after super.onCreate has set the layout and wired Save, and only hides the button.
        findViewById(R.id.btnSave).setVisibility(View.GONE);
    }

    /**
     * Pages SavedPicturesFragment's list rather than the intent's, so "position" indexes the same
     * order as the saved grid.
     */
    protected ArrayList<String> loadItems() {
        ArrayList<String> paths = new ArrayList<>();
        for (MediaItem item : SavedPicturesFragment.pictures) {
            paths.add(item.path);
        }
        return paths;
    }
}
