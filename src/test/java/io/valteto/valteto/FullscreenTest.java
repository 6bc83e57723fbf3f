package io.valteto.valteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import io.valteto.R;
import io.valteto.player.ValtetoAbstractPlayer;
import io.valteto.ui.fullscreen.FullscreenPlayerActivity_;
import io.valteto.ui.valteto_playlist.PlaylistAdapter;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 7: the fullscreen player, opened from a playlist by the header's button or by landscape,
 * and the playlist going on where it left off.
 */
@RunWith(RobolectricTestRunner.class)
public class FullscreenTest {

    @Test
    public void fullscreenPlaysOnAndHandsPlaybackBack() {
        Phone phone = new Phone();
        phone.startToMainScreen();
        ViewPager showcase = phone.view(R.id.viewPagerShowcase);
        phone.runUntil(() -> showcase.getAdapter() != null && showcase.getChildCount() > 1, Duration.ofSeconds(20));
        // "City lights timelapse" (14 s), then 1001 (12 s), 1002 (18 s), 1010.
        int mark = Phone.serverLog().length();
        phone.tap(page(showcase, "City lights timelapse").findViewById(R.id.cover));
        phone.runUntil(() -> PlaylistTest.tracked(mark, "video_start", 1006), Duration.ofSeconds(20));
        phone.runFor(Duration.ofSeconds(2));

        // The header's button opens the player on the active video, at its position, playing.
        phone.tap(phone.view(io.valteto.valteto.R.id.fullscreen));
        phone.runUntil(() -> phone.current() instanceof FullscreenPlayerActivity_, Duration.ofSeconds(5));
        Intent opened = phone.current().getIntent();
        assertEquals(0, opened.getIntExtra("selectedPosition", -1));
        assertTrue(opened.getBooleanExtra("startPlaying", false));
        assertTrue("at " + opened.getIntExtra("playingPosition", 0), opened.getIntExtra("playingPosition", 0) >= 1500);
        phone.runUntil(() -> ValtetoAbstractPlayer.getInstance().isPlaying(), Duration.ofSeconds(5));

        // A swipe left plays the next video.
        View controls = phone.view(R.id.playerControls);
        PlaylistTest.touch(controls, controls.getWidth() * 4 / 5, controls.getWidth() / 5);
        phone.runUntil(() -> PlaylistTest.tracked(mark, "video_start", 1001), Duration.ofSeconds(10));

        // At its end "Up next" names the next video and counts down a second at a time.
        TextView startsIn = phone.view(R.id.videoStartsIn);
        phone.runUntil(() -> phone.view(R.id.upNext).getVisibility() == View.VISIBLE, Duration.ofSeconds(20));
        assertEquals("Street food in the old town", ((TextView) phone.view(R.id.nextVideoTitle)).getText().toString());
        String first = startsIn.getText().toString();
        phone.runUntil(() -> !startsIn.getText().toString().equals(first), Duration.ofMillis(1500));
        assertTrue(first + " then " + startsIn.getText(), first.contains("5") && startsIn.getText().toString().contains("4"));
        // Play next starts it at once.
        phone.tap(phone.view(R.id.playNext));
        phone.runUntil(() -> PlaylistTest.tracked(mark, "video_start", 1002), Duration.ofSeconds(5));

        // Like and share act as on the list.
        View like = phone.view(R.id.like);
        phone.tap(like);
        phone.runUntil(like::isSelected, Duration.ofSeconds(10));
        assertTrue(Phone.serverLog().substring(mark).contains("TRACK e=sdk-video-like&") );
        phone.tap(phone.view(R.id.share));
        assertEquals("https://media.example/media/1002.mp4",
                phone.implicitIntents.get(phone.implicitIntents.size() - 1).getStringExtra(Intent.EXTRA_TEXT));

        // Back returns to the list, which goes on with the same item near the same position.
        phone.runFor(Duration.ofSeconds(2));
        phone.tap(phone.view(R.id.back));
        phone.runUntil(() -> phone.current() instanceof MainActivity_ && phone.playlistOnTop() != null, Duration.ofSeconds(5));
        PlaylistAdapter list = phone.playlistOnTop();
        phone.runUntil(() -> list.getActiveItemPosition() == 2 && ValtetoAbstractPlayer.getInstance().isPlaying(), Duration.ofSeconds(5));
        assertTrue(ValtetoAbstractPlayer.getInstance().getCurrentPosition() >= 1500);

        // The list's last video, played to its end, ends there: no "Up next", and back still returns.
        phone.tap(phone.view(io.valteto.valteto.R.id.fullscreen));
        phone.runUntil(() -> phone.current() instanceof FullscreenPlayerActivity_, Duration.ofSeconds(5));
        phone.runUntil(() -> ValtetoAbstractPlayer.getInstance().isPlaying(), Duration.ofSeconds(5));
        View lastControls = phone.view(R.id.playerControls);
        PlaylistTest.touch(lastControls, lastControls.getWidth() * 4 / 5, lastControls.getWidth() / 5);
        phone.runUntil(() -> PlaylistTest.tracked(mark, "video_start", 1010), Duration.ofSeconds(10));
        View seekBar = phone.view(R.id.seekBar);
        PlaylistTest.touch(seekBar, seekBar.getWidth() * 9 / 10, seekBar.getWidth() * 9 / 10 + 1);
        phone.runUntil(() -> PlaylistTest.tracked(mark, "video_end", 1010), Duration.ofSeconds(10));
        phone.runFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, phone.view(R.id.upNext).getVisibility());
        phone.tap(phone.view(R.id.back));
        phone.runUntil(() -> phone.current() instanceof MainActivity_ && phone.playlistOnTop() != null, Duration.ofSeconds(5));

        // In landscape a playlist that loads opens fullscreen by itself; turning to portrait returns.
        phone.current().onBackPressed();
        phone.runFor(Duration.ofSeconds(1));
        RuntimeEnvironment.setQualifiers("+land");
        phone.runUntil(() -> showcase.getChildCount() > 1, Duration.ofSeconds(5));
        phone.tap(page(showcase, "Goal of the week").findViewById(R.id.cover));
        phone.runUntil(() -> phone.current() instanceof FullscreenPlayerActivity_, Duration.ofSeconds(20));
        Settings.System.putInt(phone.current().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        phone.runFor(Duration.ofSeconds(1));
        long end = System.currentTimeMillis() + 3000;
        while (phone.current() instanceof FullscreenPlayerActivity_ && System.currentTimeMillis() < end) {
            phone.tilt(0, 9.8f);
            phone.runFor(Duration.ofMillis(300));
        }
        assertTrue(phone.current() instanceof MainActivity_);
    }

    /**
     * The showcase page with that title.
     */
    static View page(ViewPager showcase, String title) {
        for (int i = 0; i < showcase.getChildCount(); i++) {
            View page = showcase.getChildAt(i);
            if (((TextView) page.findViewById(R.id.title)).getText().toString().equals(title)) {
                return page;
            }
        }
        throw new AssertionError("No page " + title);
    }
}
