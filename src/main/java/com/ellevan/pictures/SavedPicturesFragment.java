/*
 * Loads the image files (.jpg, .png, .gif) from the StoryPictures folder under the public Pictures
 * directory into a three-column grid, with an ad banner above it. Each picture can be shared,
 * reposted, deleted, set as wallpaper or handed to an external locker activity, either one at a
 * time from a long-press dialog or several at once in selection mode. The static pictures list is
 * the shared data: it is filled by a background scan, indexed by grid positions, and shrunk by the
 * delete tasks and by the locker result. The editing flag and the two menu groups are always
 * switched together, so the visible menu matches the mode.
 */
package com.ellevan.pictures;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.utils.common.AppUtils;
import com.meldeto.GridSpacingDecoration;
import com.meldeto.MediaItem;
import com.meldeto.PictureAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import talvanex.whatsappstatus.saver.AppDialogs;
import talvanex.whatsappstatus.saver.DownloadsActivity;
import talvanex.whatsappstatus.saver.R;
import talvanex.whatsappstatus.saver.ViewPhotoActivity;

/**
 * The adapter calls back into onItemClick and onItemLongClick, because both listener interfaces
 * are implemented here and registered once the scan finishes.
 */
public class SavedPicturesFragment extends Fragment implements PictureAdapter.PictureClickListener, PictureAdapter.PictureLongClickListener {
    /**
     * Set in onCreateView and cleared in onDestroy, so it is non-null only while a view has been
     * created and the fragment is not destroyed.
     */
    public static SavedPicturesFragment instance;
    /**
     * Static and shared: it is cleared each time the view is created, then refilled by the folder
     * scan, and every position passed to the handlers below is an index into it.
     */
    public static ArrayList<MediaItem> pictures = new ArrayList<>();
    TextView emptyView;
    private PictureAdapter adapter;
    private RecyclerView recyclerView;
    private String folderPath;
    private AdView adView;
    /**
     * True while in multi-select mode; every place that changes it also swaps which of defaultMenu
     * and editedMenu is visible.
     */
    private boolean editing;

    /**
     * Set on long-press; onActivityResult removes this index after a locker move when nothing is
     * multi-selected.
     */
    private int selectedPosition;

    /**
     * Records which hide-dialog button started the locker activity; only a MOVE result removes
     * entries from pictures, while KEEP A COPY leaves the list unchanged.
     */
    private boolean moveToLocker;

