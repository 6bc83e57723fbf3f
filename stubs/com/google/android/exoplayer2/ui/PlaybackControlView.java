package com.google.android.exoplayer2.ui;

// Stand-in for ExoPlayer 2 (2.4-era API): see SimpleExoPlayerView.
public final class PlaybackControlView {

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
