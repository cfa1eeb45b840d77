/*
 * Runs the home screen: it scans a status folder on external storage for media files, lists them
 * newest first in a horizontal RecyclerView, and splices loaded ad items into that list.
 * LoadStatusesTask reads the folder off the main thread and hands the result to showStatuses. That
 * method replaces the shared statuses list, passes it to the adapter and inserts the last ads
 * again through onItemsLoaded. The adapter and the statuses list must stay in step, so each insert
 * or removal here is followed by the matching notify call on the adapter.
 */
package talvanex.whatsappstatus.saver;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.meldeto.StoryAdapter;
import com.meldeto.StoryItem;
import com.ads.AdItem;
import com.ads.AdLoadListener;
import com.ads.AdLoaderTask;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.utils.common.AppUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class MainActivity extends AppCompatActivity implements AdLoadListener {
    /**
     * Set in onCreate and cleared in onDestroy, so code that reaches this screen through the
     * static field sees null once the activity is destroyed.
     */
    public static MainActivity instance;
    SharedPreferences prefs;
    Button browseInstaButton;
    /**
     * Shared by the adapter and every method here. After onItemsLoaded it holds ad entries at
     * positions 0, 8, 16 and so on among the statuses, and showStatuses replaces the list object
     * on each reload.
     */
    ArrayList<StoryItem> statuses = new ArrayList<StoryItem>();
    private RecyclerView recyclerView;
    StoryAdapter adapter;
    private AdView adView;
    LinearLayoutManager layoutManager;
    /**
     * Most recent ad list from the loader, kept so that a freshly scanned status list can get the
     * same ads again without another load.
     */
    ArrayList<AdItem> lastItems;

    /**
     * Images open in a pager over only the image entries, so the tapped position is translated
     * into an index within that filtered list. Anything else goes to the video player with its
     * path and a fixed index of -9.
     */
    public void openStatus(int position) {
        StoryItem storyItem = statuses.get(position);
        String ext = AppUtils.getExtension(storyItem.path);
        if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("gif")) {
            ArrayList<String> imagePaths = new ArrayList<>();
            int pos = 0;
            boolean isFound = false;
            for (StoryItem item : statuses) {
                if (AppUtils.isImage(item.path)) {
                    imagePaths.add(item.path);
                    // Example: for statuses [video, imgA, imgB], tapping imgB gives imagePaths
                    // [imgA, imgB] and pos 1. The isFound flag keeps the first match if the same
                    // path appears twice.
                    if (!isFound && item.path.equals(storyItem.path)) {
                        pos = imagePaths.size() - 1;
                        isFound = true;
                    }
                }
            }
            Intent intent = new Intent(getApplicationContext(), ViewStoryActivity.class);
            intent.putExtra("position", pos);
            intent.putExtra("items", imagePaths);
            startActivity(intent);
            return;
        }
        Intent intent = new Intent(MainActivity.this, VideoPlayerActivity.class);
        intent.putExtra("videoPath", storyItem.path);
        intent.putExtra("index", -9);
        startActivity(intent);
    }

    /**
     * Finds the first entry with a matching path by walking the list with a counter, then removes
     * that entry and notifies the adapter of that exact position, so only that row animates out.
     */
    public void removeStatus(String path) {
        if (statuses != null && adapter != null) {
            int index = 0;
            Iterator<StoryItem> it = statuses.iterator();
            while (it.hasNext()) {
                if (it.next().path.equals(path))
                    break;
                index++;
            }
            statuses.remove(index);
            adapter.notifyItemRemoved(index);
        }
    }

    /**
     * Positions are checked against the list size as it grows, so each ad is followed by seven
     * statuses. Example: with 10 statuses and 3 ads, the first ad goes to 0 (size 11), the second
     * to 8 (size 12), and the third stops because 12 <= 16. An empty list gets no ads.
     */
    @Override
    public void onItemsLoaded(ArrayList<AdItem> adItems) {
        int i = 0;
        // null means the previously loaded items are inserted again
        if (adItems == null) {
            adItems = this.lastItems;
        } else {
            this.lastItems = adItems;
        }
        if (!adItems.isEmpty()) {
            // one item at every eighth position, as long as the list reaches it
            for (AdItem adItem : adItems) {
                StoryItem adStory = new StoryItem(adItem.path, true);
                adStory.setAd(adItem);
                if (statuses.size() <= i) {
                    break;
                }
                statuses.add(i, adStory);
                adapter.notifyItemInserted(i);
                i += 8;
            }
            // If the list was showing its start, scrolling back to 0 brings the ad just inserted
            // at position 0 into view.
            if (layoutManager.findFirstVisibleItemPosition() == 0) {
                layoutManager.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onStatusesUpdated() {
    }

    /**
     * Background scan of the status folder. A new instance is started from onCreate and again from
     * each onResume.
     */
    private class LoadStatusesTask extends AsyncTask<Void, Void, ArrayList<StoryItem>> {
        private LoadStatusesTask() {
        }

        protected ArrayList<StoryItem> doInBackground(Void... params) {
            return loadStatuses(params);
        }

        protected ArrayList<StoryItem> loadStatuses(Void... params) {
            ArrayList<StoryItem> items = new ArrayList<StoryItem>();
            // If this folder is missing or unreadable, listFiles returns null and the task returns
            // an empty list.
            String statusesDir = Environment.getExternalStorageDirectory() + "/Whatsapp/Media/.Statuses/";
            File[] files = new File(statusesDir).listFiles(new FileFilter() {
                public boolean accept(File file) {
                    String name = file.getName();
                    // The suffix match is case-sensitive, so a name ending in .JPG or .jpeg is
                    // left out.
                    return name.endsWith(".mp4") || name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".gif");
                }
            });
            if (files != null) {
                AppUtils.sortOldestFirst(files);
                for (File file : files) {
                    // Files that AppUtils.isImage accepts use the two-argument StoryItem
                    // constructor; all others use the three-argument form with a trailing true.
                    if (AppUtils.isImage(file.getName())) {
                        items.add(new StoryItem(file.getAbsolutePath(), false));
                    } else {
                        items.add(new StoryItem(file.getAbsolutePath(), false, true));
                    }
                }
            }

            if (!items.isEmpty()) {
                // The files were sorted oldest first; reversing puts the newest first.
                Collections.reverse(items);
            }
            return items;
        }

        /**
         * Runs on the main thread through onPostExecute. Swapping in the new list drops any ads
         * held in the old one, which is why the stored lastItems are inserted again right after
         * setStories.
         */
        protected void showStatuses(ArrayList<StoryItem> items) {
            statuses = items;
            if (statuses.isEmpty()) {
                // An empty scan hides the list entirely.
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
            }
            adapter.setStories(statuses);
            if (lastItems != null) {
                onItemsLoaded(null);
            }
            super.onPostExecute(items);
        }

        protected void onPostExecute(ArrayList<StoryItem> items) {
            showStatuses(items);
        }
    }

    /**
     * Can be called from any thread, because the work is posted to the main thread before it
     * touches the list or the adapter.
     */
    public void addNewStatus(final String path) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (adapter != null) {
                    if (statuses.isEmpty()) {
                        recyclerView.setVisibility(View.VISIBLE);
                        statuses.add(new StoryItem(path, false));
                        adapter.notifyItemInserted(0);
                    } else {
                        // A non-empty list gets the new entry at index 1, leaving whatever sits at
                        // index 0 in place; for instance, [ad, s1] becomes [ad, new, s1].
                        statuses.add(1, new StoryItem(path, false));
                        try {
                            adapter.notifyItemInserted(1);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "notify", Toast.LENGTH_SHORT).show();
                            // If the targeted notify throws, a full refresh brings the adapter
                            // back in line with the list.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts the ad loader, wires up the banner and the buttons, and then builds the adapter
     * around the current statuses list. The adapter must exist before the folder scan starts,
     * because showStatuses calls adapter.setStories.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        new AdLoaderTask(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        this.adView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // The banner container is made visible only after an ad has actually loaded.
                findViewById(R.id.rl_ad).setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
        browseInstaButton = (Button) findViewById(R.id.browseInsta);
        browseInstaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), RecentStoriesActivity.class));
            }
        });
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        findViewById(R.id.btnHelp).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), QuickUseActivity.class));
            }
        });
        findViewById(R.id.btnDownloads).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivityForResult(new Intent(getApplicationContext(), DownloadsActivity.class), 999);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Horizontal and not reversed, so index 0 sits at the left edge.
        layoutManager = new LinearLayoutManager(instance, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StoryAdapter(MainActivity.this, statuses);
        recyclerView.setAdapter(adapter);
        new LoadStatusesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.instasave, menu);
        return true;
    }

    /**
     * Destroys the banner and clears instance so that the static field does not keep hold of this
     * destroyed activity.
     */
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        instance = null;
        super.onDestroy();
    }

    /**
     * Share sends the shareString resource as plain text through a chooser. Rate first tries the
     * store app's market: URI and, when no app can handle it, falls back to the web page for the
     * same package.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_share) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.TEXT", getResources().getString(R.string.shareString));
            startActivity(Intent.createChooser(intent, "Share via"));
        } else if (itemId == R.id.action_rate) {
            try {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * The banner is paused and resumed together with the activity.
     */
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        // The adapter is set in onCreate, so every resume, the first one included, rescans the
        // folder and rebuilds the list.
        if (adapter != null) {
            new LoadStatusesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        super.onResume();
    }
}
