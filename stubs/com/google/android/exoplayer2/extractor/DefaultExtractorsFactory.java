package com.google.android.exoplayer2.extractor;

// Stand-in for ExoPlayer 2 (2.4-era API): see SimpleExoPlayer.
public class DefaultExtractorsFactory implements ExtractorsFactory {
}