    /**
     * Reads only the list size, so it must be called after every change to pictures for the empty
     * message to stay correct.
     */
    private void updateEmptyView() {
        if (pictures.size() > 0)
            emptyView.setVisibility(View.GONE);
        else {
            emptyView.setText("You don't have any saved picture stories");
            emptyView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * setPackage restricts the send to one app; when that app is absent, startActivity throws and
     * the long-press caller catches this to show a toast.
     */
    private void shareToInstagram(String type, String filePath) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(type);
        Uri uri = Uri.fromFile(new File(filePath));
        share.setPackage("com.instagram.android");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(share);
    }

    /**
     * Application context taken in onCreate, which runs before onCreateView, so it is set by the
     * time the scan result builds the grid.
     */
    Context context;
    /**
     * Captured in onCreateOptionsMenu; the group toggles elsewhere depend on the menu having been
     * created first.
     */
    Menu menu;

    /**
     * Reuses the delete dialog layout with its two buttons relabelled MOVE and KEEP A COPY. Both
     * start the same custom action with request code 215, and differ only in the doCut extra and
     * the moveToLocker flag. The result comes back through onActivityResult.
     */
    private void showHideDialog(final ArrayList<String> paths) {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        View content = getActivity().getLayoutInflater().inflate(R.layout.dialog_delete, null);

        TextView textView1 = (TextView) content.findViewById(R.id.textView1);
        textView1.setTypeface(AppUtils.typeface);
        textView1.setText("HIDE OPTIONS");

        TextView dialogText = (TextView) content.findViewById(R.id.tv_dialogText);
        dialogText.setTypeface(AppUtils.typeface);
        dialogText.setText("choose option for your selected picture(s)");

        dialog.setContentView(content);

        TextView delete = (TextView) content.findViewById(R.id.tvDelete);
        delete.setText("MOVE");

        TextView cancel = (TextView) content.findViewById(R.id.tvCancel);
        cancel.setText("KEEP A COPY");

        content.findViewById(R.id.rlDelete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before launching, because onActivityResult reads it later to decide whether
                // to drop the moved items.
                moveToLocker = true;
                Intent i = new Intent("ACTION_LOCK_GOLD_SHARE_ACTIVITY");
                i.putExtra("doCut", true);
                i.putExtra("type", "insta_pics");
                i.putStringArrayListExtra(Intent.EXTRA_STREAM, paths);
                try {
                    startActivityForResult(i, 215);
                } catch (Exception e) {
                    // Reached when no activity resolves the custom action, or when the launch
                    // fails in any other way.
                    AppDialogs.showUpdateDialog(DownloadsActivity.instance);
                }
                dialog.dismiss();
            }
        });
        content.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moveToLocker = false;
                Intent i = new Intent("ACTION_LOCK_GOLD_SHARE_ACTIVITY");
                i.putExtra("doCut", false);
                i.putExtra("type", "insta_pics");
                i.putStringArrayListExtra(Intent.EXTRA_STREAM, paths);
                try {
                    startActivityForResult(i, 215);
                } catch (Exception e) {
                    AppDialogs.showUpdateDialog(DownloadsActivity.instance);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.frag_pictures, container, false);
        // Published here so other code can reach the live fragment through the static field.
        instance = this;

