/*
 * Checks the model and tracker rules behind the playlist screen, with each test building its own
 * objects. The playback tracker logs a quartile event only when the quartile changes, and a stop
 * only after progress. Video picks a thumbnail and content and formats duration and update time.
 * Playlist shuffles unordered videos once, and Video, Playlist and Videos survive a parcel round
 * trip. Helpers build 40-video playlists, thumbnails and contents.
 */
package io.valteto.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Parcel;
import android.os.Parcelable;

import io.valteto.tracker.ValtetoPlaybackTracker;
import io.valteto.tracker.ValtetoTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The rules the playlist screen rests on: quartiles, the optimal content and thumbnail, duration
 * and relative time strings, shuffling unless ordered, and parcel round trips.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {

    @Test
    public void quartileEventsFireOnChangeAndStopOnlyAfterProgress() {
        ValtetoTracker.init(RuntimeEnvironment.getApplication());
        ShadowLog.clear();
        ValtetoPlaybackTracker tracker = new ValtetoPlaybackTracker();
        // A stop before any progress logs nothing, since the expected list starts with quartile_0.
        tracker.onPlayerStop(1, 2);
        for (int percent : new int[] {0, 5, 12, 13, 60, 100}) {
            // Six progress calls give four quartile events, because a call whose quartile equals
            // the last one logs nothing.
            tracker.onPlayerPlaybackProgress(percent, 1, 2);
        }
        tracker.onPlayerStop(1, 2);
        // The repeated stop adds no second video_stop.
        tracker.onPlayerStop(1, 2);
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ValtetoTracker")) {
            events.add(item.msg);
        }
        assertEquals(Arrays.asList("quartile_0", "quartile_1", "quartile_2", "quartile_4", "video_stop"), events);
    }

    @Test
    public void optimalContentAndThumbnail() throws Exception {
        Video video = new Video();
        video.setThumbnails(Arrays.asList(thumbnail("s", 90), thumbnail("l", 720), thumbnail("m", 360)));
        video.setContents(Arrays.asList(content("hls", "application/x-mpegURL", 240),
                content("hd", "video/mp4", 720), content("sd", "video/mp4", 360)));
        // The 720-high thumbnail wins over those of height 90 and 360.
        assertEquals("l", video.getOptimalThumbnail());
        // The 360 mp4 is chosen, not the 720 mp4 or the HLS stream.
        assertEquals("sd", video.getOptimalContent().getUrl());

        video.setThumbnails(new ArrayList<VideoThumbnail>());
        video.setDynamicThumbnailUrl("dyn");
        // With no thumbnails, the dynamic thumbnail URL is returned.
        assertEquals("dyn", video.getOptimalThumbnail());
        video.setContents(Arrays.asList(content("hls", "application/x-mpegURL", 480), content("low", "audio/aac", 0)));
        // Without any mp4, the audio entry is chosen over an HLS stream of height 480.
        assertEquals("low", video.getOptimalContent().getUrl());
    }

    @Test
    public void durationAndRelativeTime() {
        Video video = new Video();
        video.setDuration(125);
        // 125 s is 2 min 5 s; hours appear only when nonzero, so 3725 s becomes 01:02:05.
        assertEquals("02:05", video.getDurationString());
        video.setDuration(3725);
        assertEquals("01:02:05", video.getDurationString());

        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        // The update time is passed as an RFC 822 string; the extra minute keeps the age past
        // three days while the test runs.
        video.setUpdatedAt(rfc822.format(new Date(System.currentTimeMillis() - 3 * 86_400_000L - 60_000)));
        assertEquals("3 days ago", video.getRelativeTimeSpanString());
        // Five minutes plus one second stays in the minute range and reads as five minutes.
        video.setUpdatedAt(rfc822.format(new Date(System.currentTimeMillis() - 5 * 60_000L - 1000)));
        assertEquals("5 minutes ago", video.getRelativeTimeSpanString());
    }

    @Test
    public void shuffledOnceUnlessOrdered() {
        Playlist ordered = playlist(true);
        // Ordered playlists keep insertion order, so two built alike match and start with id 0.
        assertEquals(ids(playlist(true)), ids(ordered));
        assertEquals(0, ordered.getVideos().get(0).getId());

        Playlist shuffled = playlist(false);
        List<Long> first = ids(shuffled);
        // With 40 videos, a shuffle that leaves the order unchanged is vanishingly unlikely.
        assertNotEquals(ids(playlist(true)), first);
        // Reading the same playlist again gives the same order, so the shuffle is not repeated on
        // each read.
        assertEquals(first, ids(shuffled));
    }

    @Test
    public void parcelRoundTrips() {
        Video video = new Video();
        video.setId(7);
        video.setName("Seven");
        video.setDuration(70);
        video.setThumbnails(Arrays.asList(thumbnail("t", 90)));
        video.setContents(Arrays.asList(content("c", "video/mp4", 360)));
        Video copy = roundTrip(video, Video.CREATOR);
        assertEquals("Seven", copy.getName());
        assertEquals(70, copy.getDuration());
        assertEquals("t", copy.getOptimalThumbnail());

        Playlist playlist = playlist(false);
        List<Long> order = ids(playlist);
        Playlist playlistCopy = roundTrip(playlist, Playlist.CREATOR);
        // The shuffled order survives the parcel and is not reshuffled on recreation.
        assertEquals(order, ids(playlistCopy));

        Videos videos = new Videos();
        videos.add(video);
        assertEquals(7, roundTrip(videos, Videos.CREATOR).get(0).getId());
    }

    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds to the start; otherwise the creator would read from where writing ended.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    private static Playlist playlist(boolean ordered) {
        Playlist playlist = new Playlist();
        playlist.setOrdered(ordered);
        List<Video> videos = new ArrayList<>();
        // Ids 0 to 39, in order.
        for (int i = 0; i < 40; i++) {
            Video video = new Video();
            video.setId(i);
            videos.add(video);
        }
        playlist.setVideos(videos);
        return playlist;
    }

    private static List<Long> ids(Playlist playlist) {
        List<Long> ids = new ArrayList<>();
        for (Video video : playlist.getVideos()) {
            ids.add(video.getId());
        }
        return ids;
    }

    private static VideoThumbnail thumbnail(String url, long height) {
        VideoThumbnail thumbnail = new VideoThumbnail();
        thumbnail.setUrl(url);
        thumbnail.setHeight(height);
        return thumbnail;
    }

    private static VideoContent content(String url, String type, long height) {
        VideoContent content = new VideoContent();
        content.setUrl(url);
        content.setType(type);
        content.setHeight(height);
        return content;
    }
}
