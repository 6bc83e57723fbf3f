package com.google.android.gms.cast;

import java.util.List;

// Stand-in for the Cast framework (see CastContext): a snapshot of the receiver's player.
public final class MediaStatus {

    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_CANCELED = 2;
    public static final int IDLE_REASON_INTERRUPTED = 3;
    public static final int IDLE_REASON_ERROR = 4;

    /**
     * Only state, idle reason, current item and queue are held; the Cast class also reports stream
     * position, playback rate, volume and more.
     */
    private final int playerState;
    private final int idleReason;
    private final int currentItemId;
    private final List<MediaQueueItem> queue;

    public MediaStatus(int playerState, int idleReason, int currentItemId, List<MediaQueueItem> queue) {
        this.playerState = playerState;
        this.idleReason = idleReason;
        this.currentItemId = currentItemId;
        this.queue = queue;
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getCurrentItemId() {
        return currentItemId;
    }

    public MediaQueueItem getQueueItemById(int itemId) {
        for (MediaQueueItem item : queue) {
            if (item.getItemId() == itemId) {
                return item;
            }
        }
        return null;
    }
}
