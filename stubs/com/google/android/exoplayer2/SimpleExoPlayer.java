package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for ExoPlayer 2's SimpleExoPlayer (2.4-era API), for machines without a media
 * pipeline. It renders nothing. prepare() goes IDLE -> BUFFERING while the source loads its media
 * (the duration is read from the file, see ExtractorMediaSource) -> READY. While playWhenReady it
 * plays: the position advances on the main looper's clock, and at the duration the state becomes
 * ENDED. Listeners hear a change of playWhenReady at once, and a change of state or a load
 * failure posted to the main looper, as ExoPlayer's playback thread reports them.
 */
public class SimpleExoPlayer implements ExoPlayer {

    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    public interface VideoListener {
        void onRenderedFirstFrame();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only onPlayerStateChanged and onPlayerError ever reach these listeners, while the library
     * also reports timeline, track and loading changes.
     */
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final Runnable ending = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            setState(STATE_ENDED);
        }
    };

    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = TIME_UNSET;
    private long positionMs;
    private long playingSinceMs;
    private int loadId;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        final int id = ++loadId;
        handler.removeCallbacks(ending);
        positionMs = 0;
        durationMs = TIME_UNSET;
        setState(STATE_BUFFERING);
        // Any source that is not an ExtractorMediaSource fails this cast, whereas the library's
        // player accepts every MediaSource.
        final ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        new Thread("ExoPlayerStandInLoader") {
            @Override
            public void run() {
                try {
                    final long loaded = source.loadDurationMs();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (id == loadId) {
                                durationMs = loaded;
                                setState(STATE_READY);
                            }
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (id == loadId) {
                                setState(STATE_IDLE);
                                for (EventListener listener : listeners) {
                                    listener.onPlayerError(new ExoPlaybackException(e));
                                }
                            }
                        }
                    });
                }
            }
        }.start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            positionMs = getCurrentPosition();
            this.playWhenReady = playWhenReady;
            playingSinceMs = SystemClock.uptimeMillis();
            scheduleEnd();
            notifyListeners();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public void stop() {
        ++loadId;
        positionMs = 0;
        setState(STATE_IDLE);
    }

    public void seekTo(long positionMs) {
        this.positionMs = durationMs == TIME_UNSET ? Math.max(0, positionMs)
                : Math.max(0, Math.min(positionMs, durationMs));
        playingSinceMs = SystemClock.uptimeMillis();
        if (state == STATE_ENDED && this.positionMs < durationMs) {
            setState(STATE_READY);
        } else {
            scheduleEnd();
        }
    }

    public long getCurrentPosition() {
        if (isAdvancing()) {
            return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - playingSinceMs);
        }
        return positionMs;
    }

    public long getDuration() {
        return durationMs;
    }

    public int getBufferedPercentage() {
        // Fixed at 100 or 0 by state alone, unlike the library, which reports how much of the
        // media is actually buffered.
        return state == STATE_READY || state == STATE_ENDED ? 100 : 0;
    }

    /**
     * Ignored, like the next two methods: no video is drawn and onRenderedFirstFrame is never
     * called, unlike the library.
     */
    public void setVideoTextureView(TextureView textureView) {
    }

    public void setVideoListener(VideoListener listener) {
    }

    public void setVideoSurface(Surface surface) {
    }

    private boolean isAdvancing() {
        return playWhenReady && state == STATE_READY;
    }

    private void setState(final int state) {
        positionMs = getCurrentPosition();
        playingSinceMs = SystemClock.uptimeMillis();
        this.state = state;
        scheduleEnd();
        final boolean reportedPlayWhenReady = playWhenReady;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(reportedPlayWhenReady, state);
                }
            }
        });
    }

    private void scheduleEnd() {
        handler.removeCallbacks(ending);
        if (isAdvancing()) {
            handler.postDelayed(ending, Math.max(0, durationMs - positionMs));
        }
    }

    private void notifyListeners() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
