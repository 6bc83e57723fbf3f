package com.google.ads.interactivemedia.v3.api.player;

// Stand-in for the IMA SDK (see ImaSdkFactory).
public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
