package com.google.android.gms.cast;

// Stand-in for the Cast framework (see CastContext): an entry of the receiver's queue. Item ids
// are given when an item is built.
public final class MediaQueueItem {

    private static int lastItemId;

    private final MediaInfo media;
    private boolean autoplay = true;
    private double preloadTime;
    private double startTime;
    private int itemId;

    private MediaQueueItem(MediaInfo media) {
        this.media = media;
    }

    public MediaInfo getMedia() {
        return media;
    }

    public int getItemId() {
        return itemId;
    }

    public double getStartTime() {
        return startTime;
    }

    public boolean getAutoplay() {
        return autoplay;
    }

    public static class Builder {
        private final MediaQueueItem item;

        public Builder(MediaInfo media) {
            item = new MediaQueueItem(media);
        }

        public Builder setAutoplay(boolean autoplay) {
            item.autoplay = autoplay;
            return this;
        }

        public Builder setPreloadTime(double preloadTime) {
            item.preloadTime = preloadTime;
            return this;
        }

        public Builder setStartTime(double startTime) {
            item.startTime = startTime;
            return this;
        }

        public MediaQueueItem build() {
            synchronized (MediaQueueItem.class) {
                // The Cast SDK leaves a new item at INVALID_ITEM_ID until the receiver assigns
                // one; this stub numbers items 1, 2, 3 in build order.
                item.itemId = ++lastItemId;
            }
            return item;
        }
    }
}
