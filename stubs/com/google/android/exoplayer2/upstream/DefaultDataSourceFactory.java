package com.google.android.exoplayer2.upstream;

import android.content.Context;

// Stand-in for ExoPlayer 2 (2.4-era API): see SimpleExoPlayer.
public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent, BandwidthMeter listener) {
    }
}
