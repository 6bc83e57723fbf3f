/*
 * Walks the search screen and the header navigation in one test. Searches use the keyboard's
 * search action and are confirmed by a q=tags: request appearing in the server log. The history is
 * read back from the suggestion list after typing. The test then checks the header back arrow,
 * each tab keeping its own stack through openTab, and the system back key until the activity
 * finishes.
 */
package io.valteto.valteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import io.valteto.ui.rich_playlist.ValtetoRichPlaylistFragment;
import io.valteto.ui.search.SearchFragment;
import io.valteto.ui.valteto_playlist.ValtetoPlaylistFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 8 and 9: search with its history, and the header's navigation over each tab's own stack.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchNavigationTest {

    @Test
    public void searchByTagKeepsSortedHistory() {
        Phone phone = new Phone();
        phone.startToMainScreen();
        // Tapping the header search icon pushes the search screen onto the current tab.
        phone.tap(phone.view(R.id.search));
        phone.runUntil(() -> phone.topOfTab() instanceof SearchFragment, Duration.ofSeconds(5));
        EditText box = phone.view(R.id.editTextSearch);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(View.VISIBLE, phone.view(R.id.imageButtonClear).getVisibility());
        // While searching, the header's search, fullscreen and cast buttons are gone and the back
        // arrow shows.
        for (int id : new int[] {R.id.search, R.id.fullscreen, R.id.media_route_button}) {
            assertEquals(View.GONE, phone.view(id).getVisibility());
        }
        assertEquals(View.VISIBLE, phone.view(R.id.back).getVisibility());

        // The search key runs the tag search and shows its playlist; each term joins the history once.
        for (String term : new String[] {"sport", "news", "City", "sport"}) {
            search(phone, box, term);
        }
        // The last search, sport, must yield a two-item playlist.
        phone.runUntil(() -> phone.playlistOnTop() != null && phone.playlistOnTop().getItemCount() == 2, Duration.ofSeconds(10));
        // Found videos do not start by themselves, not even the one scrolled to.
        int scrolled = Phone.serverLog().length();
        RecyclerView results = phone.topOfTab().getView().findViewById(io.valteto.R.id.videoList);
        results.scrollBy(0, results.getChildAt(0).getHeight());
        // Scrolling one item's height makes position 1 active. Two more seconds must then add no
        // video_start after the mark.
        phone.runUntil(() -> phone.playlistOnTop().getActiveItemPosition() == 1, Duration.ofSeconds(5));
        phone.runFor(Duration.ofSeconds(2));
        assertFalse(Phone.serverLog().substring(scrolled).contains("TRACK e=video_start&"));
        // An empty box shows the whole history.
        assertEquals(Arrays.asList("City", "news", "sport"), suggestions(phone, box, ""));

        // Typing filters by prefix; a suggestion runs its search; clear empties the box.
        assertEquals(Arrays.asList("news"), suggestions(phone, box, "n"));
        // Counts tag searches before the suggestion is tapped, so the wait below sees the new
        // request.
        int searches = Phone.serverLog().split("q=tags:").length;
        RecyclerView list = phone.topOfTab().getView().findViewById(io.valteto.R.id.searchList);
        // The first row is news, the only suggestion the filter left.
        phone.tap(list.getChildAt(0).findViewById(io.valteto.R.id.suggestion));
        assertEquals("news", box.getText().toString());
        phone.runUntil(() -> Phone.serverLog().split("q=tags:").length > searches, Duration.ofSeconds(10));
        phone.tap(phone.view(R.id.imageButtonClear));
        assertEquals("", box.getText().toString());

        // An empty search does nothing.
        int before = Phone.serverLog().split("q=tags:").length;
        // The search action on an empty box must send no request and leave the history as it was.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        phone.runFor(Duration.ofSeconds(1));
        assertEquals(before, Phone.serverLog().split("q=tags:").length);
        assertEquals(Arrays.asList("City", "news", "sport"), suggestions(phone, box, ""));

        // The header's back arrow pops to the tab's root: the logo, cast and fullscreen disabled.
        phone.tap(phone.view(R.id.back));
        assertTrue(phone.topOfTab() instanceof ValtetoRichPlaylistFragment);
        assertEquals(View.VISIBLE, phone.view(R.id.headerIcon).getVisibility());
        assertEquals(View.GONE, phone.view(R.id.back).getVisibility());
        assertFalse(phone.view(R.id.fullscreen).isEnabled());
        assertFalse(phone.view(R.id.media_route_button).isEnabled());

        // Each tab keeps its own stack.
        ViewPager showcase = phone.view(io.valteto.R.id.viewPagerShowcase);
        phone.runUntil(() -> showcase.getChildCount() > 0, Duration.ofSeconds(20));
        // The cover of the showcase's first attached page opens a playlist, and fullscreen becomes
        // enabled there.
        phone.tap(showcase.getChildAt(0).findViewById(io.valteto.R.id.cover));
        phone.runUntil(() -> phone.topOfTab() instanceof ValtetoPlaylistFragment, Duration.ofSeconds(5));
        assertTrue(phone.view(R.id.fullscreen).isEnabled());
        // Tab 1 shows its root header logo. Back on tab 0, the playlist must still be on top.
        phone.openTab(1);
        assertEquals(View.VISIBLE, phone.view(R.id.headerIcon).getVisibility());
        phone.openTab(0);
        assertTrue(phone.topOfTab() instanceof ValtetoPlaylistFragment);
        assertEquals(View.VISIBLE, phone.view(R.id.back).getVisibility());

        // The system back pops one screen, and at the root leaves as Android does.
        phone.current().onBackPressed();
        phone.runFor(Duration.ofMillis(300));
        assertTrue(phone.topOfTab() instanceof ValtetoRichPlaylistFragment);
        phone.current().onBackPressed();
        // Checked without a step: Phone would pop the finishing activity on its next step.
        assertTrue(phone.current().isFinishing());
    }

    private static void search(Phone phone, EditText box, String term) {
        box.setText(term);
        // Sets the text and then fires the search action, waits for the request, and gives the
        // results 500 ms to show.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        phone.runUntil(() -> Phone.serverLog().contains("q=tags:" + term), Duration.ofSeconds(10));
        phone.runFor(Duration.ofMillis(500));
    }

    private static List<String> suggestions(Phone phone, EditText box, String typed) {
        // Setting the text runs the filter, and 300 ms lets the list update. Only attached rows
        // are read, in child order.
        box.setText(typed);
        phone.runFor(Duration.ofMillis(300));
        RecyclerView list = phone.topOfTab().getView().findViewById(io.valteto.R.id.searchList);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(io.valteto.R.id.suggestion)).getText().toString());
        }
        return shown;
    }
}
