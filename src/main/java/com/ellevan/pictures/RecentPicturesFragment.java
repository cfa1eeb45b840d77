/*
 * Scans the .Statuses folder under external storage into the shared items list, newest first, and
 * shows it in a three-column grid. A tap hands every path to ViewStoryActivity at the tapped
 * position, and a long press copies that one file through AppUtils.saveStory. onCreateView must
 * call loadStatuses before showGrid, because showGrid decides whether to show the empty text from
 * items. RecentVideosFragment reuses the scan, the grid and the long press by overriding accept
 * and the click.
 */
package com.ellevan.pictures;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldeto.GridSpacingDecoration;
import com.meldeto.MediaItem;
import com.meldeto.PictureAdapter;
import com.utils.common.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import talvanex.whatsappstatus.saver.R;
import talvanex.whatsappstatus.saver.ViewStoryActivity;

/**
 * The status pictures in a three-column grid: a tap opens the story viewer, a long press saves.
 */
public class RecentPicturesFragment extends Fragment implements PictureAdapter.PictureClickListener, PictureAdapter.PictureLongClickListener {
    /**
     * Filled by loadStatuses and read by both click handlers. The adapter is handed this same list
     * object, so adapter positions index straight into it. It is cleared and refilled each time a
     * view is created.
     */
    ArrayList<MediaItem> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_pictures, container, false);
        PictureAdapter adapter = new PictureAdapter(getActivity(), loadStatuses(), true);
        adapter.setClickListener(this);
        adapter.setLongClickListener(this);
        showGrid(rootView, adapter, 3, "No status pictures yet: view some statuses in the chat app");
        return rootView;
    }

    /**
     * Filter on the file name. Here it keeps what AppUtils.isImage takes (jpg, jpeg, png or gif,
     * in any case); the video subclass overrides it.
     */
    boolean accept(String name) {
        return AppUtils.isImage(name);
    }

    ArrayList<MediaItem> loadStatuses() {
        items.clear();
        // listFiles returns null when the folder is missing or cannot be read, which leaves items
        // empty and the empty text shown.
        File[] files = new File(Environment.getExternalStorageDirectory() + "/Whatsapp/Media/.Statuses/").listFiles();
        if (files != null) {
            // Sorting oldest first and reversing after the filter gives newest first. For example,
            // files modified at 1, 3 and 2 end up in the order 3, 2, 1.
            AppUtils.sortOldestFirst(files);
            for (File file : files) {
                if (accept(file.getName())) {
                    items.add(new MediaItem(file.getAbsolutePath()));
                }
            }
            // Newest first, as on the home row.
            Collections.reverse(items);
        }
        return items;
    }

    void showGrid(View rootView, RecyclerView.Adapter adapter, int columns, String emptyText) {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Each call adds one more decoration; here it runs once, on a freshly inflated
        // RecyclerView.
        recyclerView.addItemDecoration(new GridSpacingDecoration(5));
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));
        recyclerView.setAdapter(adapter);
        TextView emptyView = (TextView) rootView.findViewById(R.id.tvLoading);
        emptyView.setText(emptyText);
        // Visibility is set once, at creation, and does not follow later changes to items.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(int position) {
        // Only the paths travel in the intent, as a string ArrayList that the viewer reads back
        // with getStringArrayListExtra; position indexes the same order as the grid.
        ArrayList<String> paths = new ArrayList<>();
        for (MediaItem item : items) {
            paths.add(item.path);
        }
        Intent intent = new Intent(getActivity(), ViewStoryActivity.class);
        intent.putExtra("items", paths);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(int position) {
        // The video subclass inherits this too, so a long press on a video saves its .mp4.
        // saveStory then picks the videos folder because the name is not an image.
        AppUtils.saveStory(getActivity(), items.get(position).path);
    }
}
