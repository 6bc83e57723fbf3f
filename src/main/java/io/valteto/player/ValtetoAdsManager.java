/*
 * Sorts ad tags into ad network types by their text pattern and declares what each concrete ad
 * manager must provide: requesting an ad into a container view, reacting to the end of playback,
 * pausing, resuming and releasing. The host sets a listener that hears when ads start and stop and
 * is asked for the playback time. Whether a video gets an ad depends on a play counter kept in
 * private SharedPreferences, and every call to isNeedPlayAd advances that counter.
 */
package io.valteto.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.ViewGroup;

import io.valteto.Constants;

public abstract class ValtetoAdsManager {

    public interface AdsAbstractManagerListener {
        void onAdsStart();
        void onAdsStop();
        Pair<Integer, Integer> onPlaybackTimeRequested();
    }

    public abstract void requestAd(final String adsSource, ViewGroup adsContainerView)
            throws IllegalArgumentException;
    public abstract void playbackCompleted();
    public abstract void pause();
    public abstract void resume();
    public abstract void release();
    public abstract boolean released();

    public enum AdsType {
        UNKNOWN,
        FB_INSTREAM,
        FB_NATIVE,
        GOOGLE
    }

    protected AdsAbstractManagerListener listener;
    public void setListener(AdsAbstractManagerListener listener) {
        this.listener = listener;
    }

    public static AdsType getAdsType(String adTag) {
        if (!TextUtils.isEmpty(adTag)) {
            if (adTag.matches("fb_video_instream:\\d+_\\d+")) {
                return AdsType.FB_INSTREAM;
            }
            if (adTag.matches("fb_native:\\d+_\\d+")) {
                return AdsType.FB_NATIVE;
            }
            if (adTag.startsWith("https://")) {
                return AdsType.GOOGLE;
            }
        }

        return AdsType.UNKNOWN;
    }

    /**
     * Every call counts as one play, so call this once per video. The decision uses the count read
     * before the increment. With interval 3: firstAd 0 gives an ad at counts 0, 3, 6; any other
     * firstAd gives 3, 6.
     */
    public boolean isNeedPlayAd(Context context, int firstAd, int interval) {
        boolean needPlayAd;

        final SharedPreferences preferences = context.getSharedPreferences(Constants.PREFERENCES_AD_PLAYER, Context.MODE_PRIVATE);
        int playCount = preferences.getInt(Constants.PREFERENCES_AD_VIDEO_PLAY_COUNT, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(Constants.PREFERENCES_AD_VIDEO_PLAY_COUNT, playCount + 1);
        // commit writes synchronously, so the next call reads the incremented count. The counter
        // is never reset here.
        editor.commit();

        needPlayAd = (playCount == 0 && firstAd == 0) ||
                (playCount > 0 && playCount % interval == 0);

        Log.d("Valteto", String.format(needPlayAd ?
                        "isNeedPlayAd(adFirst: %d, adInterval: %d, platCount: %d) = true" :
                        "isNeedPlayAd(adFirst: %d, adInterval: %d, platCount: %d) = false",
                firstAd, interval, playCount));

        return needPlayAd;
    }
}
