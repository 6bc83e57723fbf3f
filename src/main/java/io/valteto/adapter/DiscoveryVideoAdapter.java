/*
 * Shows a list of videos as cards in a RecyclerView, using a horizontal or a vertical item layout
 * chosen by the PreviewOrientation given at construction. onCreateViewHolder inflates the layout
 * and hooks each card's cover view to this adapter as its click listener. onBindViewHolder fills
 * the text fields the layout has, tags the cover with the bound position and starts the thumbnail
 * load. onClick reads that tag back and passes the position to the ItemClickListener, if one was
 * set with setOnItemClickListener.
 */
package io.valteto.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.valteto.ValtetoPicasso;
import io.valteto.R;
import io.valteto.model.PreviewOrientation;
import io.valteto.model.Video;

import java.util.List;

public class DiscoveryVideoAdapter extends RecyclerView.Adapter<DiscoveryVideoAdapter.ViewHolder> implements View.OnClickListener {

    private final Context context;
    private final List<Video> videos;
    private final int itemWidth;
    /**
     * Both margins stay 0 unless the orientation is HORIZONTAL, so vertical lists get no left
     * margin on any item.
     */
    private int betweenMargin;
    private int leftMargin;
    private final PreviewOrientation orientation;
    private ItemClickListener onItemClickListener;
    /**
     * A single transparent drawable is shared by every bind as the placeholder shown while a
     * thumbnail loads.
     */
    private final Drawable blankDrawable;

    @Override
    public void onClick(View v) {
        if(onItemClickListener != null) {
            // The tag is the adapter position that onBindViewHolder stored on the cover. It is
            // rewritten on each bind, so it follows the holder as it is recycled.
            Integer position = (Integer) v.getTag();
            onItemClickListener.onVideoClicked(position);
        }
    }

    public DiscoveryVideoAdapter(Context context, List<Video> videos, int itemWidth, PreviewOrientation orientation) {
        this.context = context;
        this.videos = videos;
        this.itemWidth = itemWidth;
        this.orientation = orientation;
        if(orientation == PreviewOrientation.HORIZONTAL) {
            betweenMargin = (int) context.getResources().getDimension(R.dimen.rich_playlist_item_between_margin);
            leftMargin = (int) context.getResources().getDimension(R.dimen.rich_playlist_item_left_margin);
        }
        blankDrawable = new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if(orientation == PreviewOrientation.HORIZONTAL) {
            view = View.inflate(context, R.layout.valteto_item_discovery_video_horizontal, null);
            // Horizontal items get the fixed width passed to the constructor and fill the height.
            // Vertical items fill the width and wrap their content.
            view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, RecyclerView.LayoutParams.MATCH_PARENT));
        } else {
            view = View.inflate(context, R.layout.valteto_item_discovery_video_vertical, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }
        ViewHolder holder = new ViewHolder(view);
        // All holders share this adapter as their click listener. The tag set in onBindViewHolder
        // tells the clicks apart.
        holder.cover.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Video video = videos.get(position);
        holder.cover.setTag(position);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)holder.itemView.getLayoutParams();
        // The first item takes leftMargin and every later item takes betweenMargin. For example,
        // position 0 is inset by leftMargin and position 3 by betweenMargin. In vertical mode both
        // values are 0.
        lp.setMargins(position == 0 ? leftMargin: betweenMargin, 0, 0, 0);
        // The two layouts need not contain every text view, so each missing one is found as null
        // and skipped.
        if(holder.title != null)
            holder.title.setText(video.getName());
        if(holder.channel != null)
            holder.channel.setText(video.getChannelTitle());
        if(holder.duration != null)
            holder.duration.setText(video.getDurationString());
        if(holder.likes != null)
            holder.likes.setText(String.valueOf(video.getLikeCount()));
        if(holder.date != null)
            holder.date.setText(video.getRelativeTimeSpanString());
        ValtetoPicasso.getInstance().load(video.getOptimalThumbnail(), blankDrawable, holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return videos == null ? 0 : videos.size();
    }

    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface ItemClickListener {
        void onVideoClicked(int position);
    }

    /**
     * Looks up the views by id once per inflated item. Any id that the chosen layout lacks leaves
     * its field null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final ImageView thumbnail;
        public final View cover;
        private final TextView title;
        private final TextView duration;
        private final TextView channel;
        private final TextView likes;
        private final TextView date;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            cover = itemView.findViewById(R.id.cover);
            title = (TextView) itemView.findViewById(R.id.title);
            duration = (TextView) itemView.findViewById(R.id.duration);
            channel = (TextView) itemView.findViewById(R.id.channel);
            likes = (TextView) itemView.findViewById(R.id.likes);
            date = (TextView) itemView.findViewById(R.id.date);
        }
    }
}
