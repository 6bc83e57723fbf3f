/*
 * Binds a list of videos to RecyclerView rows and drives one shared player and one ads manager
 * against whichever row is active, tracked by currentActiveItemPosition. Because rows get
 * recycled, holderPosition records which holder shows which position, and getViewHolder returns
 * null when the active row is not bound; most actions then skip their view work. Playback runs in
 * this order: setCurrentPosition marks the row, prepareItemToPlay attaches controls, surface and
 * data source, and playItem either requests an ad or calls onAdsStop, which reaches
 * startPlayingMedia. Player callbacks feed the playback tracker, and a main-looper handler darkens
 * the info panel some seconds after playback starts.
 */
package io.valteto.ui.valteto_playlist;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import io.valteto.ValtetoPicasso;
import io.valteto.ValtetoSpecification;
import io.valteto.R;
import io.valteto.model.Video;
import io.valteto.model.Videos;
import io.valteto.player.ExoDisplay;
import io.valteto.player.FacebookAdsManager;
import io.valteto.player.FacebookVideoAdsManager;
import io.valteto.player.GoogleAdsManager;
import io.valteto.player.ValtetoAbstractPlayer;
import io.valteto.player.ValtetoAdsManager;
import io.valteto.player.PlayerControls;
import io.valteto.tracker.ValtetoPlaybackTracker;
import io.valteto.tracker.ValtetoTracker;
import io.valteto.utils.AdUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as listener for both the player and the ads manager. It subscribes to the player in the
 * constructor and in resume, and registers with the ads manager in resume through setListener.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder>
        implements ValtetoAbstractPlayer.PlayStateListener, ValtetoAdsManager.AdsAbstractManagerListener {

    public interface PlayFinishListener {
        void onPlayFinished(int position);
    }

    public interface UserClickListener {
        void onUserClick(int position);
    }

    public interface ActiveItemChangeListener {
        void onActiveItemChanged(int prevPosition, int newPosition);
    }

    /**
     * Moves the active video to newPlayer at playingPosition. A remote player gets the row's
     * thumbnail, while a local one gets the video surface. Exceptions are logged and tracked, not
     * rethrown.
     */
    public void onPlayerChanged(ValtetoAbstractPlayer newPlayer, boolean isPlaying, int playingPosition) {
        // detached from old player's display and set new player
        mediaPlayer.removePlayStateListener(this);
        mediaPlayer.setDisplay(null);
        mediaPlayer.pause();

        try {
            this.mediaPlayer = newPlayer;
            Log.d("valteto_castplayer", "Set data source on change player");
            // The data source is set before the seek, because seeking needs a loaded item.
            mediaPlayer.setDataSource(videos.get(currentActiveItemPosition));
            mediaPlayer.seekTo(playingPosition);

            ViewHolder holder = getViewHolder(currentActiveItemPosition);
            if (holder != null) {
                // A remote player renders elsewhere, so the local surface is unbound and hidden
                // and the thumbnail stands in.
                if (newPlayer.isRemotePlayer()) {
                    holder.videoView.setPlayer(null);
                    holder.videoView.setVisibility(View.INVISIBLE);
                    holder.thumbnail.setVisibility(View.VISIBLE);
                } else {
                    holder.thumbnail.setVisibility(View.GONE);
                    holder.videoView.setVisibility(View.VISIBLE);
                    mediaPlayer.setDisplay(new ExoDisplay(holder.videoView));
                }
                holder.controls.setPlayer(mediaPlayer);
            }
            mediaPlayer.addPlayStateListener(this);
            if (isPlaying) {
                // Start is posted 500 ms later. The runnable reads the mediaPlayer field when it
                // runs, so if the player changes again within that window, the newer one is
                // started.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mediaPlayer.start();
                    }
                }, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ValtetoTracker.getInstance().trackException(e);
        }

    }

    @Override
    public void onAdsStart() {
        isAdDisplayed = true;
        ViewHolder holder = getViewHolder(currentActiveItemPosition);
        if (holder != null) {
            holder.controls.setVisibility(View.GONE);
        }
        mediaPlayer.pause();
    }

    @Override
    public void onAdsStop() {
        isAdDisplayed = false;
        ViewHolder holder = getViewHolder(currentActiveItemPosition);
        if (holder != null) {
            holder.thumbnail.setVisibility(View.GONE);
            holder.controls.setVisibility(View.VISIBLE);
            if (currentActiveItemPosition == 0) {
                holder.controls.showControls(false);
            }
        }

        startPlayingMedia(currentActiveItemPosition);
    }

    @Override
    public Pair<Integer, Integer> onPlaybackTimeRequested() {
        return Pair.create(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
    }

    /**
     * Static and bound to the main looper. Each message carries its target in obj, so the handler
     * keeps no adapter reference of its own.
     */
    private static class MessageHandler extends Handler {
        public MessageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MAKE_INFO_PANEL_DARKEN:
                    ((ViewHolder) msg.obj).setInfoPanelDarken(true);
                    break;
                case UNDO_INFO_PANEL_DARKEN:
                    ((ViewHolder) msg.obj).setInfoPanelDarken(false);
                    break;
                // arg1 and arg2 hold the lower and higher of the old and new active positions.
                // Both rows are rebound on a later main-loop pass rather than inside
                // setCurrentPosition.
                case UPDATE_ADAPTER_ITEM:
                    PlaylistAdapter adapter = (PlaylistAdapter) msg.obj;
                    int updateFrom = msg.arg1;
                    int updateTo = msg.arg2;

                    adapter.notifyItemChanged(updateFrom);
                    adapter.notifyItemChanged(updateTo);
                    break;
            }
        }
    }

    private static final int MAKE_INFO_PANEL_DARKEN = 1;
    private static final int UNDO_INFO_PANEL_DARKEN = 2;
    private static final int UPDATE_ADAPTER_ITEM = 3;

    /**
     * Delay in milliseconds, as sendMessageDelayed takes, before the active row's info panel
     * darkens once playback runs.
     */
    private static final int DARKEN_INFO_PANEL_TIMEOUT = 4500;

    private final ValtetoPlaybackTracker valtetoPlaybackTracker = new ValtetoPlaybackTracker();
    private final Videos videos = new Videos();
    private final Context context;
    private ValtetoAbstractPlayer mediaPlayer;
    private ValtetoAdsManager adsManager;
    private PlayFinishListener onPlayFinishListener;
    private ActiveItemChangeListener onActiveItemChangeListener;

    /**
     * Index into videos of the active row, starting at 0. Several player callbacks index videos
     * with it, so it must be a valid index whenever they fire.
     */
    private int currentActiveItemPosition;
    private String adsTag;

    private MessageHandler mHandler = new MessageHandler();
    /**
     * Set by onAdsStart and cleared by onAdsStop. It blocks playItem and makes isCurrentPlaying
     * report true.
     */
    private boolean isAdDisplayed;
    private boolean isPaused;
    private UserClickListener onUserClickListener;

    /**
     * Maps each bound holder to the position it last showed. getViewHolder searches it in reverse
     * to find the row for a position.
     */
    private final Map<ViewHolder, Integer> holderPosition = new HashMap<>();

    /**
     * Replaces the list and releases the ads manager. After that, adsManager.released() is true,
     * so onBindViewHolder loads the thumbnail even for the active row.
     */
    public void setData(List<Video> dataSet) {
        videos.clear();
        videos.addAll(dataSet);
        adsManager.release();
        notifyDataSetChanged();
    }

    /**
     * Builds a new ads manager of the type derived from the tag, replacing the current one.
     */
    public void setAdsTag(String adsTag) {
        this.adsTag = adsTag;
        createAdsManager();
    }

    /**
     * A null videos argument is treated as an empty list. The adapter subscribes to the shared
     * player instance at once.
     */
    public PlaylistAdapter(Context ctx, Videos videos, String adsTag) {
        context = ctx;
        this.videos.addAll(videos == null ? new Videos() : videos);
        this.adsTag = adsTag;
        createAdsManager();
        this.mediaPlayer = ValtetoAbstractPlayer.getInstance();
        this.mediaPlayer.addPlayStateListener(this);
    }

    /**
     * Picks the manager class from the tag's ads type: FB_INSTREAM and FB_NATIVE get their own
     * managers, and any other type falls back to the Google manager.
     */
    private void createAdsManager() {
        switch (ValtetoAdsManager.getAdsType(adsTag)) {
            case FB_INSTREAM:
                adsManager = new FacebookVideoAdsManager(context);
                break;
            case FB_NATIVE:
                adsManager = new FacebookAdsManager(context);
                break;
            default:
                adsManager = new GoogleAdsManager(context);
                break;
        }
    }

    @Override
    public void onPlayerStart() {
        valtetoPlaybackTracker.onPlayerStart(0, this.videos.get(currentActiveItemPosition).getId());
        startPlayingMedia(getActiveItemPosition());
    }

    @Override
    public void onPlayerStop() {
        if (videos.size() != 0) {
            valtetoPlaybackTracker.onPlayerStop(0, this.videos.get(currentActiveItemPosition).getId());
            undoPanelDarken();
        }
    }


    @Override
    public void onPlayerBuffering() {
    }

    @Override
    public void onPlayerStartRequested() {
    }

    @Override
    public void onPlayerEnd() {
        valtetoPlaybackTracker.onPlayerEnd(0, this.videos.get(currentActiveItemPosition).getId());

        adsManager.playbackCompleted();
        ViewHolder holder = getViewHolder(currentActiveItemPosition);
        if (holder != null) {
            holder.thumbnail.setVisibility(View.VISIBLE);
            notifyItemChanged(holder.getLayoutPosition());

            if (onPlayFinishListener != null) {
                onPlayFinishListener.onPlayFinished(holder.getLayoutPosition());
            }
        }
    }

    @Override
    public void onPlayerPlaybackProgress(int percents) {
        valtetoPlaybackTracker.onPlayerPlaybackProgress(percents, 0, this.videos.get(currentActiveItemPosition).getId());
    }

    @Override
    public void onPlayerLoadingProgress(int percents) {
    }

    /**
     * Detaches the surface and stops listening so that the player can be used elsewhere while the
     * screen is away. The panel is restored while the listener is still set.
     */
    public void pause() {
        adsManager.pause();
        mediaPlayer.setDisplay(null);
        mediaPlayer.pause();
        mediaPlayer.removePlayStateListener(this);
        undoPanelDarken();
        isPaused = true;
    }

    /**
     * Re-reads the player singleton so it uses whatever instance is current, then reattaches the
     * active row's surface. It then either resumes a pending ad or, once the manager is released,
     * shows the thumbnail and schedules darkening.
     */
    public void resume() {
        isPaused = false;
        this.mediaPlayer = ValtetoAbstractPlayer.getInstance();
        this.mediaPlayer.addPlayStateListener(this);
        ViewHolder holder = getViewHolder(currentActiveItemPosition);
        if (holder != null) {
            setPlayerDisplay(holder.videoView);
        }

        adsManager.setListener(this);
        if (!adsManager.released()) {
            adsManager.resume();
        } else {
            holder = getViewHolder(currentActiveItemPosition);
            if (holder != null) {
                holder.thumbnail.setVisibility(View.VISIBLE);
                makePanelDarkenDelayed(holder);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(View.inflate(context, R.layout.valteto_item_playlist, null));
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        holder.seeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.description.setVisibility(View.VISIBLE);
            }
        });

        holder.infoBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.setInfoPanelDarken(false);
            }
        });

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startShareIntent(holder.getLayoutPosition());
            }
        });

        // When the controller appears, the panel is lightened, and if content is playing a new
        // darkening is scheduled after the timeout.
        holder.videoView.setControllerVisibilityListener(new PlaybackControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                if (visibility == View.VISIBLE) {
                    undoPanelDarken();

                    if (mediaPlayer.isPlaying()) {
                        makePanelDarkenDelayed(holder);
                    }
                }
            }
        });

        holder.coverage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onUserClickListener != null) {
                    onUserClickListener.onUserClick(holder.getLayoutPosition());
                }
            }
        });

        // Reflects the result of the like request on this holder's button.
        final ValtetoTracker.OnTrackListener onTrackListener = new ValtetoTracker.OnTrackListener() {
            @Override
            public void onTrack(boolean isLiked) {
                holder.like.setSelected(isLiked);
            }
        };
        // Uses the active video's id. setActive enables the like button only on the active row, so
        // it matches the row that was tapped.
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ValtetoTracker.getInstance().trackLike(videos.get(currentActiveItemPosition).getId(),
                        ValtetoSpecification.getInstance().getDeviceId(), onTrackListener);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Video video = videos.get(position);

        holder.itemView.setTag(position);
        holder.title.setText(video.getName());
        holder.description.setText(video.getDescription());
        holder.channel.setText(video.getChannelTitle());
        // getQuantityString picks the plural form from the count and also formats the count into
        // it.
        holder.likes.setText(
                context.getResources().getQuantityString(R.plurals.valteto_d_likes, video.getLikeCount(), video.getLikeCount()));
        holder.date.setText(video.getRelativeTimeSpanString());

        holder.description.setVisibility(View.GONE);
        holder.setActive(currentActiveItemPosition == position);

        ValtetoPicasso.getInstance().cancel(holder.thumbnail);

        // Change thumbnail picture only when current item not need to start playing through ad or there is no
        // need to play ad
        if (currentActiveItemPosition != position || adsManager.released()) {
            ValtetoPicasso.getInstance().load(video.getOptimalThumbnail(), holder.thumbnail);
            holder.thumbnail.setVisibility(View.VISIBLE);
        }

        // First make sure that holderPosition map is actual
        holderPosition.values().remove(position);
        holderPosition.put(holder, position);
    }

    /**
     * The holder rides in msg.obj, so the handler darkens exactly this row when the timeout
     * passes.
     */
    private void makePanelDarkenDelayed(ViewHolder holder) {
        Message msg = Message.obtain(mHandler, MAKE_INFO_PANEL_DARKEN, holder);
        mHandler.sendMessageDelayed(msg, DARKEN_INFO_PANEL_TIMEOUT);
    }

    /**
     * removeMessages by what cancels every pending darkening, whichever holder it targets, then
     * posts an immediate undo for the active row. Nothing happens if that row is not bound.
     */
    private void undoPanelDarken() {
        ViewHolder holder = getViewHolder(currentActiveItemPosition);
        if (holder != null) {
            mHandler.removeMessages(MAKE_INFO_PANEL_DARKEN);
            Message msg = Message.obtain(mHandler, UNDO_INFO_PANEL_DARKEN, holder);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Does nothing for the current position. Example: moving from 5 to 2 flips the active flags
     * now if row 2 is bound, queues a rebind of 2 and 5, and tells the listener (5, 2).
     */
    public void setCurrentPosition(int position) {
        if (currentActiveItemPosition != position) {
            ViewHolder nextItemHolder = getViewHolder(position);
            if (nextItemHolder != null) {
                nextItemHolder.setActive(true);

                ViewHolder holder = getViewHolder(currentActiveItemPosition);
                if (holder != null) {
                    holder.setActive(false);
                }
            }

            int updateFrom = Math.min(currentActiveItemPosition, position);
            int updateTo = Math.max(currentActiveItemPosition, position);
            int prevPosition = currentActiveItemPosition;
            currentActiveItemPosition = position;
            mHandler.sendMessage(Message.obtain(mHandler, UPDATE_ADAPTER_ITEM, updateFrom, updateTo, this));

            if (onActiveItemChangeListener != null) {
                onActiveItemChangeListener.onActiveItemChanged(prevPosition, currentActiveItemPosition);
            }
        }
    }

    /**
     * Stops the player and releases the ads manager, then clears that row's controls if it is
     * bound.
     */
    public void stopPlayingItem(int itemPosition) {
        Log.d("valteto_castplayer", "Stopping playing item " + itemPosition);
        mediaPlayer.stop();
        stopPlayingAds();

        ViewHolder holder = getViewHolder(itemPosition);
        if (holder != null) {
            holder.controls.reset();
            holder.controls.setPlayer(null);
            holder.controls.hideControls();
        }
    }

    public void stopCurrentPlaying() {
        stopPlayingItem(currentActiveItemPosition);
    }

    private void stopPlayingAds() {
        adsManager.release();
    }

    /**
     * Returns -1 when the active row is not bound, rather than the player's position.
     */
    public int getCurrentPlayingPosition() {
        ViewHolder holder = getViewHolder(currentActiveItemPosition);
        return holder != null ? mediaPlayer.getCurrentPosition() : -1;
    }

    /**
     * An ad on screen counts as playing even while content is paused.
     */
    public boolean isCurrentPlaying() {
        ViewHolder holder = getViewHolder(currentActiveItemPosition);
        return isAdDisplayed || (holder != null && mediaPlayer.isPlaying());
    }

    /**
     * The data source is set even when the row is not bound, but controls and surface are attached
     * only for a bound row. Only the upper bound of itemPosition is checked.
     */
    public void prepareItemToPlay(int itemPosition, boolean startImmediately) {
        if (itemPosition < videos.size()) {
            ViewHolder holder = getViewHolder(itemPosition);
            if (holder != null) {
                holder.controls.reset();
                holder.controls.setDuration(videos.get(itemPosition).getDuration());
                holder.controls.setPlayer(mediaPlayer);
                setPlayerDisplay(holder.videoView);
            }

            try {
                Video video = videos.get(itemPosition);
                mediaPlayer.setDataSource(video);

                if (startImmediately) {
                    playItem(itemPosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ValtetoTracker.getInstance().trackException(e);
            }
        }
    }

    /**
     * Only a bound row can start. A remote player skips ads entirely; a local one either requests
     * an ad into the row's videoBlock, with content starting later from onAdsStop, or calls
     * onAdsStop at once.
     */
    public void playItem(int position) {
        ViewHolder holder = getViewHolder(position);
        if (holder != null) {

            // We can not start new item while ad is playing.
            if (isAdDisplayed) {
                return;
            }

            Log.d("Valteto", String.format("Pay item %d. Start preloading. And request Ads", position));

            if (mediaPlayer.isRemotePlayer()) {
                startPlayingMedia(position);
            } else {
                try {
                    if (AdUtils.isNeedPlayAd(context)) {
                        adsManager.requestAd(adsTag, holder.videoBlock);
                    } else {
                        onAdsStop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ValtetoTracker.getInstance().trackException(e);
                }
            }
        }
    }

    /**
     * Resumes an item at playTime with no ad step. All of it, including setting the data source,
     * needs the row to be bound. start is skipped if the player is already running.
     */
    public void continuePlayingItem(int itemPosition, int playTime, boolean startImmediately) {
        if (itemPosition < videos.size()) {
            ViewHolder holder = getViewHolder(itemPosition);
            if (holder != null) {
                holder.controls.reset();
                holder.controls.setDuration(videos.get(itemPosition).getDuration());
                holder.controls.setPlayer(mediaPlayer);
                setPlayerDisplay(holder.videoView);

                try {
                    mediaPlayer.setDataSource(videos.get(itemPosition));
                    mediaPlayer.seekTo(playTime);

                    if (mediaPlayer.isRemotePlayer()) {
                        holder.thumbnail.setVisibility(View.VISIBLE);
                        holder.videoView.setVisibility(View.INVISIBLE);
                    } else {
                        holder.thumbnail.setVisibility(View.GONE);
                        holder.videoView.setVisibility(View.VISIBLE);
                    }
                    if (!mediaPlayer.isPlaying() && startImmediately) {
                        mediaPlayer.start();
                    }

                    makePanelDarkenDelayed(holder);
                } catch (Exception e) {
                    e.printStackTrace();
                    ValtetoTracker.getInstance().trackException(e);
                }
            }
        }
    }

    /**
     * Linear scan that unboxes each stored position for comparison. Returns null when no bound
     * holder shows the position.
     */
    private ViewHolder getViewHolder(int position) {
        for (ViewHolder holder : holderPosition.keySet()) {
            if (holderPosition.get(holder) == position) {
                return holder;
            }
        }

        return null;
    }

    /**
     * Ignores any position other than the active one, so calls for an item that is no longer
     * active do nothing.
     */
    private void startPlayingMedia(int itemPosition) {
        if (itemPosition == currentActiveItemPosition) {
            ViewHolder holder = getViewHolder(itemPosition);
            if (holder != null) {
                try {
                    Log.d("Valteto", String.format("Start playing item %d", currentActiveItemPosition));

                    if (mediaPlayer.isRemotePlayer()) {
                        holder.thumbnail.setVisibility(View.VISIBLE);
                        holder.videoView.setVisibility(View.INVISIBLE);
                    } else {
                        holder.thumbnail.setVisibility(View.GONE);
                        holder.videoView.setVisibility(View.VISIBLE);
                    }
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }

                    makePanelDarkenDelayed(holder);
                } catch (Exception e) {
                    e.printStackTrace();
                    ValtetoTracker.getInstance().trackException(e);
                }
            }
        }
    }

    /**
     * A remote player has no local surface, so the display is left as it is.
     */
    private void setPlayerDisplay(SimpleExoPlayerView videoView) {
        if (!mediaPlayer.isRemotePlayer()) {
            mediaPlayer.setDisplay(new ExoDisplay(videoView));
        }
    }

    public Video getItemAtPosition(int position) {
        return videos.get(position);
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    public int getActiveItemPosition() {
        return currentActiveItemPosition;
    }

    public void setPlayFinishListener(PlayFinishListener listener) {
        onPlayFinishListener = listener;
    }

    public void setActiveItemChangeListener(ActiveItemChangeListener listener) {
        onActiveItemChangeListener = listener;
    }

    /**
     * Shares the video's optimal content URL as plain text through ACTION_SEND. startActivity
     * throws ActivityNotFoundException when nothing handles the intent; that and any other
     * exception is caught and tracked.
     */
    private void startShareIntent(int position) {
        try {
            String url = videos.get(position).getOptimalContent().getUrl();

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, url);
            sendIntent.setType("text/plain");
            context.startActivity(sendIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
            ValtetoTracker.getInstance().trackException(ex);
        }
    }

    public void setOnUserClickListener(UserClickListener listener) {
        onUserClickListener = listener;
    }

    /**
     * Looks up the row's views once. The built-in ExoPlayer controller is turned off, and the
     * separate PlayerControls view handles playback controls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final SimpleExoPlayerView videoView;
        public final ImageView thumbnail;
        final View infoPanelShadow;

        public final ViewGroup videoBlock;
        public final View coverage;
        public final View infoBar;
        public final TextView title;
        public final TextView description;
        public final Button like;
        public final TextView likes;
        public final TextView channel;
        public final Button share;
        public final View seeMore;
        public final TextView date;

        public final PlayerControls controls;

        ViewHolder(View itemView) {
            super(itemView);

            videoView = itemView.findViewById(R.id.videoView);

            videoBlock = itemView.findViewById(R.id.videoBlock);
            infoBar = itemView.findViewById(R.id.infoBar);

            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            channel = itemView.findViewById(R.id.channel);
            likes = itemView.findViewById(R.id.likes);
            date = itemView.findViewById(R.id.date);
            seeMore = itemView.findViewById(R.id.seeMore);
            thumbnail = itemView.findViewById(R.id.thumbnail);

            coverage = itemView.findViewById(R.id.coverage);
            share = itemView.findViewById(R.id.share);
            like = itemView.findViewById(R.id.like);
            infoPanelShadow = itemView.findViewById(R.id.info_panel_shadow);

            controls = itemView.findViewById(R.id.playerControls);

            videoView.setUseController(false);
        }

        /**
         * On inactive rows the coverage overlay is shown and takes taps, which go to
         * onUserClickListener. Share, like and see-more work only on the active row, and any
         * darkening is cleared.
         */
        void setActive(boolean isActive) {
            coverage.setVisibility(isActive ? View.GONE : View.VISIBLE);
            share.setEnabled(isActive);
            like.setEnabled(isActive);
            seeMore.setEnabled(isActive);

            infoPanelShadow.setVisibility(View.GONE);
        }

        void setInfoPanelDarken(boolean isDarken) {
            infoPanelShadow.setVisibility(isDarken ? View.VISIBLE : View.GONE);
        }
    }
}
