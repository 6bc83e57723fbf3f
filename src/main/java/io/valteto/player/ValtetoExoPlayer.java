/*
 * Plays a video on the device with ExoPlayer and maps its states onto the shared player callbacks.
 * The constructor builds the player once with adaptive track selection and the default load
 * control. setDataSource prepares a progressive source from the video's content URL without
 * starting it, and start or resume then set play-when-ready. A main-looper handler reports
 * playback and loading progress every second while playing. start, resume and the
 * ready-and-playing state start that handler, and pause, stop, idle and ended stop it. A playback
 * error prepares the same source again and plays it.
 */
package io.valteto.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import io.valteto.model.Video;

public class ValtetoExoPlayer extends ValtetoAbstractPlayer implements ExoPlayer.EventListener {

    private SimpleExoPlayer player;
    private ExtractorMediaSource videoSource;

    private ProgressWatcher progressWatcher = new ProgressWatcher(this);
    private String dataSourceUrl;

    /**
     * Calls the progress callbacks once per second on the main thread until stopped. start removes
     * any pending run first, so repeated calls still leave only one loop.
     */
    private static class ProgressWatcher extends Handler {
        private static final long PERIOD_MS = 1000;

        private ValtetoExoPlayer player;

        public ProgressWatcher(ValtetoExoPlayer player) {
            super(Looper.getMainLooper());
            this.player = player;
        }

        public void start() {
            removeCallbacks(callListeners);
            postDelayed(callListeners, PERIOD_MS);
        }

        public void stop() {
            removeCallbacks(callListeners);
        }

        private Runnable callListeners = new Runnable() {
            @Override
            public void run() {
                player.callListenersOnPlaybackProgress();
                player.callListenersOnLoadingProgress();

                // Reschedules itself, so the loop runs until stop removes the pending callback.
                postDelayed(callListeners, PERIOD_MS);
            }
        };
    }

    public ValtetoExoPlayer(Context context) {
        super(context);

        // 1. Create a default TrackSelector
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);

        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        // 2. Create a default LoadControl
        LoadControl loadControl = new DefaultLoadControl();

        // 3. Create the player
        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector, loadControl);

        // Bind custom events
        player.addListener(this);
    }

    @Override
    public String getDataSourceUrl() {
        return dataSourceUrl;
    }

    @Override
    public void setDataSource(Video video) throws Exception {
        // Produces DataSource instances through which media data is loaded.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory =  new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, "valteto"), bandwidthMeter);

        // Produces Extractor instances for parsing the media data.
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        // This is the MediaSource representing the media to be played.
        dataSourceUrl = video.getOptimalContent().getUrl();
        // Kept in a field because onPlayerError prepares it again.
        videoSource = new ExtractorMediaSource(Uri.parse(dataSourceUrl), dataSourceFactory,
                extractorsFactory, null, null);

        // Prepare the player with the source.
        player.prepare(videoSource);
        // Prepared but paused, so playback begins only after start or resume.
        player.setPlayWhenReady(false);

    }

    @Override
    public boolean isRemotePlayer() {
        return false;
    }

    @Override
    public void setDisplay(AbstractDisplay display) {
        if (display != null) {
            ExoDisplay videoView = (ExoDisplay) display;
            SimpleExoPlayerView view = videoView.getVideoView();

            // Clearing the player first makes the view bind again even when it already shows this
            // player.
            if (view != null) {
                view.setPlayer(null);
                view.setPlayer(player);
            }
        } else {
            // A null display detaches the texture view, the video listener and the surface from
            // the player.
            player.setVideoTextureView(null);
            player.setVideoListener(null);
            player.setVideoSurface(null);
        }
    }

    @Override
    public void start() {
        // The watcher starts here as well as on the ready state, so progress ticks begin before
        // the player reports ready.
        super.start();
        progressWatcher.start();

        player.setPlayWhenReady(true);
    }

    @Override
    public void stop() {
        progressWatcher.stop();
        // The watcher stops before the player, so no progress callback runs after the stop.
        player.stop();
    }

    @Override
    public void pause() {
        progressWatcher.stop();
        player.setPlayWhenReady(false);
    }

    @Override
    public void resume() {
        progressWatcher.start();
        player.setPlayWhenReady(true);
    }

    @Override
    public void seekTo(int position) {
        player.seekTo(position);
    }

    @Override
    public boolean isPlaying() {
        // Reports the wish to play, so it stays true while buffering and after the end. In this
        // class only pause and setDataSource set it back to false.
        return player.getPlayWhenReady();
    }

    @Override
    public boolean isBuffering() {
        return player.getPlaybackState() == ExoPlayer.STATE_BUFFERING;
    }

    @Override
    public boolean isStopped() {
        // Only the ready-and-paused state counts, so idle, buffering and ended are not reported as
        // stopped.
        return player.getPlaybackState() == ExoPlayer.STATE_READY &&
                !player.getPlayWhenReady();
    }

    @Override
    public int getCurrentPosition() {
        return (int) player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        // ExoPlayer gives the duration in milliseconds as a long, narrowed to int here.
        return (int) player.getDuration();
    }

    @Override
    public int getPlaybackProgressPercent() {
        // Computed in long before the cast, so 45000 of 180000 ms gives 25.
        return (int) (100 * player.getCurrentPosition() / player.getDuration());
    }

    @Override
    public int getLoadingProgressPercent() {
        // Percentage of the media buffered, which the watcher reports each second.
        return player.getBufferedPercentage();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups,
                                TrackSelectionArray trackSelections) {
        // Do nothing
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Do nothing
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady,
                                     int playbackState) {
        // Buffering reports without touching the progress watcher, so the watcher keeps ticking.
        // Ready restarts the watcher and reports a start when play is wanted, and otherwise
        // reports a stop.
        switch (playbackState) {
            case ExoPlayer.STATE_ENDED:
                Log.v("Valteto", String.format("Player state END %s", playWhenReady ?
                        "Ready" : "Not ready"));

                progressWatcher.stop();
                callListenersOnEnd();
                break;

            case ExoPlayer.STATE_BUFFERING:
                Log.v("Valteto", String.format("Player state BUFFERING %s", playWhenReady ?
                        "Ready" : "Not ready"));
                callListenersOnBuffering();
                break;

            // Idle stops the watcher and reports a stop.
            case ExoPlayer.STATE_IDLE:
                progressWatcher.stop();
                callListenersOnStop();

                Log.v("Valteto", String.format("Player state IDLE %s", playWhenReady ?
                        "Ready" : "Not ready"));
                break;

            case ExoPlayer.STATE_READY:
                Log.v("Valteto", String.format("Player state READY %s", playWhenReady ?
                        "Ready" : "Not ready"));

                if (playWhenReady) {
                    progressWatcher.start();
                    callListenersOnStart();
                } else {
                    callListenersOnStop();
                }
                break;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        //Reload, if error occurs
        player.stop();
        player.prepare(videoSource);
        player.setPlayWhenReady(true);
    }

    @Override
    public void onPositionDiscontinuity() {
        // Do nothing
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        // Do nothing
    }
}
