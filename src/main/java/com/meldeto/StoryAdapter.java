/*
 * Lists story entries, with ordinary items and ad entries mixed in one list. getItemViewType reads
 * each StoryItem's isAd flag and returns type 1 for ads and 0 otherwise. onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder loads a round image through Glide with
 * CircleCropTransform. A tap on a story passes its position to MainActivity.instance.openStatus. A
 * tap on an ad opens the ad's url. setStories replaces the whole list and redraws it.
 */
package com.meldeto;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ads.Ad;
import com.bumptech.glide.Glide;
import com.utils.common.AppUtils;

import java.io.File;
import java.util.ArrayList;

import talvanex.whatsappstatus.saver.MainActivity;
import talvanex.whatsappstatus.saver.R;

public class StoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<StoryItem> stories;
    Context context;
    int avatarSize;


    public StoryAdapter(Context context, ArrayList<StoryItem> stories) {
        this.stories = stories;
        this.context = context;
        // Story thumbnails are requested as 60 dp squares, converted to pixels for this screen.
        avatarSize = (int) AppUtils.dpToPx(60, context);
    }

    private StoryItem getStory(int position) {
        return stories.get(position);
    }

    private boolean isAd(int position) {
        return getStory(position).isAd;
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The value must match onCreateViewHolder's check: 1 inflates the ad layout and anything
        // else the story layout.
        return isAd(position) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.raw_ad_stories, parent, false);
            vh = new AdStoryViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.raw_stories, parent, false);
            vh = new StoryViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branches on holder class rather than view type; both come from the same isAd flag.
        if (holder instanceof StoryViewHolder) {
            StoryViewHolder storyHolder = (StoryViewHolder) holder;
            StoryItem item = getStory(position);
            // Both branches set the icon because holders are reused: a video holder shown later
            // for a picture would otherwise keep its play icon.
            if (!item.isVideo) {
                storyHolder.playIcon.setVisibility(View.GONE);
            } else {
                storyHolder.playIcon.setVisibility(View.VISIBLE);
            }
            // Story paths are loaded as local files. CircleCropTransform sizes the circle from the
            // shorter edge of the decoded image.
            Glide.with(context)
                    .load(new File(item.path))
                    .override(avatarSize, avatarSize)
                    .transform(new CircleCropTransform(context))
                    .into(storyHolder.storyImage);

        } else if (holder instanceof AdStoryViewHolder) {
            AdStoryViewHolder adHolder = (AdStoryViewHolder) holder;
            // An ad row reads its image url and app name from the Ad attached with setAd; the
            // item's path is not used.
            Ad ad = stories.get(position).getAd();
            Glide.with(context)
                    .load(ad.imageUrl)
                    .transform(new CircleCropTransform(context))
                    .into(adHolder.storyImage);
            // Concatenating with an empty string turns a null name into the text "null" and any
            // other value into its string form.
            adHolder.appName.setText(ad.appName + "");
        }
    }

    public void setStories(ArrayList<StoryItem> stories) {
        // The adapter now holds the new list reference, and the full refresh rebinds every row.
        this.stories = stories;
        notifyDataSetChanged();
    }

    public class StoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView storyImage;
        private View playIcon;

        public StoryViewHolder(View v) {
            super(v);
            storyImage = (ImageView) v.findViewById(R.id.ivStoryImage);
            playIcon = v.findViewById(R.id.ivPlay);
            storyImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than captured at bind, so it follows
                    // moves in the list.
                    MainActivity.instance.openStatus(getAdapterPosition());
                }
            });
        }
    }

    public class AdStoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView storyImage;
        private TextView appName;

        public AdStoryViewHolder(View v) {
            super(v);
            appName = (TextView) v.findViewById(R.id.tvAppName);
            storyImage = (ImageView) v.findViewById(R.id.ivStoryImage);
            storyImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Ad ad = getStory(getAdapterPosition()).getAd();
                    // ACTION_VIEW lets the system choose an app for the url.
                    // FLAG_ACTIVITY_NEW_TASK allows the start when context is not an Activity.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }
    }

}
