package com.google.android.exoplayer2.upstream;

// Stand-in for ExoPlayer 2 (2.4-era API): see SimpleExoPlayer.
public interface DataSource {

    interface Factory {
    }
}
