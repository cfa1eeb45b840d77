/*
 * Shows video thumbnails two per row, with a selection mode. Each MediaItem holds its own selected
 * flag. The adapter keeps selectedCount, allSelected and one shared toggle visibility in step
 * through selectAt, the toggle's click handler, toggleSelectAll and clearSelection. bindVideo
 * loads each thumbnail from the item path through Glide, tags the toggle with its position and
 * sends taps and long presses to the listeners. removeItems and removeAt change the list that was
 * passed in, not a copy.
 */
package com.meldeto;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.utils.common.AppUtils;

import java.util.ArrayList;
import java.util.List;

import talvanex.whatsappstatus.saver.R;

public class VideoAdapter extends RecyclerView.Adapter {

    public interface VideoClickListener {
        public void onItemClick(int pos);
    }

    public interface VideoLongClickListener {
        public void onItemLongClick(int pos);
    }

    private List<MediaItem> items;
    /**
     * Both listeners must be set before a thumbnail is tapped or long-pressed, since the bound
     * handlers call them directly.
     */
    VideoClickListener clickListener;
    VideoLongClickListener longClickListener;
    /**
     * visibility applies to every toggle at bind time. itemCount is refreshed on each getItemCount
     * call and used by the selection math.
     */
    int visibility = View.GONE, screenWidth = AppUtils.screenWidth, screenHeight = AppUtils.screenHeight, itemCount, selectedCount;
    boolean allSelected;
    Context context;
    FrameLayout.LayoutParams thumbParams, checkBoxParams;

    public VideoAdapter(Context context, List<MediaItem> items) {
        this.items = items;
        this.context = context;
        // A screen size below 1 falls back to 720x1280, so the cell sizes come from a usable
        // width.
        screenWidth = screenWidth < 1 ? 720 : screenWidth;
        screenHeight = screenHeight < 1 ? 1280 : screenHeight;
        // Two square cells per row: at 720 wide each thumbnail is 360 - 15 = 345 pixels, with a
        // 2-pixel margin on every side.
        thumbParams = new FrameLayout.LayoutParams(screenWidth / 2 - 15, screenWidth / 2 - 15);
        int widthMargin = (int) AppUtils.dpToPx(19, context);
        int heightMargin = (int) AppUtils.dpToPx(15, context);
        // The toggle is inset by 19 dp across and 15 dp down, so it is a little narrower than
        // tall. At density 2 and 720 wide it is 322 by 330.
        checkBoxParams = new FrameLayout.LayoutParams(screenWidth / 2 - widthMargin, screenWidth / 2 - heightMargin);
        thumbParams.setMargins(2, 2, 2, 2);
        thumbParams.gravity = Gravity.CENTER;
    }

    @Override
    public int getItemCount() {
        itemCount = items.size();
        return itemCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVideo((VideoViewHolder) holder, position);
    }

    public void bindVideo(final VideoViewHolder holder, final int position) {
        MediaItem item = items.get(position);
        // The path is given to Glide as a string; centerCrop fills the square, and error_video is
        // shown if the load fails.
        Glide.with(context)
                .load(item.path)
                .centerCrop()
                .override(thumbParams.width, thumbParams.width)
                .error(R.drawable.error_video)
                .into(holder.thumbnail);
        // The tag carries the bind-time position to the toggle handler, which is created once per
        // holder.
        holder.checkBox.setTag(position);
        holder.checkBox.setVisibility(visibility);
        // Checked state comes from the model on every bind, so a reused holder does not keep the
        // previous item's state.
        holder.checkBox.setChecked(item.selected);
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(position);
            }
        });
        holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.onItemLongClick(position);
                // Returning true consumes the long press so the click listener does not also fire.
                return true;
            }
        });
    }


    public void setClickListener(VideoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(VideoLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void removeItems(ArrayList<MediaItem> removeItems) {
        // Matching uses object identity, since MediaItem does not override equals.
        items.removeAll(removeItems);
        notifyDataSetChanged();
    }

    /**
     * Switches toggle visibility for the whole grid and marks pos selected if it was not already;
     * -1 only changes visibility.
     */
    public void selectAt(int pos, int visibility) {
        this.visibility = visibility;
        if (pos != -1 && !items.get(pos).selected) {
            items.get(pos).selected = true;
            selectedCount++;
        }
        // A full refresh pushes the new visibility to every visible toggle.
        notifyDataSetChanged();
    }

    public VideoViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.raw_videos, parent, false);
        VideoViewHolder vh = new VideoViewHolder(v);
        return vh;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ToggleButton checkBox;

        public VideoViewHolder(View v) {
            super(v);
            thumbnail = (ImageView) v.findViewById(R.id.ivImage);
            thumbnail.setLayoutParams(thumbParams);
            checkBox = (ToggleButton) v.findViewById(R.id.checkBox1);
            // The thumbnail and the item root share thumbParams, while the toggle uses the smaller
            // checkBoxParams.
            checkBox.setLayoutParams(checkBoxParams);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FrameLayout) v.getParent()).startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_btn));
                    int pos = (int) v.getTag();
                    // The new state inverts the model flag rather than reading the toggle, keeping
                    // the model in charge.
                    boolean checked = !items.get(pos).selected;
                    items.get(pos).selected = checked;
                    // An incremental count that only this handler, selectAt, toggleSelectAll and
                    // clearSelection keep in sync.
                    selectedCount = checked ? selectedCount + 1 : selectedCount - 1;
                    // With itemCount 4 and 3 selected, checking the last one makes selectedCount 4
                    // and allSelected true. Unchecking any one sets it back to false.
                    allSelected = selectedCount == itemCount;
                }
            });
            v.setLayoutParams(thumbParams);
        }
    }

    /**
     * Returns a fresh list each call, in list order.
     */
    public ArrayList<MediaItem> getSelectedItems() {
        ArrayList<MediaItem> selectedItems = new ArrayList<>();
        for (MediaItem item : items) {
            if (item.selected) selectedItems.add(item);
        }
        return selectedItems;
    }

    public void removeAt(int pos) {
        items.remove(pos);
        // The range change after the removal rebinds the later cells, so their captured positions
        // and tags move down by one.
        notifyItemRemoved(pos);
        notifyItemRangeChanged(pos, items.size());
    }

    /**
     * Leaves selection mode: every flag cleared, toggles hidden, counters reset, grid redrawn.
     */
    public void clearSelection() {
        for (MediaItem item : items) {
            item.selected = false;
        }
        allSelected = false;
        visibility = View.GONE;
        selectedCount = 0;
        notifyDataSetChanged();
    }

    public void toggleSelectAll() {
        // Flipping first means a partial selection becomes a full one: with 2 of 6 selected, one
        // call selects all 6.
        allSelected = !allSelected;
        for (MediaItem item : items) {
            item.selected = allSelected;
        }
        // The count takes itemCount, the size from the last getItemCount call, rather than
        // counting the flags.
        selectedCount = allSelected ? itemCount : 0;
        notifyDataSetChanged();
    }

    /**
     * Same scan as getSelectedItems, collecting only paths.
     */
    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> selectedItems = new ArrayList<>();
        for (MediaItem item : items) {
            if (item.selected) selectedItems.add(item.path);
        }
        return selectedItems;
    }

}
