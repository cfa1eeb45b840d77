/*
 * Lists the .mp4 and .mkv files in a StoryVideos folder under the public Movies directory and
 * shows them newest first in a two-column grid with an ad banner. A background task fills the
 * shared videos list, and the same list is handed to the adapter, so later removals through either
 * one change what refreshEmptyState counts. A tap plays a video and a long press opens an action
 * dialog. The options menu switches between a default group and an edit group as selectionMode
 * changes. Bulk or single deletion runs on background tasks, and hiding sends paths to a locker
 * app whose result comes back under request code 216.
 */
package com.ellevan.pictures;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.meldeto.GridSpacingDecoration;
import com.meldeto.MediaItem;
import com.meldeto.VideoAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.utils.common.AppUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;

import talvanex.whatsappstatus.saver.AppDialogs;
import talvanex.whatsappstatus.saver.DownloadsActivity;
import talvanex.whatsappstatus.saver.R;
import talvanex.whatsappstatus.saver.VideoPlayerActivity;

/**
 * The adapter reports taps and long presses here once onPostExecute registers this fragment as
 * both listeners; no clicks arrive before the folder scan finishes.
 */
public class StoryVideosFragment extends Fragment implements
        VideoAdapter.VideoClickListener, VideoAdapter.VideoLongClickListener{
    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    Context context;
    public static StoryVideosFragment instance;
    /**
     * Filled on the background thread and then reversed in onPostExecute. The adapter is built on
     * this same list, so its indexes match the positions the adapter reports.
     */
    ArrayList<MediaItem> videos = new ArrayList<>();
    /**
     * Chooses which menu group is visible and whether the back key clears the selection instead of
     * leaving the screen.
     */
    private boolean selectionMode;
    Menu menu;
    /**
     * Row last tapped or long-pressed; the single delete, refreshCurrentItem and a move with
     * nothing selected all act on this index.
     */
    int selectedPosition;
    private AdView adView;
    TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is final because the ad listener below reads it to show the ad container.
        final View view = inflater.inflate(R.layout.frag_videos, container, false);

        adView = (AdView) view.findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        // The ad container stays as laid out until an ad has loaded, and only then is made
        // visible.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                view.findViewById(R.id.rl_ad).setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });

        emptyView = (TextView) view.findViewById(R.id.tvLoading);
        emptyView.setTypeface(AppUtils.typeface);
        // Built once here and captured by the background task, so the scan always reads this one
        // folder.
        final String storyDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/StoryVideos";
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new GridSpacingDecoration(5));

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                File videosDir = new File(storyDir);
                // Creating the folder on first run lets listFiles return an empty array rather
                // than null, which gives the "no videos" message instead of a blank grid.
                if (!videosDir.exists()) {
                    videosDir.mkdirs();
                }
                // This unfiltered listing is only used as a null check, since listFiles returns
                // null when the path is not a readable directory.
                File[] videoArray = videosDir.listFiles();
                if (videoArray != null) {
                    File[] videos1 = videosDir.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            String fileName = file.getName();
                            // The suffix check is case-sensitive, so "clip.mp4" is listed but
                            // "clip.MP4" is not.
                            return fileName.endsWith(".mp4") || fileName.endsWith(".mkv");
                        }
                    });
                    AppUtils.sortOldestFirst(videos1);

                    for (File aVideos1 : videos1) {
                        videos.add(new MediaItem(aVideos1.getAbsolutePath()));
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The files were sorted oldest first by lastModified; reversing puts the newest
                // video first.
                if (!videos.isEmpty()) {
                    Collections.reverse(videos);
                }

                // The adapter gets the fragment's own list, not a copy, so later adapter removals
                // shrink videos too.
                adapter = new VideoAdapter(context, videos);

                // use a grid layout in the recyclerview
                GridLayoutManager gll = new GridLayoutManager(context, 2);
                recyclerView.setLayoutManager(gll);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(adapter);
                adapter.setClickListener(StoryVideosFragment.this);
                adapter.setLongClickListener(StoryVideosFragment.this);

                // show a message if no videos are available
                refreshEmptyState();
            }
        }.execute();

        return view;
    }

    private void refreshEmptyState() {
        if (videos.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setText("You don't have any saved story videos");
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops the row at selectedPosition; it does nothing if the scan has not yet built the
     * adapter.
     */
    public void refreshCurrentItem() {
        if (adapter != null) {
            adapter.removeAt(selectedPosition);
        }
    }

    @Override
    public void onItemClick(int position) {
        // Stored so later actions know which row the user opened.
        selectedPosition = position;
        String path = videos.get(position).path;
        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
        // The player receives both the file path and its grid index.
        intent.putExtra("videoPath", path);
        intent.putExtra("index", position);
        startActivity(intent);

        if (DownloadsActivity.instance != null) {
            DownloadsActivity.instance.onVideoOpened();
        }

    }

    private boolean moveAfterResult;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 216 must match the request code used in showMoveOrKeepDialog, or the list will not
        // update after hiding.
        if (requestCode == 216) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a move removes rows, because a copy leaves the original file in place.
                if (moveAfterResult) {
                    ArrayList<MediaItem> selectedItems = adapter.getSelectedItems();
                    if (selectedItems.size() > 0) {
                        videos.removeAll(selectedItems);
                    } else {
                        // With nothing multi-selected, the item came from the long-press Hide
                        // action. For example, a long press on row 3 sets selectedPosition to 3,
                        // and RESULT_OK then removes index 3 through the int overload of remove.
                        videos.remove(selectedPosition);
                    }
                }
                // Both move and copy end selection mode and restore the default menu.
                selectionMode = false;
                menu.setGroupVisible(R.id.defaultMenu, true);
                menu.setGroupVisible(R.id.editedMenu, false);
                adapter.clearSelection();
                refreshEmptyState();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set here and cleared in onDestroy, so the static reference points at a live fragment
        // only between those calls.
        instance = this;
        setHasOptionsMenu(true);
        // The application context is kept for the adapter, toasts and package lookups, and
        // outlives the activity.
        context = getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu m, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.view_album, m);
        // Kept so menu actions and the delete task can switch group visibility later without
        // waiting for the menu to be rebuilt.
        menu = m;
        // When the menu is rebuilt, it shows the group that matches the current selectionMode.
        if (!selectionMode) {
            m.setGroupVisible(R.id.defaultMenu, true);
            m.setGroupVisible(R.id.editedMenu, false);
        } else {
            m.setGroupVisible(R.id.defaultMenu, false);
            m.setGroupVisible(R.id.editedMenu, true);
        }
        super.onCreateOptionsMenu(m, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status;
        final ArrayList<String> selectedPaths;
        final ArrayList<MediaItem> selectedItems;
        Intent intent;
        // Before the folder scan ends there is no grid to select from.
        if (adapter == null) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.item_selectall:
                adapter.toggleSelectAll();
                status = super.onOptionsItemSelected(item);
                break;

            case R.id.item_edit:
                // An empty grid never enters selection mode; the toast handles the click, so true
                // is returned.
                if (videos.size() < 1) {
                    Toast.makeText(getActivity(), "There is no items to edit", Toast.LENGTH_SHORT).show();
                    status = true;
                } else {
                    menu.setGroupVisible(R.id.defaultMenu, false);
                    menu.setGroupVisible(R.id.editedMenu, true);
                    selectionMode = true;
                    // Passes -1, where the long-press "Select Multiple" path passes the pressed
                    // row.
                    adapter.selectAt(-1, 0);
                    status = super.onOptionsItemSelected(item);
                }
                break;

            case R.id.item_delete:
                selectedItems = adapter.getSelectedItems();
                if (selectedItems.size() < 1) {
                    Toast.makeText(context, "No items selected to delete", Toast.LENGTH_SHORT).show();
                    status = true;
                } else {
                    // Files are deleted only after the user confirms. The captured selectedItems
                    // list is the one the task walks.
                    AppDialogs.showDeleteDialog(DownloadsActivity.instance, new AppDialogs.DeleteCallback() {
                        @Override
                        public void onConfirm() {
                            new BulkDeleteTask(selectedItems).execute();
                        }
                    });
                    status = super.onOptionsItemSelected(item);
                }
                break;

            case R.id.item_cancel:
                selectionMode = false;
                menu.setGroupVisible(R.id.defaultMenu, true);
                menu.setGroupVisible(R.id.editedMenu, false);
                adapter.clearSelection();
                status = super.onOptionsItemSelected(item);
                break;

            case R.id.item_hide:
                selectedPaths = adapter.getSelectedPaths();
                if (selectedPaths.isEmpty()) {
                    Toast.makeText(context, "Please select some items to lock", Toast.LENGTH_SHORT).show();
                    status = true;
                } else {
                    // Hiding needs the locker app; without it, an install prompt is shown and no
                    // paths are sent.
                    if (AppDialogs.isPackageInstalled("calc.vault.gold", context.getPackageManager())) {
                        showMoveOrKeepDialog(selectedPaths);
                    } else {
                        AppDialogs.showInstallDialog(DownloadsActivity.instance);
                    }
                    status = super.onOptionsItemSelected(item);
                }
                break;

            case R.id.item_share:

                selectedPaths = adapter.getSelectedPaths();
                if (selectedPaths.size() < 1) {
                    Toast.makeText(context, "Select atLeast one item to share", Toast.LENGTH_SHORT).show();
                    status = true;
                } else {
                    intent = new Intent();
                    // ACTION_SEND_MULTIPLE carries all selected files as a list of file URIs under
                    // EXTRA_STREAM.
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Story videos share");
                    intent.setType("video/*");

                    ArrayList<Uri> videoUris = new ArrayList<>();
                    for (String s : selectedPaths) {
                        videoUris.add(Uri.fromFile(new File(s)));
                    }

                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, videoUris);
                    // The chooser title counts the URIs, so three selected paths give "Share 3
                    // videos using..".
                    startActivity(Intent.createChooser(intent, "Share " + videoUris.size() + " videos using.."));

                    status = super.onOptionsItemSelected(item);
                }
                break;
            default:
                status = super.onOptionsItemSelected(item);
        }
        return status;
    }

    /**
     * Reuses the delete dialog layout with relabeled buttons. Both buttons send the same action
     * and request code and differ only in doCut and moveAfterResult.
     */
    private void showMoveOrKeepDialog(final ArrayList<String> paths) {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_delete, null);
        TextView titleTv = (TextView) view.findViewById(R.id.textView1);
        titleTv.setTypeface(AppUtils.typeface);
        titleTv.setText("HIDE OPTIONS");
        TextView bodyTv = (TextView) view.findViewById(R.id.tv_dialogText);
        bodyTv.setTypeface(AppUtils.typeface);
        bodyTv.setText("choose option for your selected video(s)");

        dialog.setContentView(view);
        ((TextView) view.findViewById(R.id.tvDelete)).setText("MOVE");
        ((TextView) view.findViewById(R.id.tvCancel)).setText("KEEP A COPY");

        view.findViewById(R.id.rlDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must be set before the activity starts, because onActivityResult reads it to
                // decide whether to drop the rows.
                moveAfterResult = true;
                Intent intent = new Intent("ACTION_LOCK_GOLD_SHARE_ACTIVITY");
                intent.putExtra("doCut", true);
                intent.putExtra("type", "insta_vids");
                intent.putStringArrayListExtra(Intent.EXTRA_STREAM, paths);
                try {
                    // Any exception while starting the action, such as no activity handling it,
                    // shows the update dialog instead.
                    startActivityForResult(intent, 216);
                } catch (Exception e) {
                    AppDialogs.showUpdateDialog(DownloadsActivity.instance);
                }

                // The dialog closes whether or not the activity started.
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveAfterResult = false;
                Intent intent = new Intent("ACTION_LOCK_GOLD_SHARE_ACTIVITY");
                intent.putExtra("doCut", false);
                intent.putExtra("type", "insta_vids");
                intent.putStringArrayListExtra(Intent.EXTRA_STREAM, paths);
                try {
                    startActivityForResult(intent, 216);
                } catch (Exception e) {
                    AppDialogs.showUpdateDialog(DownloadsActivity.instance);
                }

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void shareToWhatsapp(String path) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setPackage("com.whatsapp");
        sharingIntent.setType("video/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        // Grants the receiving app read access to the attached URI.
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(sharingIntent);
        } catch (ActivityNotFoundException e) {
            AppUtils.showMessage(getActivity(), "Whatsapp have not been installed.");
        }
    }

    private void showActionDialog(final int position) {
        // The item order must match the switch cases below: index 0 shares, 1 reposts, 2 deletes,
        // 3 hides and 4 starts multi-select.
        final CharSequence[] items = {"Share", "Repost", "Delete", "Hide into locker", "Select Multiple"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setTitle("Take Action");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                switch (i) {
                    case 0:
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        String path = videos.get(position).path;
                        Uri uri = Uri.fromFile(new File(path));
                        sharingIntent.setType("video/*");
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(sharingIntent, "Share video using"));
                        break;

                    case 1:
                        shareToWhatsapp(videos.get(position).path);
                        break;

                    case 2:
                        AppDialogs.showDeleteDialog(DownloadsActivity.instance, new AppDialogs.DeleteCallback() {
                            @Override
                            public void onConfirm() {
                                // Uses selectedPosition, which onItemLongClick set to this same
                                // position before opening the dialog.
                                new SingleDeleteTask(selectedPosition).execute();
                            }
                        });
                        break;

                    case 3:
                        ArrayList<String> list = new ArrayList<>();
                        // A one-item list lets the single-video hide reuse the bulk dialog and the
                        // 216 result handling.
                        list.add(videos.get(position).path);
                        if (AppDialogs.isPackageInstalled("calc.vault.gold", context.getPackageManager())) {
                            showMoveOrKeepDialog(list);
                        } else {
                            AppDialogs.showInstallDialog(DownloadsActivity.instance);
                        }
                        break;
                    case 4:
                        menu.setGroupVisible(R.id.defaultMenu, false);
                        menu.setGroupVisible(R.id.editedMenu, true);
                        selectionMode = true;
                        // Starts selection with the long-pressed row passed to the adapter.
                        adapter.selectAt(position, 0);
                        break;
                    default:
                        break;

                }
            }
        });
        builder.show();
    }

    @Override
    public void onItemLongClick(int position) {
        selectedPosition = position;
        showActionDialog(position);
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        // The view must be focused to receive key events, or the back-key listener below never
        // runs.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // back press leaves selection mode instead of closing the screen
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-up is handled, so one back press clears the selection once. Returning
                // false leaves other keys and normal back handling to the system.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && selectionMode) {
                        selectionMode = false;
                        menu.setGroupVisible(R.id.defaultMenu, true);
                        menu.setGroupVisible(R.id.editedMenu, false);
                        adapter.clearSelection();
                        return true;
                    }
                }
                return false;
            }
        });

        super.onResume();
    }

    @Override
    public void onPause() {

        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // Clearing the static reference keeps it from pointing at a destroyed fragment.
        instance = null;
        super.onDestroy();
    }

    class BulkDeleteTask extends AsyncTask<Void, Integer, Void> {
        ArrayList<MediaItem> videos;
        // The videos whose files were deleted; the fragment list drops them on the main thread.
        ArrayList<MediaItem> deleted = new ArrayList<>();
        ProgressDialog progressDialog;

        public BulkDeleteTask(ArrayList<MediaItem> selectedItems) {
            // This field hides the fragment's videos list inside the task; the outer list shrinks
            // through the adapter, which holds it.
            videos = selectedItems;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Counts every attempted file, not only successes, so the bar always reaches its
            // maximum. For example, with 4 selected and 1 failed delete, progress ends at 4 while
            // deleted holds 3.
            int count = 0;
            for (MediaItem video : videos) {
                File file = new File(video.path);
                if (file.delete()) {
                    deleted.add(video);
                    // The gallery is refreshed only for files that were actually removed.
                    AppUtils.refreshGallery(context, file, "video/*");
                }
                count++;
                publishProgress(count);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is attached to DownloadsActivity.instance, and its maximum is the number
            // of selected videos.
            progressDialog = new ProgressDialog(DownloadsActivity.instance);
            progressDialog.setTitle("Deleting");
            progressDialog.setMessage("Deleting videos...");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            progressDialog.setMax(videos.size());
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                selectionMode = false;
                // Only rows whose files were deleted are removed; failed files stay visible.
                adapter.removeItems(deleted);
                refreshEmptyState();
                adapter.clearSelection();
                // Restores the default menu and leaves selection mode whatever the number of
                // deletions.
                menu.setGroupVisible(R.id.defaultMenu, true);
                menu.setGroupVisible(R.id.editedMenu, false);
            } catch (Exception e) {

            }
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the main thread with the running count published by doInBackground.
            progressDialog.setProgress(values[0]);
            super.onProgressUpdate(values);
        }
    }

    class SingleDeleteTask extends AsyncTask<Void, Void, Void> {
        int position;
        boolean deleted;
        ProgressDialog progressDialog;

        public SingleDeleteTask(int position) {
            this.position = position;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Reads the fragment's videos list here, since this task declares no list of its own.
            MediaItem video = videos.get(position);
            File file = new File(video.path);
            deleted = file.delete();
            if (deleted) {
                AppUtils.refreshGallery(getActivity(), new File(video.path), "video/*");
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("deleting..");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            // A maximum of 1 matches the single file this task deletes.
            progressDialog.setMax(1);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (adapter != null && deleted) {
                    // adapter can be null if the list was never built, and the row stays when its
                    // file could not be deleted.
                    adapter.removeAt(position);
                }
                refreshEmptyState();
            } catch (Exception e) {

            }
            super.onPostExecute(aVoid);
        }
    }
}