        adView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The ad container is made visible only from onAdLoaded, so a failed load never shows it.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                rootView.findViewById(R.id.rl_ad).setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });

        // Clearing first keeps a recreated view from appending a second copy of every file.
        pictures.clear();
        emptyView = (TextView) rootView.findViewById(R.id.tvLoading);
        folderPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + "/StoryPictures";
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        int spacing = 5;
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacing));

        // File listing runs off the main thread. The adapter and grid are built only in
        // onPostExecute, so adapter stays null until then, which onOptionsItemSelected guards
        // against.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                File targetDirector = new File(folderPath);
                File[] files = targetDirector.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        String path = pathname.getName();
                        return path.endsWith(".jpg") || path.endsWith(".png") || path.endsWith(".gif");
                    }
                });

                // listFiles returns null when the folder is missing or unreadable; the list then
                // stays empty and the empty message shows.
                if (files != null)
                    AppUtils.sortOldestFirst(files);

                if (files != null) {
                    for (File file : files)
                        pictures.add(new MediaItem(file.getAbsolutePath()));
                }
                return null;
            }


            @Override
            protected void onPostExecute(Void result) {

                // Reverses the order left by AppUtils.sortOldestFirst, so files a, b, c become c,
                // b, a, and the last sorted file lands at grid position 0.
                if (!pictures.isEmpty()) {
                    Collections.reverse(pictures);
                }

                adapter = new PictureAdapter(getActivity(), pictures, true);

                // Three columns, with the 5-unit gap coming from the decoration added above.
                GridLayoutManager mLayoutManager = new GridLayoutManager(context, 3);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(adapter);

                // Listeners are attached only after the adapter exists, so no click reaches this
                // fragment before the scan completes.
                adapter.setClickListener(SavedPicturesFragment.this);
                adapter.setLongClickListener(SavedPicturesFragment.this);

                updateEmptyView();
                super.onPostExecute(result);
            }
        }.execute();
        return rootView;
    }

    @Override
    public void onItemClick(final int position) {
        // Only the index is passed, so the photo screen is opened with a position into the current
        // ordering.
        Intent intent = new Intent(context, ViewPhotoActivity.class);
        intent.putExtra("position", position);
        startActivity(intent);
        if (DownloadsActivity.instance != null)
            DownloadsActivity.instance.onPhotoOpened();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles only the locker request (215) with RESULT_OK, so a cancelled locker leaves both
        // the selection and the mode unchanged. On a move, the multi-selection is removed if there
        // is one; otherwise the long-pressed index is removed. For example, a long-press on item
        // 4, then MOVE, with nothing selected gives pictures.remove(4). Copy and move both then
        // leave selection mode.
        if (requestCode == 215 && resultCode == Activity.RESULT_OK) {

            if (moveToLocker) {
                ArrayList<MediaItem> items = adapter.getSelectedItems();

                if (items.size() > 0) {
                    pictures.removeAll(items);
                } else {
                    pictures.remove(selectedPosition);
                }

            }

            editing = false;
            menu.setGroupVisible(R.id.defaultMenu, true);
            menu.setGroupVisible(R.id.editedMenu, false);

            adapter.clearSelection();
            updateEmptyView();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu would never be invoked and menu would stay null.
        setHasOptionsMenu(true);
        context = getActivity().getApplicationContext();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates with the activity's inflater and sets the groups from editing, so a menu
        // rebuilt during selection mode still shows the edit group.
        MenuInflater inflater1 = getActivity().getMenuInflater();
        inflater1.inflate(R.menu.view_album, menu);
        this.menu = menu;
        if (!editing) {
            menu.setGroupVisible(R.id.defaultMenu, true);
            menu.setGroupVisible(R.id.editedMenu, false);

        } else {
            menu.setGroupVisible(R.id.defaultMenu, false);
            menu.setGroupVisible(R.id.editedMenu, true);

        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        // Before the folder scan ends there is no grid to select from, so only rate is taken.
        if (adapter == null && item.getItemId() != R.id.item_rate) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            // Refuses to enter selection mode on an empty grid, then swaps the menus and tells the
            // adapter to start selecting.
            case R.id.item_edit:
                if (pictures.size() < 1) {
                    Toast.makeText(getActivity(), "There is no items to edit", Toast.LENGTH_SHORT).show();
                    return handled;
                }
                menu.setGroupVisible(R.id.defaultMenu, false);
                menu.setGroupVisible(R.id.editedMenu, true);
                editing = true;
                adapter.selectAt(-1, 0);
                break;
            // Leaves selection mode without touching any files.
            case R.id.item_cancel:
                editing = false;
                menu.setGroupVisible(R.id.defaultMenu, true);
                menu.setGroupVisible(R.id.editedMenu, false);
                adapter.clearSelection();
                break;
            case R.id.item_selectall:
                adapter.toggleSelectAll();
                break;
            case R.id.item_delete:
                // The selection is captured before the confirm dialog opens, and DeleteTask runs
                // only if the user confirms.
                final ArrayList<MediaItem> selected = adapter.getSelectedItems();
                if (selected.size() < 1) {
                    Toast.makeText(context, "No items selected to delete", Toast.LENGTH_SHORT).show();
                    return handled;
                }
                AppDialogs.showDeleteDialog(DownloadsActivity.instance, new AppDialogs.DeleteCallback() {
                    @Override
                    public void onConfirm() {
                        new DeleteTask(selected).execute();
                    }
                });
                break;
            // Sends every selected file as a file URI in one multiple-send intent; the chooser
            // title carries the count, for example "Share 3 pictures using..".
            case R.id.item_share:
                ArrayList<String> paths = adapter.getSelectedPaths();

                if (paths.size() < 1) {
                    Toast.makeText(context, "Select atLeast one item to share", Toast.LENGTH_SHORT).show();
                    return handled;
                }

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND_MULTIPLE);
                share.putExtra(Intent.EXTRA_SUBJECT, "Instasave pictures share");
                share.setType("image/jpeg");

                ArrayList<Uri> uris = new ArrayList<>();
                for (String path : paths) {
                    uris.add(Uri.fromFile(new File(path)));
                }

                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                startActivity(Intent.createChooser(share, "Share " + uris.size() + " pictures using.."));

                break;
            // If the required package is missing, the install prompt is shown instead of the
            // move/copy dialog.
            case R.id.item_hide:
                ArrayList<String> selectedPaths = adapter.getSelectedPaths();
                if (selectedPaths.isEmpty()) {
                    Toast.makeText(context, "Please select some items to lock", Toast.LENGTH_SHORT).show();
                    return true;
                }
                if (!AppDialogs.isPackageInstalled("calc.vault.gold", context.getPackageManager())) {
                    AppDialogs.showInstallDialog(DownloadsActivity.instance);
                } else {
                    showHideDialog(selectedPaths);
                }
                break;
            case R.id.item_rate:
                // Tries the store app's market URI first and falls back to the web URL when
                // nothing handles that scheme.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }
                break;

            default:
                break;
        }
        // Cases that break fall through to the superclass result, while the early returns above
        // report true.
        handled = super.onOptionsItemSelected(item);
        return handled;
    }

    /**
     * Remembers the position for onActivityResult, then offers six actions whose switch indices 0
     * to 5 must follow the array order.
     */
    @Override
    public void onItemLongClick(final int position) {


        selectedPosition = position;

        final CharSequence[] items = {"Share", "Repost", "Delete", "Set as wallpaper", "Hide into locker", "Select Multiple"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setTitle("Take Action");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/*");
                        // Shares the single pressed file with a wildcard image type through a
                        // chooser.
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(pictures.get(position).path)));
                        startActivity(Intent.createChooser(share, "Share Picture Via.."));
                        break;
                    case 1:
                        try {
                            shareToInstagram("image/*", pictures.get(position).path);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "Instagram is not installed on your phone to perform repost", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        // SingleDeleteTask runs only after confirmation and is given the same
                        // position that was pressed.
                        AppDialogs.showDeleteDialog(DownloadsActivity.instance, new AppDialogs.DeleteCallback() {
                            @Override
                            public void onConfirm() {
                                new SingleDeleteTask(position).execute();
                            }
                        });
                        break;
                    case 3:
                        // The full-size decode and the wallpaper set run in the background, while
                        // the before and after toasts run on the main thread.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                Bitmap bitmap = BitmapFactory.decodeFile(pictures.get(position).path);
                                WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getActivity());
                                try {
                                    myWallpaperManager.setBitmap(bitmap);
                                    // Suggests the screen size that AppUtils holds as the
                                    // wallpaper's desired dimensions.
                                    myWallpaperManager.suggestDesiredDimensions(AppUtils.screenWidth, AppUtils.screenHeight);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {

                                Toast.makeText(getActivity(), "Wallpaper Set",
                                        Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            protected void onPreExecute() {

                                Toast.makeText(getActivity(), "Applying...",
                                        Toast.LENGTH_SHORT).show();
                            }

                        }.execute();
                        break;
                    case 4:
                        // Wraps the one path in a list so the same hide flow serves single and
                        // multiple items.
                        ArrayList<String> paths = new ArrayList<>();
                        paths.add(pictures.get(position).path);
                        if (!AppDialogs.isPackageInstalled("calc.vault.gold", context.getPackageManager())) {
                            AppDialogs.showInstallDialog(DownloadsActivity.instance);
                        } else {
                            showHideDialog(paths);
                        }
                        break;

                    case 5:

                        // Enters selection mode with the pressed item already selected.
                        menu.setGroupVisible(R.id.defaultMenu, false);
                        menu.setGroupVisible(R.id.editedMenu, true);
                        editing = true;
                        adapter.selectAt(position, 0);
                        break;

                    default:
                        break;
                }
            }
        });
        builder.show();


    }

    /**
     * Removes the row through the adapter, then refreshes the empty message.
     */
    public void deleteItem(int position) {
        adapter.removeAt(position);
        updateEmptyView();
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }

        // Back key leaves selection mode instead of closing the screen
        getView().setFocusableInTouchMode(true);
        // The root view must hold focus for its key listener to receive the back key.
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP keeps one press from being handled twice. It returns
                // true only when it leaves selection mode; otherwise false lets the activity
                // handle back as usual.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (editing) {
                        editing = false;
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
        // The ad is paused and resumed in step with the fragment's lifecycle.
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // Clearing the static field keeps a destroyed fragment from being reached through
        // instance.
        instance = null;

        super.onDestroy();
    }

    /**
     * Deletes one file by index. The deleted flag carries the background result to the main
     * thread, where the row is removed only on success.
     */
    class SingleDeleteTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        int position;
        boolean deleted;

        public SingleDeleteTask(int position) {
            this.position = position;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The index is read when the task runs, against the list as it is at that moment.
            MediaItem item = pictures.get(position);
            File file = new File(item.path);
            deleted = file.delete();
            if (deleted) {
                // The gallery refresh is asked for only when the file was actually deleted.
                AppUtils.refreshGallery(getActivity(), new File(item.path), "image/*");
            }
            return null;
        }

        /**
         * Called from onPostExecute; any exception during dialog dismissal or row removal is
         * caught and dropped.
         */
        protected void onDeleteFinished(Void result) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The row goes only when its file did.
                if (adapter != null && deleted) {
                    adapter.removeAt(position);
                }
                updateEmptyView();


            } catch (Exception e) {
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPostExecute(Void result) {
            onDeleteFinished(result);
        }

        @Override
        protected void onPreExecute() {
            // A one-step horizontal progress dialog; it cannot be cancelled, so the user waits for
            // the single delete.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("deleting..");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            progressDialog.setMax(1);
            super.onPreExecute();
        }


    }

    /**
     * Deletes a batch of files, reporting progress after each one, then removes only the
     * successfully deleted items from the grid and leaves selection mode.
     */
    class DeleteTask extends AsyncTask<Void, Integer, Void> {
        ArrayList<MediaItem> items;
        // The items whose files were deleted; the grid's list drops them on the main thread.
        ArrayList<MediaItem> deleted = new ArrayList<>();

        ProgressDialog progressDialog;

        public DeleteTask(ArrayList<MediaItem> items) {
            this.items = items;
        }

        /**
         * p counts every attempted file, failed or not, so three items publish 1, 2, 3 against a
         * maximum of 3.
         */
        protected Void deleteFiles(Void... params) {
            int p = 0;
            for (MediaItem item : items) {
                File file = new File(item.path);
                // Only items whose file delete succeeds leave pictures, so a file that could not be
                // deleted stays listed.
                if (file.delete()) {
                    deleted.add(item);
                    AppUtils.refreshGallery(context, file, "image/*");
                }
                p++;
                publishProgress(p);
            }
            return null;
        }

        /**
         * Runs on the main thread after the background work, resets the mode and menus, and passes
         * only the deleted items to the adapter.
         */
        protected void onDeleteFinished(Void result) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                editing = false;
                adapter.removeItems(deleted);
                updateEmptyView();
                adapter.clearSelection();
                menu.setGroupVisible(R.id.defaultMenu, true);
                menu.setGroupVisible(R.id.editedMenu, false);
            } catch (Exception e) {
            }
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return deleteFiles(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onDeleteFinished(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is the count of files attempted so far.
            progressDialog.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            // The dialog is attached to DownloadsActivity.instance rather than to this fragment's
            // activity.
            progressDialog = new ProgressDialog(DownloadsActivity.instance);
            progressDialog.setTitle("Deleting");
            progressDialog.setMessage("Deleting files...");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            // The maximum equals the batch size, so the bar fills when the last file has been
            // tried.
            progressDialog.setMax(items.size());
            super.onPreExecute();
        }


    }


}
