/*
 * Plays a Facebook in-stream video ad inside the given container for an fb_video_instream tag and
 * reports its start and end to the shared ads listener. The ad view is kept in a field so release
 * can destroy it. The load callback adds the view to the container and shows it. Completion, an
 * error or a failed show each remove the view, detach its callback, destroy it and clear the
 * field.
 */
package io.valteto.player;

import android.content.Context;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.InstreamVideoAdListener;
import com.facebook.ads.InstreamVideoAdView;

import io.valteto.tracker.ValtetoTracker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FacebookVideoAdsManager extends ValtetoAdsManager {
    private Context context;
    /**
     * Non-null from requestAd until the ad completes, fails or cannot be shown. release destroys
     * it but leaves the field set.
     */
    private InstreamVideoAdView adView;

    public FacebookVideoAdsManager(Context context) {
        this.context = context;
    }

    @Override
    public void resume() {

    }

    @Override
    public void release() {
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void playbackCompleted() {

    }

    private String getFbPlacementId(String adsTag) {
        // fb_video_instream:123_456 gives 123_456. A tag that does not match as a whole is used
        // unchanged as the placement id.
        Pattern regex = Pattern.compile("fb_video_instream:(\\d+_\\d+)");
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

    private int pxToDP(int px) {
        // Converts pixels to density-independent units, truncating the result. For example, 1080
        // px at density 3.0 gives 360, and 1000 px at density 2.625 gives 380.
        return (int) (px / context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void requestAd(String adTagUrl, final ViewGroup videoBlock) throws IllegalArgumentException {
        // Unlike FacebookAdsManager, this method does not turn an empty tag into onAdsStop.
        // Anything not classed as fb_video_instream throws.
        AdsType adsType = getAdsType(adTagUrl);

        if (!adsType.equals(AdsType.FB_INSTREAM)) {
            throw new IllegalArgumentException("Not proper Facebook Ads tag " + adTagUrl);
        }

        String placementId = getFbPlacementId(adTagUrl);
        // The ad is sized to the container's measured size, so the container should already be
        // laid out; before layout both measures are 0.
        adView = new InstreamVideoAdView(context, placementId,
                new AdSize(pxToDP(videoBlock.getMeasuredWidth()), pxToDP(videoBlock.getMeasuredHeight())));

        adView.setAdListener(new InstreamVideoAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // The view joins the container only after loading, so nothing is added for an ad
                // that fails to load.
                videoBlock.addView(adView);

                try {
                    adView.show();

                    if (listener != null) {
                        listener.onAdsStart();
                    }
                } catch (Exception e) {
                    // If show() fails, the exception is tracked, the view is taken down as on an
                    // error, and onAdsStop is reported instead of onAdsStart.
                    e.printStackTrace();
                    ValtetoTracker.getInstance().trackException(e);
                    videoBlock.removeView(adView);
                    adView.setAdListener(null);
                    adView.destroy();
                    adView = null;

                    if (listener != null) {
                        listener.onAdsStop();
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onAdVideoComplete(Ad ad) {
                videoBlock.removeView(adView);
                adView.setAdListener(null);
                adView.destroy();
                adView = null;

                if (listener != null) {
                    listener.onAdsStop();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                videoBlock.removeView(adView);
                adView.setAdListener(null);
                adView.destroy();
                adView = null;

                if (listener != null) {
                    listener.onAdsStop();
                }
            }
        });

        AdsUtils.initFacebookDevice(context);
        adView.loadAd();
    }
}
