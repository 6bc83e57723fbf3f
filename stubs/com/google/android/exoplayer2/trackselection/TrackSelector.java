package com.google.android.exoplayer2.trackselection;

// Stand-in for ExoPlayer 2 (2.4-era API): see SimpleExoPlayer.
public abstract class TrackSelector {
}
