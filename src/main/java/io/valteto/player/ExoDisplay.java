/*
 * Display target that wraps the ExoPlayer view on which local playback is rendered.
 */
package io.valteto.player;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

public class ExoDisplay extends AbstractDisplay {
    private SimpleExoPlayerView videoView;

    public ExoDisplay(SimpleExoPlayerView videoView) {
        super();

        this.videoView = videoView;
    }

    public SimpleExoPlayerView getVideoView() {
        return videoView;
    }
}
