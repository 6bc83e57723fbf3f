package io.valteto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import io.valteto.Constants;
import io.valteto.R;
import io.valteto.model.PreviewOrientation;
import io.valteto.ui.valteto_playlist.ValtetoPlaylistFragment;
import io.valteto.valteto.Phone;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 13: a host app puts the discovery widget in its own layout, as the README's example does.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryWidgetTest {

    /**
     * The host: its layout holds the widget's fragment tag (inflated here from the same attributes
     * the README's tag gives) and a container for the playlists it opens.
     */
    public static class HostActivity extends FragmentActivity {
        static final int PLAYLIST_CONTAINER = 0x7f0a7001;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            View widget = onCreateView(root, "fragment", this, Robolectric.buildAttributeSet()
                    .addAttribute(android.R.attr.name, ValtetoDiscoveryFragment.class.getName())
                    .addAttribute(android.R.attr.id, "@id/discoveryView")
                    .addAttribute(R.attr.orientation, "vertical")
                    .addAttribute(R.attr.showMenuHeader, "true")
                    .build());
            root.addView(widget, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            FrameLayout playlists = new FrameLayout(this);
            playlists.setId(PLAYLIST_CONTAINER);
            root.addView(playlists, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            setContentView(root);
        }
    }

    private final Phone phone = new Phone();

    @Test
    public void hostLoadsDefaultsPicksAndOpensPlaylistsInItsContainer() {
        FragmentActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        ValtetoDiscoveryFragment widget = (ValtetoDiscoveryFragment) host.getSupportFragmentManager()
                .findFragmentById(R.id.discoveryView);
        assertEquals(PreviewOrientation.VERTICAL, widget.getOrientation());
        DiscoveryView view = (DiscoveryView) widget.getView().findViewById(R.id.discoveryView);
        assertEquals(View.VISIBLE, view.findViewById(R.id.menuHeader).getVisibility());

        List<String> heard = new ArrayList<>();
        widget.setPlaylistDataListener(info -> heard.add(info.getName()));
        widget.setContainerId(HostActivity.PLAYLIST_CONTAINER);
        widget.loadDefaultVideo();
        Menu menu = view.getPopupMenu().getMenu();
        run(() -> menu.size() == 5);
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            expected.add(menu.getItem(i).getTitle().toString());
        }
        assertEquals(List.of("Travel", "Sport", "Food", "News", "Music"), expected);
        assertEquals(expected, heard);
        assertEquals("Travel", widget.getSelectedPlaylist().getName());

        widget.pickPlaylist(3);
        assertEquals("News", widget.getSelectedPlaylist().getName());
        RecyclerView list = view.findViewById(R.id.videoList);
        run(() -> list.getChildCount() > 0);
        assertEquals(LinearLayoutManager.VERTICAL, ((LinearLayoutManager) list.getLayoutManager()).getOrientation());

        // A tapped video's related playlist opens in the host's container, and goes away again.
        list.getChildAt(0).findViewById(R.id.cover).performClick();
        run(() -> host.getSupportFragmentManager().findFragmentById(HostActivity.PLAYLIST_CONTAINER) instanceof ValtetoPlaylistFragment);
        assertTrue(widget.backToDiscoveryView());
        run(() -> host.getSupportFragmentManager().findFragmentById(HostActivity.PLAYLIST_CONTAINER) == null);
        assertFalse(widget.backToDiscoveryView());

        // Loading again starts over: the five once in the menu, and the first one picked.
        heard.clear();
        widget.loadDefaultVideo();
        run(() -> heard.size() == 5);
        assertEquals(5, menu.size());
        assertEquals("Travel", widget.getSelectedPlaylist().getName());

        // A URL that fails is passed over, and the menu lists the others.
        view.requestPlaylistInfoFromUrls(Arrays.asList(Constants.VALTETO_PLAYLIST_INFO_URLS[0],
                "https://platform.example/v1/syndication/a/14/w/999", Constants.VALTETO_PLAYLIST_INFO_URLS[1]));
        run(() -> menu.size() == 2);
        assertEquals("Sport", menu.getItem(1).getTitle().toString());

        // A widget made in code keeps the orientation it was given before its view existed.
        ValtetoDiscoveryFragment made = new ValtetoDiscoveryFragment();
        made.setOrientation(PreviewOrientation.HORIZONTAL);
        host.getSupportFragmentManager().beginTransaction().add(HostActivity.PLAYLIST_CONTAINER, made).commitNow();
        assertEquals(PreviewOrientation.HORIZONTAL, made.getOrientation());
    }

    /**
     * Lets the main looper follow real time, and starts the REST service as the system would.
     */
    private void run(BooleanSupplier condition) {
        phone.runUntil(condition, Duration.ofSeconds(20));
    }
}
