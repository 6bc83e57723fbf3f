/*
 * Adapts a list of videos into pages for a ViewPager, one wide card per video showing its name and
 * thumbnail. Each page's view object is both what the pager adds to its container and the key it
 * hands back, so instantiateItem, isViewFromObject and destroyItem all work on that same view. A
 * tap on a card's cover goes to the listener set by setOnItemClickListener.
 */
package io.valteto.ui.rich_playlist;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.valteto.ValtetoPicasso;
import io.valteto.R;
import io.valteto.model.Video;
import io.valteto.ui.valteto_main.OnVideoClickedListener;

import java.util.ArrayList;
import java.util.List;

public class RichPagerAdapter extends PagerAdapter {

    private final Context context;

    /**
     * The adapter's own list: the caller's list is copied in once, and pages index into this one.
     */
    private final List<Video> videos = new ArrayList<>();
    /**
     * Placeholder that Picasso shows in the thumbnail until the image loads.
     */
    private final Drawable blankDrawable = new ColorDrawable(android.graphics.Color.TRANSPARENT);

    /**
     * Read when a card is tapped, not when the page is built, so setting it after pages exist
     * still works.
     */
    private OnVideoClickedListener onVideoClickedListener;

    public RichPagerAdapter(Context context, List<Video> videos) {
        this.context = context;
        // A null list gives an adapter with zero pages.
        this.videos.addAll(videos == null ? new ArrayList<Video>() : videos);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        final Video video = videos.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false and then added by hand, so the returned view is the
        // inflated layout itself and can serve as the page key.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.valteto_item_wide, collection, false);
        collection.addView(layout);

        TextView title = (TextView) layout.findViewById(R.id.title);
        ImageView thumbnail = (ImageView) layout.findViewById(R.id.thumbnail);
        View cover = layout.findViewById(R.id.cover);

        title.setText(video.getName());
        ValtetoPicasso.getInstance().load(video.getOptimalThumbnail(), blankDrawable, thumbnail);
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before any listener is set are dropped.
                if (onVideoClickedListener != null) {
                    onVideoClickedListener.onVideoClicked(video);
                }
            }
        });

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // The object is the view returned by instantiateItem.
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setOnItemClickListener(OnVideoClickedListener onVideoClickedListener) {
        this.onVideoClickedListener = onVideoClickedListener;
    }

}
