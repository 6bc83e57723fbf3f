/*
 * RecyclerView that shows videos in one horizontal row. Each of the three constructors calls init,
 * which sets a horizontal LinearLayoutManager and starts the row with an empty list. setData
 * copies the given videos into this view's own list, builds a new DiscoveryVideoAdapter over that
 * list with a computed item width, and registers this view as the adapter's click listener.
 * onVideoClicked maps the clicked position back to a Video and forwards it to the
 * OnVideoClickedListener, if one is set.
 */
package io.valteto.ui.horizontal_playlist;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import io.valteto.R;
import io.valteto.adapter.DiscoveryVideoAdapter;
import io.valteto.model.PreviewOrientation;
import io.valteto.model.Video;
import io.valteto.ui.valteto_main.OnVideoClickedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal strip of video items, as in each rich playlist row.
 */
public class HorizontalPlaylist extends RecyclerView implements DiscoveryVideoAdapter.ItemClickListener {

    private static final float ITEM_SIZE_RATIO = 1.25f; // width/height ratio for a thumbnail image

    /**
     * This view's own list, built by clearing and refilling rather than keeping the caller's list,
     * so later changes to the caller's list don't show here.
     */
    private final List<Video> videos = new ArrayList<>();
    /**
     * May stay null; clicks are then ignored.
     */
    private OnVideoClickedListener onVideoClickedListener;

    public HorizontalPlaylist(Context context) {
        super(context);
        init();
    }

    public HorizontalPlaylist(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalPlaylist(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Gives the view an adapter over an empty list before any data arrives.
        setData(null);
    }

    /**
     * Shows these videos; a null list shows none. Items are as high as a discovery item and
     * ITEM_SIZE_RATIO times as wide.
     */
    public void setData(List<Video> videos) {
        this.videos.clear();
        if (videos != null) {
            this.videos.addAll(videos);
        }
        // If discovery_item_height resolves to 160 px, the width is (int)(160 × 1.25) = 200 px;
        // the cast drops any fraction.
        int itemWidth = (int) (getResources().getDimension(R.dimen.discovery_item_height) * ITEM_SIZE_RATIO);
        // Every setData call builds a new adapter and sets it, in place of the previous one.
        DiscoveryVideoAdapter adapter = new DiscoveryVideoAdapter(getContext(), this.videos, itemWidth,
                PreviewOrientation.HORIZONTAL);
        adapter.setOnItemClickListener(this);
        setAdapter(adapter);
    }

    public void setOnVideoClickedListener(OnVideoClickedListener onVideoClickedListener) {
        this.onVideoClickedListener = onVideoClickedListener;
    }

    @Override
    public void onVideoClicked(int position) {
        if (onVideoClickedListener != null) {
            // position indexes this.videos, the same list the adapter was given.
            onVideoClickedListener.onVideoClicked(videos.get(position));
        }
    }
}
