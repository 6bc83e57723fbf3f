package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

// Stand-in for the IMA SDK (see ImaSdkFactory).
public final class AdDisplayContainer {

    private ViewGroup adContainer;

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }
}
