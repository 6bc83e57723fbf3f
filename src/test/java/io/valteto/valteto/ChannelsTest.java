/*
 * Drives the app with the Phone helper to the Channels tab and checks the channel list order, the
 * sized avatar request, and that tapping a channel loads one playlist from several requests. It
 * also checks that a failing channels request shows the attention bar. The second test calls
 * ChannelsInfoAdapter.getOptimizedImageUrl directly and checks that a size is added only to upload
 * URLs.
 */
package io.valteto.valteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.valteto.R;
import io.valteto.ui.channels_info.ChannelsInfoAdapter;
import io.valteto.ui.channels_info.ValtetoChannelsInfoFragment;
import io.valteto.ui.valteto_main.ContentType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 4: the Channels tab, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

    @Test
    public void featuredFirstAndTapOpensPopularFeaturedLatest() {
        Phone phone = new Phone();
        phone.startToMainScreen();
        phone.openTab(2);
        // Waits until the channels fragment is on top and at least three rows are bound, since the
        // names are read from those rows.
        phone.runUntil(() -> phone.topOfTab() instanceof ValtetoChannelsInfoFragment
                && ((RecyclerView) phone.view(R.id.videoList)).getChildCount() >= 3, Duration.ofSeconds(20));

        RecyclerView list = phone.view(R.id.videoList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        assertEquals("Sport Daily", names.get(0));
        assertEquals("News Now", names.get(1));
        assertEquals("Coastline", names.get(2));
        // "(?s)" lets "." match across the log's many lines, and "h_\d+" takes any height, since
        // the requested size is set by the image view.
        phone.runUntil(() -> Phone.serverLog().matches("(?s).*/valteto/image/upload/h_\\d+,c_fill/v1/sport-daily\\.png.*"),
                Duration.ofSeconds(10));

        // Sport Daily: popular 3, featured 7, latest 8, fetched in that order into one playlist.
        int mark = Phone.serverLog().length();
        phone.tap(list.getChildAt(0).findViewById(R.id.cover));
        // Waits until the merged playlist holds all 11 items from the three requests.
        phone.runUntil(() -> phone.playlistOnTop() != null && phone.playlistOnTop().getItemCount() == 11, Duration.ofSeconds(20));
        String log = Phone.serverLog().substring(mark);
        // Only the log written after the tap is searched, so the order of first matches is the
        // order of the three requests.
        assertTrue(log, log.indexOf("/p/3") < log.indexOf("/p/7") && log.indexOf("/p/7") < log.indexOf("/p/8"));
        // Position 10 is the last item, the one from the last request.
        assertEquals("Whale watching", phone.playlistOnTop().getItemAtPosition(10).getName());

        // A channels request that fails shows the attention bar.
        phone.current().onBackPressed();
        // Back removes the playlist, so the channels fragment is on top again and can be sent the
        // failing URL.
        phone.runUntil(() -> phone.topOfTab() instanceof ValtetoChannelsInfoFragment, Duration.ofSeconds(5));
        ((ValtetoChannelsInfoFragment) phone.topOfTab()).load("https://platform.streamco.example/v1/syndication/none",
                ContentType.CHANNELS_INFO);
        phone.runUntil(() -> phone.view(R.id.attentionBar).getVisibility() == View.VISIBLE, Duration.ofSeconds(10));
    }

    @Test
    public void avatarUrlGetsTheSize() {
        // A URL with "/image/upload/" gets "h_96,c_fill/" put right after that segment.
        assertEquals("https://img.example/valteto/image/upload/h_96,c_fill/v1/a.png",
                ChannelsInfoAdapter.getOptimizedImageUrl("https://img.example/valteto/image/upload/v1/a.png", 96));
        // A URL without the upload segment is returned unchanged.
        assertEquals("https://img.example/a.png", ChannelsInfoAdapter.getOptimizedImageUrl("https://img.example/a.png", 96));
    }
}
