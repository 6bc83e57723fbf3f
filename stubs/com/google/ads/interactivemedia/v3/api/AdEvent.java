package com.google.ads.interactivemedia.v3.api;

// Stand-in for the IMA SDK (see ImaSdkFactory).
public interface AdEvent {

    enum AdEventType {
        LOADED, STARTED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED, PAUSED, RESUMED
    }

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    AdEventType getType();
}
