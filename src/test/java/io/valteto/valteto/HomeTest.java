/*
 * Drives the Home tab end to end on the simulated phone. The test starts the app, then waits for
 * the showcase pager and the row list to fill from the content server. It then checks the showcase
 * arrows, each row's own strip, pull to refresh, tapping into a related playlist, going back, and
 * a failing load. Every wait is a polled condition with its own timeout, run through
 * Phone.runUntil or runFor. Requests are checked by counting paths in the log that Phone.serverLog
 * reads.
 */
package io.valteto.valteto;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.valteto.R;
import io.valteto.ui.rich_playlist.ValtetoRichPlaylistFragment;
import io.valteto.ui.valteto_main.ContentType;
import io.valteto.ui.valteto_playlist.ValtetoPlaylistFragment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 2: the Home tab's rich playlist, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void showcaseRowsRefreshTapAndFailure() {
        Phone phone = new Phone();
        MainActivity_ main = phone.startToMainScreen();
        ViewPager showcase = phone.view(R.id.viewPagerShowcase);
        RecyclerView rows = phone.view(R.id.videoList);
        // Waits for an adapter holding four pages, so the arrow checks run on the loaded featured
        // list. The null check covers the time before any adapter is attached.
        phone.runUntil(() -> showcase.getAdapter() != null && showcase.getAdapter().getCount() == 4,
                Duration.ofSeconds(20));

        // The featured "Editor's picks" (4 videos) is the showcase; the arrows stop at both ends.
        View left = phone.view(R.id.imageViewSlideLeft);
        View right = phone.view(R.id.imageViewSlideRight);
        assertEquals(View.VISIBLE, right.getVisibility());
        // Tapping left on page 0 leaves the pager at 0, so the left arrow does not wrap.
        phone.tap(left);
        assertEquals(0, showcase.getCurrentItem());
        // Four right taps from page 0 would reach index 4 if nothing stopped them. The pager stays
        // on the last index, 3.
        for (int i = 0; i < 4; i++) {
            phone.tap(right);
        }
        assertEquals(3, showcase.getCurrentItem());
        phone.tap(left);
        assertEquals(2, showcase.getCurrentItem());

        // Every other entry is a row whose strip holds its own playlist.
        Map<String, Integer> expected = new HashMap<>();
        expected.put("Travel", 3);
        expected.put("Sport", 3);
        expected.put("Food", 2);
        expected.put("Music", 2);
        assertEquals(4, rows.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            final int position = i;
            // Scrolling makes RecyclerView bind a holder for the row.
            // findViewHolderForAdapterPosition gives null for an unbound position, and strip
            // passes that null on.
            rows.scrollToPosition(position);
            phone.runUntil(() -> strip(rows, position) != null && strip(rows, position).getAdapter().getItemCount() > 0,
                    Duration.ofSeconds(20));
            String title = ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
            // remove returns the expected count and drops the title. A title shown twice, or one
            // missing from the map, gives null and fails. The title is also the assertion message.
            assertEquals(title, expected.remove(title), (Integer) strip(rows, position).getAdapter().getItemCount());
        }

        // Pull to refresh asks for the rich playlist again.
        int before = Phone.serverLog().split("/v1/syndication/rp").length;
        ValtetoRichPlaylistFragment home = (ValtetoRichPlaylistFragment) phone.topOfTab();
        home.onRefresh();
        phone.runUntil(() -> Phone.serverLog().split("/v1/syndication/rp").length > before, Duration.ofSeconds(10));

        // Tapping a video in a row pushes its related playlist, that video first, under the back arrow.
        phone.runFor(Duration.ofSeconds(2));
        rows.scrollToPosition(0);
        // Waits for laid-out child views, not just adapter items, because getChildAt(0) below
        // reads a child view.
        phone.runUntil(() -> strip(rows, 0) != null && strip(rows, 0).getChildCount() > 0, Duration.ofSeconds(10));
        View firstVideo = strip(rows, 0).getChildAt(0);
        String tapped = ((TextView) firstVideo.findViewById(R.id.title)).getText().toString();
        phone.tap(firstVideo.findViewById(R.id.cover));
        phone.runUntil(() -> phone.topOfTab() instanceof ValtetoPlaylistFragment
                && phone.playlistOnTop() != null && phone.playlistOnTop().getItemCount() > 0, Duration.ofSeconds(20));
        // The tapped video's title must be the first item of the pushed playlist.
        assertEquals(tapped, phone.playlistOnTop().getItemAtPosition(0).getName());
        assertEquals(View.VISIBLE, phone.view(io.valteto.valteto.R.id.back).getVisibility());

        // Back on the tab's root, a failed answer shows the attention bar instead of the list.
        main.onBackPressed();
        // Ensures the home fragment is again on top and has a view before load is called on it.
        phone.runUntil(() -> phone.topOfTab() == home && home.getView() != null, Duration.ofSeconds(5));
        home.load("https://platform.videoservice.example/v1/syndication/none", ContentType.RICH_PLAYLIST);
        // Per the assertions, this load must end with the attention bar shown and the list gone.
        phone.runUntil(() -> phone.view(R.id.attentionBar).getVisibility() == View.VISIBLE, Duration.ofSeconds(10));
        assertEquals(View.GONE, phone.view(R.id.videoList).getVisibility());
    }

    /**
     * Returns the row's inner list, or null while no holder is bound at that position. Callers
     * poll it inside runUntil until it is non-null.
     */
    private static RecyclerView strip(RecyclerView rows, int position) {
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        return holder == null ? null : (RecyclerView) holder.itemView.findViewById(R.id.content);
    }

}
