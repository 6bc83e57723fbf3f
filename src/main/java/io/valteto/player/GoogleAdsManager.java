/*
 * Requests and plays ads from ad tag URLs through the Google IMA SDK over the content player, and
 * turns SDK events into onAdsStart and onAdsStop for the shared ads listener. The constructor
 * starts an asynchronous advertising-id lookup. requestAd needs that id, builds a fresh loader,
 * and sends a request whose content progress comes from the listener. The loaded ads manager is
 * then initialized, and started on its LOADED event. The isAdDisplayed flag keeps onAdsStop from
 * being sent twice for one break.
 */
package io.valteto.player;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.valteto.tracker.ValtetoTracker;

public class GoogleAdsManager extends ValtetoAdsManager implements AdErrorEvent.AdErrorListener,
        AdEvent.AdEventListener {
    /**
     * True from a request until the first onAdsStop, and also set by CONTENT_PAUSE_REQUESTED. It
     * guards onAdError and CONTENT_RESUME_REQUESTED, so they report a stop only while a start or a
     * pending request is outstanding.
     */
    private boolean isAdDisplayed;
    /**
     * Null until the background lookup finishes, and empty if the lookup failed. requestAd treats
     * both cases as no ad.
     */
    private String advertisingId;
    private AdsLoader adsLoader;
    private AdsManager adsManager;
    private Context context;

    public GoogleAdsManager(Context context) {
        super();

        this.context = context;

        getAdvertisingId(context);
    }

    @Override
    public void playbackCompleted() {
        if (adsLoader != null) {
            // Tells the loader the content has ended, so the SDK can play any post-roll ads.
            adsLoader.contentComplete();
        }
    }

    @Override
    public void release() {
        if (adsManager != null) {
            adsManager.destroy();
            adsManager = null;
        }
    }

    @Override
    public void resume() {
        if (adsManager != null) {
            adsManager.resume();
        }
    }

    @Override
    public boolean released() {
        // Returns false while an ads manager exists.
        return adsManager == null;
    }

    @Override
    public void requestAd(String adTagUrl, ViewGroup videoBlock) {
        // Without a tag or an advertising id, no ad is requested and the listener is told to stop.
        // This includes a request made before the lookup completes.
        if (TextUtils.isEmpty(adTagUrl) || TextUtils.isEmpty(advertisingId)) {
            isAdDisplayed = false;

            if (listener != null) {
                listener.onAdsStop();
            }
        } else {
            // A new loader is created for every request and replaces the previous one. The previous
            // ads manager is destroyed first.
            release();
            initAdsLoader();

            AdDisplayContainer adDisplayContainer =
                    ImaSdkFactory.getInstance().createAdDisplayContainer();
            adDisplayContainer.setAdContainer(videoBlock);

            AdsRequest request = ImaSdkFactory.getInstance().createAdsRequest();

            // Every {idfa} placeholder in the tag is replaced with the advertising id. For
            // example, a tag ending in &id={idfa} ends in &id= followed by the id.
            request.setAdTagUrl(adTagUrl.replace("{idfa}", advertisingId));
            request.setAdDisplayContainer(adDisplayContainer);
            request.setContentProgressProvider(new ContentProgressProvider() {
                @Override
                public VideoProgressUpdate getContentProgress() {
                    if (listener != null) {
                        Pair<Integer, Integer> timePair = listener.onPlaybackTimeRequested();

                        if (timePair == null) {
                            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                        } else {
                            return new VideoProgressUpdate(timePair.first, timePair.second);
                        }
                    } else {
                        return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                    }
                }
            });

            // Set before the request so that an error while loading still produces onAdsStop.
            isAdDisplayed = true;
            adsLoader.requestAds(request);
        }
    }

    private void initAdsLoader() {
        adsLoader = ImaSdkFactory.getInstance().createAdsLoader(context);
        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                // The new manager replaces the field, receives this object's error and event
                // callbacks, and is initialized. Playback starts later, on its LOADED event.
                adsManager = adsManagerLoadedEvent.getAdsManager();
                adsManager.addAdErrorListener(GoogleAdsManager.this);
                adsManager.addAdEventListener(GoogleAdsManager.this);
                adsManager.init();
            }
        });
    }

    @Override
    public void pause() {
        if (adsManager != null) {
            adsManager.pause();
        }
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        Log.e("Valteto", "Ad Error: " + adErrorEvent.getError().getMessage());

        // Errors that arrive with no ad or request outstanding are only logged.
        if (isAdDisplayed) {
            isAdDisplayed = false;

            if (listener != null) {
                listener.onAdsStop();
            }
        }
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        try {
            // Any exception in this switch, such as a null adsManager after release, is printed
            // and tracked rather than thrown back into the SDK.
            switch (adEvent.getType()) {
                case LOADED:
                    adsManager.start();
                    break;
                case CONTENT_PAUSE_REQUESTED:
                    isAdDisplayed = true;

                    if (listener != null) {
                        listener.onAdsStart();
                    }
                    break;
                case CONTENT_RESUME_REQUESTED:
                    if (isAdDisplayed) {
                        isAdDisplayed = false;

                        if (listener != null) {
                            listener.onAdsStop();
                        }
                    }
                    break;
                // After this, released() returns true and a new requestAd is needed.
                case ALL_ADS_COMPLETED:
                    if (adsManager != null) {
                        adsManager.destroy();
                        adsManager = null;
                    }
                    break;
                case PAUSED:
                    adsManager.pause();
                    break;
                case RESUMED:
                    adsManager.resume();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ValtetoTracker.getInstance().trackException(e);
        }
    }

    private void getAdvertisingId(final Context context) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                AdvertisingIdClient.Info adInfo = null;

                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    ValtetoTracker.getInstance().trackException(e);
                }

                return adInfo != null ? adInfo.getId() : "";
            }

            @Override
            protected void onPostExecute(String advertId) {
                advertisingId = advertId;
            }
        };

        task.execute();
    }
}
