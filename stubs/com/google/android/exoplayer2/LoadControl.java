package com.google.android.exoplayer2;

// Stand-in for ExoPlayer 2 (2.4-era API): see SimpleExoPlayer. Tuning that the stand-in does not need.
public interface LoadControl {
}
