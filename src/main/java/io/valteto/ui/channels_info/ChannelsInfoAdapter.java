package io.valteto.ui.channels_info;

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
import io.valteto.model.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of channels, only for Channel model data
 */
public class ChannelsInfoAdapter extends RecyclerView.Adapter<ChannelsInfoAdapter.ViewHolder> implements View.OnClickListener{

    /**
     * Items of channels
     */
    private final List<Channel> channels = new ArrayList<>();

    /**
     * The context of the adapter
     */
    private final Context context;

    /**
     * A transparent placeholder is shown while a thumbnail loads.
     */
    private final Drawable blankDrawable = new ColorDrawable(Color.TRANSPARENT);

    private int imageWidth = 0;

    private int imageHeight = 0;

    /**
     * Listener to pass only one event
     */
    private OnItemClickListener onItemClickListener;

    /**
     * Create a new adapter from an array of channels
     *
     * @param context  context of adapter
     * @param channels channels array
     */
    public ChannelsInfoAdapter(final Context context, final List<Channel> channels){
        this.context = context;
        // Channels are copied into the adapter's own list, and a null list becomes an empty one.
        this.channels.addAll(channels == null? new ArrayList<Channel>():channels);
        // Thumbnails are requested at half of this height.
        imageHeight = (int) context.getResources().getDimension(R.dimen.discovery_item_height);
    }

    /**
     * Holder for object instances for view
     */
    public static class ViewHolder extends RecyclerView.ViewHolder  {
        /**
         * Image view of thumbnail as avatar
         */
       private final ImageView thumbnail;

        /**
         * text view for title
         */
        private final TextView title;


        /**
         * Cover of thumbnail
         */
        private final View cover;

        /**
         * Create a new holder for any list item
         * @param itemView item view
         */
        public ViewHolder(final View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            title = (TextView) itemView.findViewById(R.id.title);
            cover = itemView.findViewById(R.id.cover);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View layoutItem = View.inflate(context, R.layout.valteto_item_wide, null);
        layoutItem.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        final ViewHolder viewHolder = new ViewHolder(layoutItem);
        // Each holder gets its listener only once. The clicked position comes from the tag set in
        // onBindViewHolder(), so a recycled holder reports its current item.
        viewHolder.cover.setOnClickListener(this); // Handle events
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final Channel channel = channels.get(position);
        // onClick() reads this back as an Integer to look up the channel.
        viewHolder.cover.setTag(position);
        viewHolder.title.setText(channel.getName());

        // For example, an item height of 200px requests thumbnails 100px high.
        final int maxSide = imageHeight / 2;
        ValtetoPicasso.getInstance().load(getOptimizedImageUrl(channel.getAvatarClUrl(),maxSide), blankDrawable, viewHolder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public void onClick(final View v) {
        if(onItemClickListener!=null){
            final Integer pos = (Integer) v.getTag();
            onItemClickListener.onItemClick(pos, channels.get(pos));
        }
    }

    /**
     * Set all data at time
     *
     * @param channels channels info data
     */
    public void setData(final List<Channel> channels) {
        this.channels.clear();
        this.channels.addAll(channels == null ? new ArrayList<Channel>() : channels);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener{
        /**
         * Fire every time an item is clicked
         * @param position clicked position
         * @param channel clicked channel
         */
        void onItemClick(int position, Channel channel);
    }

    public static String getOptimizedImageUrl(final String inUrl,final int height) {
        // For example, ".../valteto/image/upload/v123/a.jpg" at height 100 becomes
        // ".../valteto/image/upload/h_100,c_fill/v123/a.jpg". Urls without that segment are
        // returned unchanged. inUrl must not be null.
        return inUrl.replace("valteto/image/upload/v", "valteto/image/upload/h_"+height+",c_fill/v");
    }
}
