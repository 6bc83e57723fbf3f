package io.valteto.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import io.valteto.Constants;
import io.valteto.model.generated.PlaylistConfiguration;

/**
 * Facebook Audience Network 인스트림 동영상 광고를 Valteto SDK에서 사용하기 위해 사용하는 Util class
 */
public final class AdUtils {

    /**
     * Valteto Playlist에서 광고 노출 설정 값을 세팅한다.
     *
     * @param context application context
     * @param playlistConfiguration 광고 노출 설정을 담은 PlaylistConfiguration 객체
     */
    public static void setAdPlayRules(Context context, PlaylistConfiguration playlistConfiguration) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREFERENCES_AD_PLAYER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // Both values are stored only when neither is -1; otherwise earlier values or the read
        // defaults stay in effect.
        if (playlistConfiguration.getFirstAd() != -1 && playlistConfiguration.getAdInterval() != -1) {
            editor.putInt(Constants.PREFERENCES_FIRST_AD, playlistConfiguration.getFirstAd());
            editor.putInt(Constants.PREFERENCES_AD_INTERVAL, playlistConfiguration.getAdInterval());
        }

        // An empty configured tag falls back to a fixed default tag.
        if (!playlistConfiguration.getAdtag().isEmpty()) {
            editor.putString(Constants.PREFERENCES_AD_TAG, playlistConfiguration.getAdtag());
        } else {
            editor.putString(Constants.PREFERENCES_AD_TAG, "fb_video_instream:PLACEMENT_ID_PLACEHOLDER");
        }

        editor.commit();
    }

    /**
     * 저장된 재생 횟수와 광고 노출 설정(firstAd, adInterval)으로 광고 노출 여부를 판단하고 재생 횟수를 1 증가시킨다.
     *
     * @param context application context
     *
     * @return 광고를 노출할 때는 true 아닐 때는 false
     */
    public static boolean isNeedPlayAd(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREFERENCES_AD_PLAYER, Context.MODE_PRIVATE);
        int videoPlayCount = pref.getInt(Constants.PREFERENCES_AD_VIDEO_PLAY_COUNT, 0);
        int firstAd = pref.getInt(Constants.PREFERENCES_FIRST_AD, 0);
        int adInterval = pref.getInt(Constants.PREFERENCES_AD_INTERVAL, 1);

        SharedPreferences.Editor editor = pref.edit();
        // The stored count is raised before deciding, but the decision uses the old count, so the
        // first call sees 0.
        editor.putInt(Constants.PREFERENCES_AD_VIDEO_PLAY_COUNT, videoPlayCount + 1);
        editor.commit();

        return isNeedPlayAd(videoPlayCount, firstAd, adInterval);
    }

    static public boolean isNeedPlayAd(int videoPlayCount, int firstAd, int adInterval) {
        boolean result;
        // With firstAd 2 and adInterval 3, ads play at counts 2, 5, 8; lower counts never do.
        // adInterval must not be 0, and the defaults 0 and 1 mean every play.
        if (videoPlayCount >= firstAd && (videoPlayCount - firstAd) % adInterval == 0) {
            Log.d("Valteto", String.format("isNeedPlayAd(adFirst: %d, adInterval: %d, platCount: %d) = true", firstAd, adInterval, videoPlayCount));
            result = true;
        } else {
            Log.d("Valteto", String.format("isNeedPlayAd(adFirst: %d, adInterval: %d, platCount: %d) = false", firstAd, adInterval, videoPlayCount));
            result = false;
        }
        return result;
    }

    /**
     * 저장된 Valteto Playlist 광고 노출 설정 값을 초기화한다.
     *
     * @param context application context
     */
    public static void clearPlayAdCount(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREFERENCES_AD_PLAYER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Also resets the play count and ad tag, so counting restarts from 0.
        editor.clear();
        editor.commit();
    }

    /**
     * 광고 노출 정보에 따라서 Facebook AdTag을 가져옴
     *
     * @param context application context
     * @param defaultAdtag 기본 AdTag 값. 비어 있으면 Valteto playlist의 값을 사용
     *
     * @return defaultAdTag가 비지 않았다면 defaultAdTag를 비어있다면 Valteto playlist에서 설정한 AdTag
     */
    public static String getAdTag(Context context, String defaultAdtag) {
        String adtag = defaultAdtag;
        // defaultAdtag must not be null; when empty, the stored tag is used, or "" if none is
        // stored.
        if (adtag.isEmpty()) {
            SharedPreferences pref = context.getSharedPreferences(Constants.PREFERENCES_AD_PLAYER, Context.MODE_PRIVATE);
            adtag = pref.getString(Constants.PREFERENCES_AD_TAG, "");
        }

        return adtag;
    }
}
