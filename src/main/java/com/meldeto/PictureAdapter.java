/*
 * Shows a grid of image thumbnails with a selection mode. bindPicture loads each item through
 * Glide, either from a local file or from a string path, depending on fromFiles. It also sets the
 * check toggle from the item's selected flag and sends taps and long presses to the registered
 * listeners. Each MediaItem holds its own selection flag. selectedCount, allSelected and
 * visibility belong to the adapter and are changed by selectAt, the toggle's click handler,
 * toggleSelectAll and clearSelection. removeItems and removeAt edit the list that was passed in.
 */
package com.meldeto;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.utils.common.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import talvanex.whatsappstatus.saver.R;

public class PictureAdapter extends RecyclerView.Adapter {

    private List<MediaItem> items;

    public interface PictureClickListener {
        public void onItemClick(int pos);
    }

    public interface PictureLongClickListener {
        public void onItemLongClick(int pos);
    }

    /**
     * Both listeners must be set before a thumbnail is tapped or long-pressed, since the bound
     * handlers call them directly.
     */
    PictureClickListener clickListener;
    PictureLongClickListener longClickListener;
    Context context;
    /**
     * One LayoutParams object is shared by every thumbnail, toggle and item root, so changing it
     * resizes all cells.
     */
    FrameLayout.LayoutParams thumbParams;
    /**
     * visibility is applied to every toggle on bind, so it puts the whole grid in or out of
     * selection mode; itemCount is refreshed each time getItemCount runs.
     */
    int screenWidth = AppUtils.screenWidth, screenHeight = AppUtils.screenHeight, visibility = View.GONE, itemCount, selectedCount;
    boolean fromFiles, allSelected;
    Random random;
    // Background colors shown while a remote thumbnail is loading
    int[] placeholderColors = new int[]{0xff541546, 0xff875845, 0xff872136, 0xff871233, 0xff321236, 0xff748596, 0xff784512, 0xff326598, 0xff415263, 0xff172839, 0xff516284, 0xff124286};


    public PictureAdapter(Context context, List<MediaItem> items, boolean fromFiles) {
        this.items = items;
        this.context = context;
        // A screen size below 1 from AppUtils falls back to 720x1280, so the cell size always
        // comes from a usable width.
        screenWidth = screenWidth < 1 ? 720 : screenWidth;
        screenHeight = screenHeight < 1 ? 1280 : screenHeight;
        // Three square cells per row, each a third of the width minus 5 pixels: at 720 wide, 240 -
        // 5 = 235.
        thumbParams = new FrameLayout.LayoutParams(screenWidth / 3 - 5, screenWidth / 3 - 5);
        thumbParams.gravity = Gravity.CENTER;
        this.fromFiles = fromFiles;
        random = new Random();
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
        bindPicture((PictureViewHolder) holder, position);
    }

    /**
     * Both Glide paths ask for a square of thumbParams.width on each side. The position captured
     * by the click handlers is the one at bind time.
     */
    public void bindPicture(final PictureViewHolder holder, final int position) {
        MediaItem item = items.get(position);
        // Local files are center-cropped. The other branch passes path to Glide as a string and
        // adds a placeholder color and a spinner.
        if (fromFiles) {
            Glide.with(context)
                    .load(new File(item.path))
                    .override(thumbParams.width, thumbParams.width)
                    .centerCrop()
                    .error(R.drawable.error_image)
                    .into(holder.thumbnail);
        } else {
            // The spinner is shown before the request starts and hidden by the listener on both
            // success and failure.
            holder.progressBar.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(item.path)
                    .override(thumbParams.width, thumbParams.width)
                    .placeholder(new ColorDrawable(placeholderColors[random.nextInt(placeholderColors.length)]))
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                            holder.progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide go on to set the image itself.
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            // Returning false here lets Glide show the error drawable.
                            return false;
                        }
                    })
                    .error(R.drawable.error_image)
                    .into(holder.thumbnail);
        }
        // The tag carries the position to the toggle's click handler. That handler is set once in
        // the view holder and has no position of its own.
        holder.checkBox.setTag(position);
        holder.checkBox.setVisibility(visibility);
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
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
    }


    public void setClickListener(PictureClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(PictureLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void removeItems(ArrayList<MediaItem> removeItems) {
        // removeAll matches by equals, which for MediaItem is object identity because it is not
        // overridden.
        items.removeAll(removeItems);
        notifyDataSetChanged();
    }

    /**
     * Sets toggle visibility for the whole grid and marks pos as selected. Passing -1 only changes
     * visibility, and an item that is already selected is not counted twice.
     */
    public void selectAt(int pos, int visibility) {
        this.visibility = visibility;
        if (pos != -1 && !items.get(pos).selected) {
            items.get(pos).selected = true;
            selectedCount++;
        }
        // A full refresh is needed because the new visibility must reach every visible cell.
        notifyDataSetChanged();
    }

    public PictureViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.raw_pictures, parent, false);
        PictureViewHolder vh = new PictureViewHolder(v);
        return vh;
    }

    public class PictureViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        ToggleButton checkBox;
        ProgressBar progressBar;


        public PictureViewHolder(View v) {
            super(v);
            thumbnail = (ImageView) v.findViewById(R.id.ivAlbumThumb);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The item root and the toggle get the same square params below, so the thumbnail and
            // toggle cover the same area.
            thumbnail.setLayoutParams(thumbParams);
            checkBox = (ToggleButton) v.findViewById(R.id.checkBox1);
            progressBar = (ProgressBar) v.findViewById(R.id.pbLoading);
            checkBox.setLayoutParams(thumbParams);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FrameLayout) v.getParent()).startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_btn));
                    int pos = (int) v.getTag();
                    // The new state is the inverse of the model flag, not read from the toggle, so
                    // the model decides the result.
                    boolean checked = !items.get(pos).selected;
                    items.get(pos).selected = checked;
                    // The count is kept by increments, so it stays correct only while every change
                    // goes through this handler, selectAt, toggleSelectAll or clearSelection.
                    selectedCount = checked ? selectedCount + 1 : selectedCount - 1;
                    // With itemCount 5 and 4 selected, checking the fifth gives selectedCount 5
                    // and allSelected true; itemCount is the size from the last getItemCount call.
                    allSelected = selectedCount == itemCount;
                }
            });
            v.setLayoutParams(thumbParams);
        }
    }

    /**
     * Builds a new list on every call, in list order.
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
        // notifyItemRemoved animates the removal. The range change rebinds the cells after it, so
        // their captured positions and toggle tags match their new index.
        notifyItemRemoved(pos);
        notifyItemRangeChanged(pos, items.size());
    }

    /**
     * Ends selection mode: clears every flag, hides the toggles, zeroes the count and refreshes
     * the grid.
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
        // Flips allSelected and applies it to every item. With 3 of 10 selected and allSelected
        // false, one call selects all 10 and sets selectedCount to itemCount.
        allSelected = !allSelected;
        for (MediaItem item : items) {
            item.selected = allSelected;
        }
        selectedCount = allSelected ? itemCount : 0;
        notifyDataSetChanged();
    }

    /**
     * Same scan as getSelectedItems, but only the paths are collected.
     */
    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> selectedItems = new ArrayList<>();
        for (MediaItem item : items) {
            if (item.selected) selectedItems.add(item.path);
        }
        return selectedItems;
    }

}
