/*
 * Reuses the picture fragment's scan and long-press save with a two-column VideoAdapter grid,
 * keeping only .mp4 files. A tap goes to VideoPlayerActivity instead of the picture pager.
 */
package com.ellevan.pictures;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldeto.VideoAdapter;

import talvanex.whatsappstatus.saver.R;
import talvanex.whatsappstatus.saver.VideoPlayerActivity;

/**
 * The status videos in a two-column grid: a tap plays one as a status, a long press saves it.
 */
public class RecentVideosFragment extends RecentPicturesFragment implements VideoAdapter.VideoClickListener, VideoAdapter.VideoLongClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_videos, container, false);
        VideoAdapter adapter = new VideoAdapter(getActivity(), loadStatuses());
        adapter.setClickListener(this);
        adapter.setLongClickListener(this);
        showGrid(rootView, adapter, 2, "No status videos yet: view some statuses in the chat app");
        return rootView;
    }

    @Override
    boolean accept(String name) {
        // The check is case-sensitive, so a name ending in .MP4 is left out.
        return name.endsWith(".mp4");
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
        // Only the one tapped path is sent, unlike the picture pager, which gets the whole list.
        intent.putExtra("videoPath", items.get(position).path);
        // VideoPlayerActivity keeps its Save button only when index is -9.
        intent.putExtra("index", -9);
        startActivity(intent);
    }
}
