package io.valteto.ui;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;

import io.valteto.R;
import io.valteto.model.Playlist;
import io.valteto.valteto.Phone;
import io.valteto.ui.valteto_main.ContentType;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 3: Trending, New and Discover, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTabsTest {

    @Test
    public void trendingNewDiscoverShowTheirPlaylists() {
        Phone phone = new Phone();
        phone.startToMainScreen();

        // Trending: the first playlist of its playlist info, listed in the menu.
        phone.openTab(1);
        DiscoveryView trending = loaded(phone, 5);
        assertEquals("Goal of the week", trending.getSelectedPlaylist().getVideos().get(0).getName());
        Menu menu = trending.getPopupMenu().getMenu();
        assertEquals(1, menu.size());
        assertEquals("Trending now", menu.getItem(0).getTitle().toString());

        // Pull to refresh repeats the request; choosing the menu entry shows its playlist.
        int before = Phone.serverLog().split("/a/14/w/279").length;
        trending.onRefresh();
        phone.runUntil(() -> Phone.serverLog().split("/a/14/w/279").length > before, Duration.ofSeconds(10));
        trending.onMenuItemClick(menu.getItem(0));
        assertEquals("Trending now", trending.getSelectedPlaylist().getName());

        // New: every video, the newest first.
        phone.openTab(3);
        DiscoveryView newest = loaded(phone, 12);
        assertEquals("Morning news in brief", newest.getSelectedPlaylist().getVideos().get(0).getName());
        assertEquals("Bread at home", newest.getSelectedPlaylist().getVideos().get(11).getName());

        // Discover: the first playlist info's videos, and its ad rules stored as AdUtils keeps them.
        phone.openTab(4);
        loaded(phone, 3);
        SharedPreferences ads = phone.current().getSharedPreferences("AdPlayer", 0);
        assertEquals("fb_video_instream:123456_789", ads.getString("adTag", ""));
        assertEquals(1, ads.getInt("firstAd", -1));
        assertEquals(3, ads.getInt("adInterval", -1));

        // Tapping a video pushes its related playlist over the tab.
        RecyclerView list = phone.topOfTab().getView().findViewById(R.id.videoList);
        String tapped = ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString();
        phone.tap(list.getChildAt(0).findViewById(R.id.cover));
        phone.runUntil(() -> phone.playlistOnTop() != null && phone.playlistOnTop().getItemCount() > 0, Duration.ofSeconds(20));
        assertEquals(tapped, phone.playlistOnTop().getItemAtPosition(0).getName());

        // A failed request shows the attention bar.
        phone.openTab(1);
        ValtetoDiscoveryFragment fragment = (ValtetoDiscoveryFragment) phone.topOfTab();
        fragment.load("https://platform.streamco.example/v1/syndication/a/14/w/1", ContentType.PLAYLIST_INFO);
        phone.runUntil(() -> phone.view(R.id.attentionBar).getVisibility() == View.VISIBLE, Duration.ofSeconds(10));
    }

    private static DiscoveryView loaded(Phone phone, int videos) {
        phone.runUntil(() -> {
            if (!(phone.topOfTab() instanceof ValtetoDiscoveryFragment)) {
                return false;
            }
            Playlist playlist = ((ValtetoDiscoveryFragment) phone.topOfTab()).getSelectedPlaylist();
            RecyclerView list = phone.view(R.id.videoList);
            return playlist != null && playlist.getVideos().size() == videos && list.getChildCount() > 0;
        }, Duration.ofSeconds(20));
        return phone.view(R.id.discoveryView);
    }
}
