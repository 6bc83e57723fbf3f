package io.valteto.valteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import io.valteto.R;
import io.valteto.ui.valteto_playlist.PlaylistAdapter;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Job 6: before each play the configuration's first_ad / ad_interval decide on an ad, the tag
 * picks the manager, and the video plays once the ad ends or fails.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void adDueOnSecondPlayFailsOverToTheVideo() {
        Phone phone = new Phone();
        phone.startToMainScreen();
        // Discover: "Travel", tag fb_video_instream:123456_789, first_ad 1, ad_interval 3.
        phone.openTab(4);
        phone.runUntil(() -> phone.view(R.id.videoList) != null
                && ((RecyclerView) phone.view(R.id.videoList)).getChildCount() > 0, Duration.ofSeconds(20));
        RecyclerView list = phone.view(R.id.videoList);
        phone.tap(list.getChildAt(0).findViewById(R.id.cover));
        phone.runUntil(() -> phone.playlistOnTop() != null && phone.playlistOnTop().getItemCount() > 1, Duration.ofSeconds(20));
        PlaylistAdapter adapter = phone.playlistOnTop();
        long first = adapter.getItemAtPosition(0).getId();
        long second = adapter.getItemAtPosition(1).getId();
        int mark = Phone.serverLog().length();
        phone.runUntil(() -> PlaylistTest.tracked(mark, "video_start", first), Duration.ofSeconds(15));

        RecyclerView playlist = phone.topOfTab().getView().findViewById(R.id.videoList);
        phone.tap(playlist.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.coverage));
        phone.runUntil(() -> PlaylistTest.tracked(mark, "video_start", second), Duration.ofSeconds(30));
        // The first play had no ad due, the second had one: the Facebook in-stream manager asked
        // the Audience Network, which fails here, and the video played.
        String decisions = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Valteto")) {
            decisions += item.msg + "\n";
        }
        assertTrue(decisions, decisions.contains("adInterval: 3, platCount: 0) = false\n"));
        assertTrue(decisions, decisions.contains("adInterval: 3, platCount: 1) = true\n"));
        assertTrue(!ShadowLog.getLogsForTag("FBAudienceNetwork").isEmpty());
        assertEquals(2, phone.current().getSharedPreferences("AdPlayer", 0).getInt("videoPlayCount", 0));
    }
}
