package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Cast framework's RemoteMediaClient (see CastContext): it is the receiver too.
 * It keeps the loaded queue and plays the current item: a load buffers briefly and then plays
 * (or pauses, without autoplay); play, pause and seek change that state; the position advances
 * on the main looper's clock, and at the item's duration the player goes idle as finished. Every
 * change is reported to the listeners as a status update, and the position to the progress
 * listeners at their period.
 */
public class RemoteMediaClient {

    /**
     * A fixed delay stands for buffering: the stub never fetches the media, so every load turns
     * playing or paused after 300 ms.
     */
    private static final long BUFFERING_MS = 300;

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<ProgressListener, Runnable> progressListeners = new HashMap<>();
    private final List<MediaQueueItem> queue = new ArrayList<>();
    private MediaQueueItem current;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long positionMs;
    private long playingSinceMs;

    private final Runnable finishing = new Runnable() {
        @Override
        public void run() {
            positionMs = getStreamDuration();
            setState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED);
        }
    };

    public RemoteMediaClient() {
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void addProgressListener(final ProgressListener listener, final long periodMs) {
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    listener.onProgressUpdated(getApproximateStreamPosition(), getStreamDuration());
                }
                handler.postDelayed(this, periodMs);
            }
        };
        progressListeners.put(listener, tick);
        handler.postDelayed(tick, periodMs);
    }

    public void removeProgressListener(ProgressListener listener) {
        Runnable tick = progressListeners.remove(listener);
        if (tick != null) {
            handler.removeCallbacks(tick);
        }
    }

    /**
     * repeatMode and customData are ignored, and no PendingResult is returned; when the current
     * item finishes the stub stays idle instead of moving on through the queue as a Cast receiver
     * does.
     */
    public void queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, JSONObject customData) {
        queue.clear();
        for (MediaQueueItem item : items) {
            queue.add(item);
        }
        load(items[startIndex]);
    }

    /**
     * customData is ignored and no PendingResult is returned, unlike the Cast SDK.
     */
    public void queueInsertAndPlayItem(MediaQueueItem item, int insertBeforeItemId, JSONObject customData) {
        int index = queue.indexOf(getMediaStatus().getQueueItemById(insertBeforeItemId));
        queue.add(index < 0 ? queue.size() : index, item);
        load(item);
    }

    public boolean hasMediaSession() {
        return current != null;
    }

    public MediaStatus getMediaStatus() {
        if (current == null) {
            return null;
        }
        return new MediaStatus(playerState, idleReason, current.getItemId(), new ArrayList<>(queue));
    }

    public int getIdleReason() {
        return idleReason;
    }

    public boolean isPlaying() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public boolean isBuffering() {
        return playerState == MediaStatus.PLAYER_STATE_BUFFERING;
    }

    /**
     * Always false: this stub plays no ads or ad breaks.
     */
    public boolean isPlayingAd() {
        return false;
    }

    public long getStreamDuration() {
        return current == null ? 0 : current.getMedia().getStreamDuration();
    }

    public long getApproximateStreamPosition() {
        if (isPlaying()) {
            return Math.min(getStreamDuration(), positionMs + SystemClock.uptimeMillis() - playingSinceMs);
        }
        return positionMs;
    }

    /**
     * Unlike the Cast SDK, play, pause and seek return no PendingResult here, so callers learn the
     * outcome only through status updates.
     */
    public void play() {
        if (current != null) {
            if (playerState == MediaStatus.PLAYER_STATE_IDLE) {
                positionMs = 0;
            }
            setState(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE);
        }
    }

    public void pause() {
        if (current != null && playerState != MediaStatus.PLAYER_STATE_IDLE) {
            setState(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
        }
    }

    public void seek(long positionMs) {
        if (current != null) {
            this.positionMs = Math.max(0, Math.min(positionMs, getStreamDuration()));
            playingSinceMs = SystemClock.uptimeMillis();
            setState(playerState, idleReason);
        }
    }

    /**
     * The session ended: the receiver stops and forgets its queue.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        progressListeners.clear();
        if (current != null) {
            setState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_INTERRUPTED);
        }
        listeners.clear();
        queue.clear();
        current = null;
    }

    private void load(final MediaQueueItem item) {
        current = item;
        positionMs = (long) (item.getStartTime() * 1000);
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onSendingRemoteMediaRequest();
        }
        setState(MediaStatus.PLAYER_STATE_BUFFERING, MediaStatus.IDLE_REASON_NONE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (current == item && playerState == MediaStatus.PLAYER_STATE_BUFFERING) {
                    setState(item.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING
                            : MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
                }
            }
        }, BUFFERING_MS);
    }

    private void setState(int playerState, int idleReason) {
        positionMs = getApproximateStreamPosition();
        playingSinceMs = SystemClock.uptimeMillis();
        this.playerState = playerState;
        this.idleReason = idleReason;
        handler.removeCallbacks(finishing);
        if (isPlaying()) {
            handler.postDelayed(finishing, Math.max(0, getStreamDuration() - positionMs));
        }
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onStatusUpdated();
        }
    }
}
