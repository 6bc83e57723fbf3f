/*
 * Opens a showcase video from Home and follows its playlist screen through playback, control
 * hiding, play/pause, seeking, like, share, see more, automatic advance and switching by scroll.
 * Tracking checks read the server log only from a mark taken before the tap, so earlier traffic
 * does not count. tracked matches one log line by event and video id. touch builds down, optional
 * move, and up events so gestures reach views directly.
 */
package io.valteto.valteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import io.valteto.R;
import io.valteto.ValtetoSpecification;
import io.valteto.player.ValtetoAbstractPlayer;
import io.valteto.ui.valteto_playlist.PlaylistAdapter;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 5 and 11: a playlist opened from Home plays its items one after another, its controls and
 * buttons act, and playback reaches the tracking server.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    @Test
    public void playsControlsLikeShareAndTracks() {
        Phone phone = new Phone();
        phone.startToMainScreen();
        ViewPager showcase = phone.view(R.id.viewPagerShowcase);
        // More than one child means pages besides the first are attached before a page is looked
        // up by title.
        phone.runUntil(() -> showcase.getAdapter() != null && showcase.getAdapter().getCount() > 0
                && showcase.getChildCount() > 1, Duration.ofSeconds(20));
        // Every later tracking check reads substring(mark), so only lines logged after this point
        // count.
        int mark = Phone.serverLog().length();
        // "City lights timelapse", 14 s long; its three related videos follow it.
        phone.tap(FullscreenTest.page(showcase, "City lights timelapse").findViewById(R.id.cover));
        phone.runUntil(() -> phone.playlistOnTop() != null && phone.playlistOnTop().getItemCount() == 4, Duration.ofSeconds(20));
        PlaylistAdapter adapter = phone.playlistOnTop();
        assertEquals("City lights timelapse", adapter.getItemAtPosition(0).getName());

        // The active item starts after its delay; the controls show its duration and running time.
        phone.runUntil(() -> ValtetoAbstractPlayer.getInstance().isPlaying(), Duration.ofSeconds(15));
        View item = activeItem(phone);
        // A 14-second clip shows as 00:14, minutes then seconds.
        assertEquals("00:14", ((TextView) item.findViewById(R.id.duration)).getText().toString());
        phone.runFor(Duration.ofMillis(1500));
        // After 1.5 s of playback, the running time must have moved off 00:00.
        assertFalse("00:00".equals(((TextView) item.findViewById(R.id.time)).getText().toString()));

        // The controls hide after a while, and a tap brings them back.
        View panel = item.findViewById(R.id.rootView);
        phone.runUntil(() -> panel.getVisibility() != View.VISIBLE, Duration.ofSeconds(6));
        View controls = item.findViewById(R.id.playerControls);
        // fromX equals toX, so touch sends only down and up, which is a tap in the view's center.
        touch(controls, controls.getWidth() / 2, controls.getWidth() / 2);
        phone.runUntil(() -> panel.getVisibility() == View.VISIBLE, Duration.ofSeconds(2));

        // Play/pause acts on the player.
        View playPause = item.findViewById(R.id.playPause);
        phone.tap(playPause);
        assertFalse(ValtetoAbstractPlayer.getInstance().isPlaying());
        phone.tap(playPause);
        assertTrue(ValtetoAbstractPlayer.getInstance().isPlaying());

        // Seeking to the middle of the bar moves the player there.
        SeekBar seekBar = item.findViewById(R.id.seekBar);
        // The one-pixel move makes touch send a move as well, so the bar sees a drag. The middle
        // of a 14 s clip is 7000 ms, and the 6000 to 9000 window leaves slack around it.
        touch(seekBar, seekBar.getWidth() / 2, seekBar.getWidth() / 2 + 1);
        int position = ValtetoAbstractPlayer.getInstance().getCurrentPosition();
        assertTrue("at " + position, position >= 6000 && position < 9000);

        // Like, share and "see more".
        phone.tap(item.findViewById(R.id.like));
        // Waits for the selected state, then expects the like event for video 1006 with this
        // device's id.
        phone.runUntil(() -> item.findViewById(R.id.like).isSelected(), Duration.ofSeconds(10));
        assertTrue(Phone.serverLog().contains("TRACK e=sdk-video-like&os=android&device_id="
                + ValtetoSpecification.getInstance().getDeviceId() + "&widget_id=264&video_id=1006"));
        phone.tap(item.findViewById(R.id.share));
        // Share starts an intent with no component, which Phone records. The last entry is the one
        // just made.
        Intent share = phone.implicitIntents.get(phone.implicitIntents.size() - 1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://media.example/media/1006.mp4", share.getStringExtra(Intent.EXTRA_TEXT));
        phone.tap(item.findViewById(R.id.seeMore));
        assertEquals(View.VISIBLE, item.findViewById(R.id.description).getVisibility());

        // At its end the next item (1001) becomes active and plays.
        phone.runUntil(() -> adapter.getActiveItemPosition() == 1 && started(mark, 1001), Duration.ofSeconds(20));
        // Each of these events for 1006, start through end, must appear after the mark.
        for (String event : new String[] {"video_start", "quartile_0", "quartile_2", "quartile_4", "video_end"}) {
            assertTrue(event, tracked(mark, event, 1006));
        }
        assertTrue(Phone.serverLog().substring(mark).contains("device_id=" + ValtetoSpecification.getInstance().getDeviceId()));

        // Scrolling to another item makes it active, stops the old one and starts the new one (1002).
        phone.runUntil(() -> tracked(mark, "quartile_0", 1001), Duration.ofSeconds(10));
        int stops = Phone.serverLog().split("TRACK e=video_stop&").length;
        RecyclerView list = phone.topOfTab().getView().findViewById(R.id.videoList);
        // Scrolling by one item's height moves the next item into the active place.
        list.scrollBy(0, list.getChildAt(0).getHeight());
        phone.runUntil(() -> adapter.getActiveItemPosition() == 2 && started(mark, 1002), Duration.ofSeconds(20));
        assertTrue(Phone.serverLog().split("TRACK e=video_stop&").length > stops);
    }

    private static boolean started(int mark, long videoId) {
        return tracked(mark, "video_start", videoId);
    }

    static boolean tracked(int mark, String event, long videoId) {
        // (?s) lets .* span lines, [^\n]* keeps the event and the id on one line, and the & after
        // the id keeps 1001 from matching 10010. For example, a line "TRACK
        // e=video_start&...&video_id=1001&..." satisfies started(mark, 1001).
        return Phone.serverLog().substring(mark).matches("(?s).*TRACK e=" + event + "&[^\\n]*video_id=" + videoId + "&.*");
    }

    private static View activeItem(Phone phone) {
        RecyclerView list = phone.topOfTab().getView().findViewById(R.id.videoList);
        // The active item's holder has to be bound, or the chained itemView throws.
        return list.findViewHolderForAdapterPosition(phone.playlistOnTop().getActiveItemPosition()).itemView;
    }

    /**
     * All events share one downTime. The move comes at +50 ms, halfway along, and the up at +100
     * ms at toX. Equal x values skip the move, which makes a tap.
     */
    static void touch(View view, int fromX, int toX) {
        long now = SystemClock.uptimeMillis();
        int y = view.getHeight() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        if (toX != fromX) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
