/*
 * Plays a video on a cast receiver through the RemoteMediaClient taken from the display. Loading
 * takes two steps: setDataSource first resolves the content URL to a direct media path in the
 * background, then builds metadata and a queue item. It either inserts that item before the
 * receiver's current item or loads it as a new queue. Receiver status changes reach
 * onStatusUpdated, pass through a main-thread handler with a delay that collapses repeated
 * identical statuses, and become buffering, start, stop and end callbacks. The client reports
 * progress every second and the player keeps it as a percent. setDisplay must get a display before
 * the playback methods run, because they use the client without a null check.
 */
package io.valteto.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import io.valteto.Constants;
import io.valteto.model.Video;
import io.valteto.model.VideoContent;
import io.valteto.rest.GetDirectMediaFilePath;
import io.valteto.rest.GetDirectMediaFilePath_;

public class ValtetoChromecastPlayer extends ValtetoAbstractPlayer implements
        RemoteMediaClient.Listener,
        RemoteMediaClient.ProgressListener {

    /**
     * Interval in milliseconds at which the client calls onProgressUpdated.
     */
    private static final long PROGRESS_UPDATE_PERIOD_MS = 1000;

    private RemoteMediaClient mediaClient;
    private GetDirectMediaFilePath bgProcess;
    /**
     * Last percent computed in onProgressUpdated and returned by getPlaybackProgressPercent.
     */
    private int playbackProgress;
    /**
     * Set once an end has been reported and cleared by buffering or playing, so several finished
     * idle statuses in a row report the end only once.
     */
    private boolean finished = false;
    private String dataSourceUrl;
    /**
     * A position asked for before the media is loaded, where the next load starts.
     */
    private int startPosition;

    /**
     * Delivers receiver statuses on the main looper after a fixed delay, with the status as the
     * message what and the idle reason as arg1.
     */
    private static class PlayerStateHandler extends Handler  {

        private ValtetoChromecastPlayer player;

        public PlayerStateHandler(ValtetoChromecastPlayer player) {
            super(Looper.getMainLooper());
            this.player = player;
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops every queued message with the same status, so a burst of identical statuses
            // within the delay is dispatched once, when the first of them comes due.
            removeMessages(msg.what);
            player.dispatchStatus(msg.what, msg.arg1);
        }

        public void emitStatus(int status, int idleReason) {
            sendMessageDelayed(Message.obtain(this, status, idleReason, 0, null),
                    Constants.GOOGLECAST_PLAYER_PROCESS_STATUS_DELAY_MS);
        }
    }


    private PlayerStateHandler eventHandler = new PlayerStateHandler(this);

    public ValtetoChromecastPlayer(Context context) {
        super(context);
    }

    @Override
    public void start() {
        // Without a media session nothing is loaded on the receiver, so start is ignored.
        // super.start and play run only when the receiver is neither playing nor buffering.
        if (!mediaClient.hasMediaSession()) return;

        if (!mediaClient.isPlaying() && !mediaClient.isBuffering()) {
            super.start();

            Log.d("valteto_castplayer", "Play()");
            mediaClient.play();
        }
    }

    @Override
    public void stop() {
        // Only cancels a pending lookup of the direct path and leaves playback on the receiver
        // running.
        if (bgProcess != null) {
            bgProcess.cancel();
            bgProcess = null;
        }
    }

    @Override
    public void pause() {
        Log.d("valteto_castplayer", "Pause()");

        if (mediaClient.hasMediaSession()) {
            mediaClient.pause();
        }
    }

    @Override
    public void resume() {
        if (mediaClient.hasMediaSession()) {
            Log.d("valteto_castplayer", "Play[Resume]()");
            mediaClient.play();
        }
    }

    @Override
    public boolean isPlaying() {
        if (mediaClient.hasMediaSession()) {
            // A running ad counts as playing, so isStopped is false during an ad break.
            return mediaClient.isPlaying() || mediaClient.isPlayingAd();
        }

        return false;
    }

    @Override
    public boolean isBuffering() {
        if (mediaClient.hasMediaSession()) {
            return mediaClient.isBuffering();
        }

        return false;
    }

    @Override
    public boolean isStopped() {
        // True whenever isPlaying is false, which includes buffering, paused and having no
        // session.
        return !isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return (int) mediaClient.getApproximateStreamPosition();
    }

    @Override
    public int getDuration() {
        return (int) mediaClient.getStreamDuration();
    }

    @Override
    public void seekTo(int position) {
        // Without a session the position is kept in startPosition and becomes the start time of
        // the next queue item built in setDataSource.
        if (mediaClient.hasMediaSession()) {
            mediaClient.seek(position);
        } else {
            startPosition = position;
        }
    }

    @Override
    public int getPlaybackProgressPercent() {
        return playbackProgress;
    }

    @Override
    public int getLoadingProgressPercent() {
        return 0;
    }

    @Override
    public void onProgressUpdated(long progressMs, long durationMs) {
        // The product is computed in long before the cast. Example: 30000 of 120000 ms gives 25.
        // While the duration is still unknown (0) the progress is 0.
        playbackProgress = durationMs > 0 ? (int) (100 * progressMs / durationMs) : 0;
        callListenersOnPlaybackProgress();
    }

    @Override
    public void setDisplay(AbstractDisplay display) {
        // A null display is ignored and the current client is kept. The listeners move from the
        // old client to the new one only when the client changes, so setting the same display
        // twice registers nothing twice.
        if (display != null) {
            ChromecastDisplay cd = (ChromecastDisplay) display;
            if (mediaClient != cd.getRemoteMediaClient()) {
                if (mediaClient != null) {
                    mediaClient.removeListener(this);
                    mediaClient.removeProgressListener(this);
                }

                mediaClient = cd.getRemoteMediaClient();
                mediaClient.addListener(this);
                mediaClient.addProgressListener(this, PROGRESS_UPDATE_PERIOD_MS);
            }
        }
    }

    @Override
    public String getDataSourceUrl() {
        return dataSourceUrl;
    }

    @Override
    public void setDataSource(final Video video) throws Exception {
        // Cancels an earlier lookup that is still pending before starting a new one.
        if (bgProcess != null) bgProcess.cancel();

        final VideoContent videoContent = video.getOptimalContent();
        final String contentUrl = videoContent.getUrl();

        bgProcess = GetDirectMediaFilePath_
                .getInstance_(context);
        bgProcess.get(contentUrl, new GetDirectMediaFilePath.DirectMediaPathListener() {
            @Override
            public void onGetDirectPath(String url) {
                // The reference is cleared first so that stop no longer cancels a finished lookup.
                // A null path loads nothing and leaves dataSourceUrl unchanged.
                bgProcess = null;

                if (url != null) {
                    MediaMetadata metaData = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                    metaData.putString(MediaMetadata.KEY_SUBTITLE, video.getDescription());
                    metaData.putString(MediaMetadata.KEY_TITLE, video.getName());
                    metaData.addImage(new WebImage(Uri.parse(video.getOptimalThumbnail())));

                    // The content duration is multiplied by 1000 as a long, so 90 becomes 90000.
                    MediaInfo mediaInfo = new MediaInfo.Builder(url)
                            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                            .setContentType(Constants.CONTENT_TYPE_VIDEO)
                            .setMetadata(metaData)
                            .setStreamDuration(1000L * videoContent.getDuration())
                            .build();

                    MediaQueueItem mediaQueueItem = new MediaQueueItem.Builder(mediaInfo)
                            .setAutoplay(true)
                            .setPreloadTime(Constants.CAST_PLAYER_PRELOAD_S)
                            .setStartTime(startPosition / 1000.0)
                            .build();
                    // Reset so that a later video loaded without a seek starts from the beginning.
                    startPosition = 0;
                    MediaQueueItem[] mediaQueueItems = { mediaQueueItem };

                    // If the receiver has a current item, the new item is inserted before it and
                    // played. Otherwise the queue is replaced by this single item, starting at
                    // index 0, at the start time set above.
                    MediaStatus mediaStatus = mediaClient.getMediaStatus();
                    if (mediaStatus != null) {
                        MediaQueueItem mediaQueueCurrentItem =
                                mediaStatus.getQueueItemById(mediaStatus.getCurrentItemId());

                        if (mediaQueueCurrentItem != null) {
                            mediaClient.queueInsertAndPlayItem(mediaQueueItem,
                                    mediaQueueCurrentItem.getItemId(), null);
                        } else {
                            mediaClient.queueLoad(mediaQueueItems, 0, 0, null);
                        }
                    } else {
                        mediaClient.queueLoad(mediaQueueItems, 0, 0, null);
                    }
                    // Records the content URL that was passed in, not the resolved direct path.
                    dataSourceUrl = contentUrl;
                }
            }
        });
    }

    @Override
    public boolean isRemotePlayer() {
        return true;
    }

    @Override
    public void onMetadataUpdated() { }

    @Override
    public void onStatusUpdated() {
        // Statuses are forwarded only while listeners exist and the client has a status to read.
        if (playStateListeners != null) {
            MediaStatus mediaStatus = mediaClient.getMediaStatus();
            if (mediaStatus != null) {
                int status = mediaStatus.getPlayerState();
                int idleReason = mediaClient.getIdleReason();
                Log.d("valteto_castplayer", "Emit status " + getStatusName(status, idleReason));

                // Delivery goes through the handler, so listeners are called on the main thread
                // after the delay and not from inside this callback.
                eventHandler.emitStatus(status, idleReason);
            }
        }
    }

    @Override
    public void onQueueStatusUpdated() {
    }

    @Override
    public void onPreloadStatusUpdated() {

    }

    @Override
    public void onSendingRemoteMediaRequest() {

    }

    @Override
    public void onAdBreakStatusUpdated() {

    }

    /**
     * Builds a log label. States and idle reasons not listed here give an empty string.
     */
    private static String getStatusName(int status, int idleReason) {
        String statusName = "";
        switch (status) {
            case MediaStatus.PLAYER_STATE_BUFFERING:
                statusName = "Buffering";
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                statusName = "Paused";
                break;
            case MediaStatus.PLAYER_STATE_PLAYING:
                statusName = "Playing";
                break;
            case MediaStatus.PLAYER_STATE_IDLE:
                switch (idleReason) {
                    case MediaStatus.IDLE_REASON_CANCELED:
                        statusName = "Idle Canceled";
                        break;
                    case MediaStatus.IDLE_REASON_ERROR:
                        statusName = "Idle Error";
                        break;
                    case MediaStatus.IDLE_REASON_FINISHED:
                        statusName = "Idle Finished";
                        break;
                    case MediaStatus.IDLE_REASON_INTERRUPTED:
                        statusName = "Idle Interrupted";
                        break;
                    case MediaStatus.IDLE_REASON_NONE:
                        statusName = "Idle None";
                        break;
                }
                break;
        }

        return statusName;
    }

    private void dispatchStatus(int status, int idleReason) {
        Log.d("valteto_castplayer", "Dispatch status " + getStatusName(status, idleReason));
        // Paused, and idle because of a cancel, an error or an interruption, report a stop. Idle
        // with reason none reports nothing.
        switch (status) {
            case MediaStatus.PLAYER_STATE_BUFFERING:
                finished = false;
                callListenersOnBuffering();
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                callListenersOnStop();
                break;
            case MediaStatus.PLAYER_STATE_PLAYING:
                finished = false;
                callListenersOnStart();
                break;
            case MediaStatus.PLAYER_STATE_IDLE:
                switch (idleReason) {
                    case MediaStatus.IDLE_REASON_CANCELED:
                    case MediaStatus.IDLE_REASON_ERROR:
                    case MediaStatus.IDLE_REASON_INTERRUPTED:
                        callListenersOnStop();
                        break;
                    case MediaStatus.IDLE_REASON_FINISHED:
                        if (!finished) {
                            callListenersOnEnd();
                            finished = true;
                        }
                        break;
                }
                break;
        }
    }
}
