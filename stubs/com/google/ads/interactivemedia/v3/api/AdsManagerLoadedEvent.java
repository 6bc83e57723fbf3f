package com.google.ads.interactivemedia.v3.api;

// Stand-in for the IMA SDK (see ImaSdkFactory).
public interface AdsManagerLoadedEvent {
    AdsManager getAdsManager();
}
