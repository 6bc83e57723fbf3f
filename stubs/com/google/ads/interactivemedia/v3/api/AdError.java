package com.google.ads.interactivemedia.v3.api;

// Stand-in for the IMA SDK (see ImaSdkFactory).
public final class AdError extends Exception {

    public AdError(String message) {
        super(message);
    }
}
