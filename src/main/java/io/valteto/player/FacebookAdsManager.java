/*
 * Shows a full-screen Facebook interstitial for an fb_native ad tag and reports its start and end
 * to the shared ads listener. requestAd builds the interstitial, attaches a callback that shows it
 * once loaded and tears it down when it is dismissed or fails, then starts the load. The
 * interstitial is held only by that callback, not in a field. So pause, resume and release have
 * nothing to act on, and released always reports false.
 */
package io.valteto.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FacebookAdsManager extends ValtetoAdsManager {
    private Context context;

    public FacebookAdsManager(Context context) {
        this.context = context;
    }

    @Override
    public void resume() {

    }

    @Override
    public void release() {

    }

    @Override
    public void playbackCompleted() {

    }

    /**
     * Pulls the placement id out of a tag such as fb_native:123_456, giving 123_456. matches()
     * needs the whole tag to fit the pattern, so any other form is returned unchanged.
     */
    private String getFbPlacementId(String adsTag) {
        Pattern regex = Pattern.compile("fb_native:(\\d+_\\d+)");
        Matcher matcher = regex.matcher(adsTag);

        if (matcher.matches()) {
            return matcher.group(1);
        } else {
            return adsTag;
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public boolean released() {
        return false;
    }

    @Override
    public void requestAd(String adTagUrl, ViewGroup videoBlock) throws IllegalArgumentException {
        // An empty or null tag means no ad: the listener is told to stop at once and nothing is
        // loaded.
        if (TextUtils.isEmpty(adTagUrl)) {
            if (listener != null) {
                listener.onAdsStop();
            }
        } else {
            AdsType adsType = getAdsType(adTagUrl);

            // Only fb_native tags are accepted. Any other ad type fails fast with
            // IllegalArgumentException.
            if (!adsType.equals(AdsType.FB_NATIVE)) {
                throw new IllegalArgumentException("Not proper Facebook Ads tag: " + adTagUrl);
            }

            String placementId = getFbPlacementId(adTagUrl);
            final InterstitialAd interstitialAd = new InterstitialAd(context, placementId);

            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.d("Facebbok_ads", "onInterstitialDisplayed" + interstitialAd.hashCode());
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Log.d("Facebbok_ads", "onInterstitialDismissed" + interstitialAd.hashCode());
                    // The callback is detached before destroy so later events from this
                    // interstitial no longer reach it.
                    interstitialAd.setAdListener(null);
                    interstitialAd.destroy();

                    if (listener != null) {
                        listener.onAdsStop();
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.d("Facebbok_ads", "onError" + interstitialAd.hashCode());
                    interstitialAd.setAdListener(null);
                    interstitialAd.destroy();

                    if (listener != null) {
                        listener.onAdsStop();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d("Facebbok_ads", "onAdLoaded" + interstitialAd.hashCode());
                    // The ad is shown before the listener is told it has started.
                    interstitialAd.show();

                    if (listener != null) {
                        listener.onAdsStart();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.d("Facebbok_ads", "onAdClicked" + interstitialAd.hashCode());
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.d("Facebbok_ads", "onLoggingImpression" + interstitialAd.hashCode());
                }
            });

            AdsUtils.initFacebookDevice(context);
            // The callback is attached before loading begins, so no load result is missed.
            interstitialAd.loadAd();
        }
    }
}
