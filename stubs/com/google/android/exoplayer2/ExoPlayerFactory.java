package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

// Stand-in for ExoPlayer 2 (2.4-era API): see SimpleExoPlayer.
public final class ExoPlayerFactory {

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector,
            LoadControl loadControl) {
        // All three arguments are ignored.
        return new SimpleExoPlayer();
    }
}
