package io.valteto.valteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.android.gms.cast.framework.CastContext;

import io.valteto.R;
import io.valteto.mediaroute.CustomMediaRouteChooserDialog;
import io.valteto.player.ValtetoAbstractPlayer;
import io.valteto.ui.fullscreen.FullscreenPlayerActivity_;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 10: the header's cast button moves playback to the TV at the same item and position, and
 * ending the session brings it back to the phone at the position the TV had.
 */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

    @Test
    public void castToTheTvAndBack() {
        Phone phone = new Phone();
        phone.startToMainScreen();
        ViewPager showcase = phone.view(R.id.viewPagerShowcase);
        phone.runUntil(() -> showcase.getAdapter() != null && showcase.getChildCount() > 1, Duration.ofSeconds(20));
        int mark = Phone.serverLog().length();
        phone.tap(FullscreenTest.page(showcase, "City lights timelapse").findViewById(R.id.cover));
        phone.runUntil(() -> Phone.serverLog().substring(mark).contains("TRACK e=video_start&"), Duration.ofSeconds(20));
        phone.runFor(Duration.ofSeconds(3));
        int localPosition = ValtetoAbstractPlayer.getInstance().getCurrentPosition();

        // The chooser lists the TV only; choosing it starts a session.
        int castMark = Phone.serverLog().length();
        phone.tap(phone.view(io.valteto.valteto.R.id.media_route_button));
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser instanceof CustomMediaRouteChooserDialog);
        ListView routes = find(chooser.getWindow().getDecorView());
        assertEquals(1, routes.getAdapter().getCount());
        routes.performItemClick(routes.getChildAt(0), 0, 0);

        // The TV plays the same item from about the same position, with the thumbnail shown.
        phone.runUntil(() -> ValtetoAbstractPlayer.getInstance().isRemotePlayer()
                && ValtetoAbstractPlayer.getInstance().isPlaying(), Duration.ofSeconds(15));
        ValtetoAbstractPlayer tv = ValtetoAbstractPlayer.getInstance();
        // The media URL's redirect was looked up for the TV.
        assertTrue(Phone.serverLog().substring(castMark).contains("GET media.example/media/1006.mp4\n"));
        assertTrue("at " + tv.getCurrentPosition(), tv.getCurrentPosition() >= localPosition);
        RecyclerView list = phone.topOfTab().getView().findViewById(R.id.videoList);
        View item = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, item.findViewById(R.id.thumbnail).getVisibility());
        assertEquals(View.INVISIBLE, item.findViewById(R.id.videoView).getVisibility());

        // Ending the session moves playback back to the phone where the TV was.
        phone.runFor(Duration.ofSeconds(2));
        int tvPosition = tv.getCurrentPosition();
        CastContext.getSharedInstance(phone.current()).getSessionManager().endCurrentSession(true);
        phone.runUntil(() -> !ValtetoAbstractPlayer.getInstance().isRemotePlayer()
                && ValtetoAbstractPlayer.getInstance().isPlaying(), Duration.ofSeconds(10));
        phone.runFor(Duration.ofSeconds(1));
        assertTrue("at " + ValtetoAbstractPlayer.getInstance().getCurrentPosition(),
                ValtetoAbstractPlayer.getInstance().getCurrentPosition() >= tvPosition);

        // Casting from the fullscreen player's own button (a first tap drops the TV route, which the
        // ended session left selected): its controls then follow the TV.
        phone.tap(phone.view(io.valteto.valteto.R.id.fullscreen));
        phone.runUntil(() -> phone.current() instanceof FullscreenPlayerActivity_, Duration.ofSeconds(5));
        phone.runFor(Duration.ofSeconds(1));
        phone.tap(phone.view(R.id.media_route_button));
        phone.tap(phone.view(R.id.media_route_button));
        ListView fullscreenRoutes = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        fullscreenRoutes.performItemClick(fullscreenRoutes.getChildAt(0), 0, 0);
        phone.runUntil(() -> ValtetoAbstractPlayer.getInstance().isRemotePlayer()
                && ValtetoAbstractPlayer.getInstance().isPlaying(), Duration.ofSeconds(15));
        SeekBar bar = phone.view(R.id.seekBar);
        int progress = bar.getProgress();
        phone.runUntil(() -> bar.getProgress() > progress, Duration.ofSeconds(5));
    }

    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
