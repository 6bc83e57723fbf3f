/*
 * Shows each rich playlist item as a row with its title and a horizontal strip of its videos. The
 * adapter keeps its own list of items and records which ViewHolder is bound to which position.
 * That lets setItemData push a freshly loaded playlist straight into a visible row without
 * rebinding. Video taps from every row go through one static listener.
 */
package io.valteto.ui.rich_playlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.valteto.R;
import io.valteto.model.Playlist;
import io.valteto.model.RichPlaylist;
import io.valteto.model.RichPlaylistItem;
import io.valteto.model.Video;
import io.valteto.ui.horizontal_playlist.HorizontalPlaylist;
import io.valteto.ui.valteto_main.OnVideoClickedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RichPlaylistAdapter extends RecyclerView.Adapter<RichPlaylistAdapter.ViewHolder> {
    private final Context context;

    /**
     * Static so that the static ViewHolder class can reach it. It is shared by every instance, so
     * the last setOnItemClickListener call on any adapter decides where taps from all rows go.
     */
    private static OnVideoClickedListener onVideoClickedListener;

    private final RichPlaylist richPlaylist = new RichPlaylist();
    /**
     * Holder to the position it was last bound to. onBindViewHolder keeps at most one holder per
     * position, which lets getViewHolder find a row by position.
     */
    private final Map<RichPlaylistAdapter.ViewHolder, Integer> holderPosition = new HashMap<>();

    /**
     * @param context The context where this adapter is created.
     * @param richPlaylist The rich playlist for this adapter.
     */
    public RichPlaylistAdapter(Context context, RichPlaylist richPlaylist) {
        this.context = context;
        // Null gives an empty list. Later adds or removes on the caller's list do not change this
        // adapter's list.
        this.richPlaylist.addAll(richPlaylist == null ? new ArrayList<RichPlaylistItem>() : richPlaylist);
    }

    @Override
    public RichPlaylistAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root the inflated view gets no layout params from the XML. Setting them here
        // makes each row fill the width and wrap its height.
        View view = View.inflate(context, R.layout.valteto_item_rich_playlist, null);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return new RichPlaylistAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RichPlaylistAdapter.ViewHolder holder, int position) {
        RichPlaylistItem richPlaylistItem = (richPlaylist == null) ? null : richPlaylist.get(position);
        // A missing item or playlist shows an empty title and an empty video strip instead of
        // failing.
        String title = (richPlaylistItem == null) ? "" : richPlaylistItem.getName();
        List<Video> videos = ((richPlaylistItem != null) && (richPlaylistItem.getPlaylist() != null)) ? richPlaylistItem.getPlaylist().getVideos() : new ArrayList<Video>();

        holder.title.setText(title);
        holder.content.setData(videos);

        // Drops whichever holder was last bound to this position, then records this holder.
        // Example: holder A bound to 3, then holder B bound to 3, leaves only B at 3. If B had
        // been at 5, put overwrites that entry.
        holderPosition.values().remove(position);
        holderPosition.put(holder, position);
    }

    @Override
    public int getItemCount() {
        return richPlaylist.size();
    }

    /**
     * @param richPlaylist The new data set.
     */
    public void setData(RichPlaylist richPlaylist) {
        this.richPlaylist.clear();
        this.richPlaylist.addAll(richPlaylist == null ? new RichPlaylist() : richPlaylist);
        // Rebinds every visible row from the new list.
        notifyDataSetChanged();
    }

    /**
     * Expects a non-null playlist. Only a holder currently bound to itemPosition is updated; if
     * none is, nothing is changed here.
     */
    public void setItemData(int itemPosition, Playlist playlist) {
        RichPlaylistAdapter.ViewHolder viewHolder = getViewHolder(itemPosition);
        if (viewHolder != null) {
            viewHolder.content.setData(playlist.getVideos());
        }
    }

    public void setOnItemClickListener(OnVideoClickedListener onVideoClickedListener) {
        RichPlaylistAdapter.onVideoClickedListener = onVideoClickedListener;
    }

    private RichPlaylistAdapter.ViewHolder getViewHolder(int itemPosition) {
        RichPlaylistAdapter.ViewHolder foundViewHolder = null;
        for (RichPlaylistAdapter.ViewHolder viewHolder : holderPosition.keySet()) {
            // Linear scan over the bound holders; the stored Integer is unboxed for the
            // comparison. Returns null when no holder is at that position.
            if (holderPosition.get(viewHolder) == itemPosition) {
                foundViewHolder = viewHolder;
                break;
            }
        }
        return foundViewHolder;
    }

    /**
     * Holder for each item in the list. This RecyclerView.Adapter creates and handles the ViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final HorizontalPlaylist content;

        public ViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.title);
            this.content = (HorizontalPlaylist) view.findViewById(R.id.content);
            // Set once per holder; the static listener is read at tap time, so holders made before
            // setOnItemClickListener still forward taps.
            content.setOnVideoClickedListener(new OnVideoClickedListener() {
                @Override
                public void onVideoClicked(Video video) {
                    if (onVideoClickedListener != null) {
                        onVideoClickedListener.onVideoClicked(video);
                    }
                }
            });
        }
    }

}
