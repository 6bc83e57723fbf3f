/*
 * Checks two cast rules under Robolectric: where the receiver application id comes from, and how
 * ValtetoChromecastPlayer turns a RemoteMediaClient's status into PlayStateListener calls. The
 * second test selects a TV route to get a CastSession, binds the player to it through a
 * ChromecastDisplay, and only then drives the client. Status updates reach the listener only when
 * the paused main looper is advanced, so each idleFor call marks where the callbacks so far are
 * checked.
 */
package io.valteto.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import io.valteto.CastOptionsProvider;
import io.valteto.Constants;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cast rules: the receiver id and its fallback, and how the device's status reaches the
 * player's listeners (bursts coalesced, one end per item).
 */
@RunWith(RobolectricTestRunner.class)
public class CastRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void receiverIdFromManifestElseDefault() {
        assertEquals("7E5A1C20", CastOptionsProvider.getCastAppId(app));
        // Removing the key from the shadow's package info changes the metadata the package manager
        // reports for this app, so the second lookup has to fall back to the default receiver.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove(Constants.CAST_APP_ID);
        assertEquals(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID, CastOptionsProvider.getCastAppId(app));
    }

    @Test
    public void statusBurstsCoalesceAndEndFiresOncePerItem() {
        CastContext cast = CastContext.getSharedInstance(app);
        // Selecting the TV route is what starts the cast session that is read from the session
        // manager below.
        for (MediaRouter.RouteInfo route : MediaRouter.getInstance(app).getRoutes()) {
            if (route.getDeviceType() == MediaRouter.RouteInfo.DEVICE_TYPE_TV) {
                route.select();
            }
        }
        CastSession session = cast.getSessionManager().getCurrentCastSession();
        ValtetoChromecastPlayer player = new ValtetoChromecastPlayer(app);
        player.setDisplay(new ChromecastDisplay(session));
        final List<String> heard = new ArrayList<>();
        // The listener is added before anything is loaded so that the first buffering status is
        // recorded; only start, stop, buffering and end are logged.
        player.addPlayStateListener(new ValtetoAbstractPlayer.PlayStateListener() {
            public void onPlayerStartRequested() { }
            public void onPlayerStart() { heard.add("start"); }
            public void onPlayerStop() { heard.add("stop"); }
            public void onPlayerBuffering() { heard.add("buffering"); }
            public void onPlayerPlaybackProgress(int progressPercent) { }
            public void onPlayerLoadingProgress(int progressPercent) { }
            public void onPlayerEnd() { heard.add("end"); }
        });

        RemoteMediaClient device = session.getRemoteMediaClient();
        MediaInfo media = new MediaInfo.Builder("https://media.example/files/1001.mp4").setStreamDuration(1000).build();
        device.queueLoad(new MediaQueueItem[] {new MediaQueueItem.Builder(media).build()}, 0, 0, null);
        // Two play calls in a row give a burst of status updates; the single "buffering" and
        // "start" in the expected list show the burst is reported once.
        device.play();
        device.play();
        // With a stream duration of 1000 ms the item finishes inside these two seconds, so "end"
        // is heard here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The finished status again, for the same item.
        device.seek(0);
        // "end" appears only once in the expected list, so the repeated finished status for the
        // same item is not reported again; "stop" never appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("buffering", "start", "end"), heard);

        // While the receiver does not know the duration yet, it reports 0 and the progress is 0.
        MediaInfo unknown = new MediaInfo.Builder("https://media.example/files/1002.mp4").build();
        device.queueLoad(new MediaQueueItem[] {new MediaQueueItem.Builder(unknown).build()}, 0, 0, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, player.getPlaybackProgressPercent());
    }
}
