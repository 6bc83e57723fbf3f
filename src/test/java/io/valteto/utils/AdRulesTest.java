/*
 * Checks the ad rules kept in the "AdPlayer" SharedPreferences: AdUtils stores first ad and
 * interval, counts plays and decides when an ad is due. GoogleAdsManager's isNeedPlayAd takes the
 * rules as arguments, and getAdsType classifies a tag. Every test reaches the same preferences
 * file, so a test calls clearPlayAdCount before it counts plays.
 */
package io.valteto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import io.valteto.model.generated.PlaylistConfiguration;
import io.valteto.player.GoogleAdsManager;
import io.valteto.player.ValtetoAdsManager;
import io.valteto.player.ValtetoAdsManager.AdsType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ad rules: when an ad is due (AdUtils and ValtetoAdsManager), which manager a tag picks, how
 * a configuration is stored and which tag is used.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void adUtilsCountsPlaysFromFirstAdByInterval() {
        // With firstAd 2 and interval 3 the play counts 0 to 5 give an ad at count 2 and at count
        // 5, three plays later.
        assertEquals(Arrays.asList(false, false, true, false, false, true), plays(2, 3));
        // Nothing stored: the defaults put an ad before every play.
        AdUtils.clearPlayAdCount(context);
        assertTrue(AdUtils.isNeedPlayAd(context));
        assertTrue(AdUtils.isNeedPlayAd(context));
        // Each isNeedPlayAd call adds one to the stored play count, so two calls after clearing
        // leave 2.
        assertEquals(2, prefs().getInt("videoPlayCount", 0));
    }

    @Test
    public void adsManagerAdsAtZeroOnlyWhenFirstIsZero() {
        ValtetoAdsManager manager = new GoogleAdsManager(context);
        List<Boolean> fromZero = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            fromZero.add(manager.isNeedPlayAd(context, 0, 3));
        }
        // With firstAd 0 and interval 3 an ad is due at counts 0, 3 and 6.
        assertEquals(Arrays.asList(true, false, false, true, false, false, true), fromZero);
        AdUtils.clearPlayAdCount(context);
        // After clearing, the count is 0, which does not match firstAd 1, so no ad is due.
        assertFalse(manager.isNeedPlayAd(context, 1, 3));
    }

    @Test
    public void tagPicksTheAdsType() {
        assertEquals(AdsType.FB_INSTREAM, ValtetoAdsManager.getAdsType("fb_video_instream:12_34"));
        assertEquals(AdsType.FB_NATIVE, ValtetoAdsManager.getAdsType("fb_native:12_34"));
        // Anything after the digits, here an "x", breaks the pattern, and the tag becomes UNKNOWN.
        assertEquals(AdsType.UNKNOWN, ValtetoAdsManager.getAdsType("fb_native:12_34x"));
        // Any other non-empty tag counts as a Google tag; an empty one does not.
        assertEquals(AdsType.GOOGLE, ValtetoAdsManager.getAdsType("https://ads.example/vast"));
        assertEquals(AdsType.UNKNOWN, ValtetoAdsManager.getAdsType(""));
    }

    @Test
    public void unsetRulesKeepTheStoredOnesAndAnEmptyTagGetsTheDefault() {
        AdUtils.setAdPlayRules(context, configuration("fb_native:1_2", 2, 4));
        AdUtils.setAdPlayRules(context, configuration("", -1, 5));
        // The stored values are still 2 and 4 after the second call, so neither its -1 nor its 5
        // replaced them.
        assertEquals(2, prefs().getInt("firstAd", 0));
        assertEquals(4, prefs().getInt("adInterval", 0));
        // An empty tag gets the default Facebook in-stream tag, while a non-empty tag is returned
        // as given.
        assertEquals("fb_video_instream:PLACEMENT_ID_PLACEHOLDER", AdUtils.getAdTag(context, ""));
        assertEquals("https://given", AdUtils.getAdTag(context, "https://given"));
    }

    private List<Boolean> plays(int firstAd, int interval) {
        AdUtils.clearPlayAdCount(context);
        AdUtils.setAdPlayRules(context, configuration("x", firstAd, interval));
        List<Boolean> decisions = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            decisions.add(AdUtils.isNeedPlayAd(context));
        }
        return decisions;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("AdPlayer", 0);
    }

    /**
     * Builds the configuration that setAdPlayRules reads, with only the ad fields set.
     */
    private static PlaylistConfiguration configuration(String tag, int firstAd, int interval) {
        PlaylistConfiguration configuration = new PlaylistConfiguration();
        configuration.setAdtag(tag);
        configuration.setFirstAd(firstAd);
        configuration.setAdInterval(interval);
        return configuration;
    }
}
