package com.google.android.exoplayer2;

// Stand-in for ExoPlayer 2 (2.4-era API): see SimpleExoPlayer. A media load that failed.
public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
