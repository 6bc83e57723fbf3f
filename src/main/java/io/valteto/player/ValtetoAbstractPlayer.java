/*
 * Common base for players. It holds the context, a process-wide current player set through
 * setInstance, and a set of PlayStateListener objects that subclasses notify through the
 * callListeners methods. Each add, remove and notification locks the listener set, so listeners
 * can be registered from other threads while events are going out. Playback itself, state queries,
 * seeking and progress figures are left to subclasses.
 */
package io.valteto.player;

import android.content.Context;

import io.valteto.model.Video;

import java.util.HashSet;
import java.util.Set;

public abstract class ValtetoAbstractPlayer {
    /**
     * Stays null until setInstance is called. getInstance returns whatever was set last, with no
     * locking.
     */
    private static ValtetoAbstractPlayer sInstance;
    protected Context context;
    /**
     * Because this is a HashSet, adding the same listener twice keeps one entry, and notification
     * order is not defined.
     */
    protected Set<PlayStateListener> playStateListeners = new HashSet<>();

    public static ValtetoAbstractPlayer getInstance() {
        return sInstance;
    }

    public static void setInstance(ValtetoAbstractPlayer instance) {
        ValtetoAbstractPlayer.sInstance = instance;
    }

    public ValtetoAbstractPlayer(Context context) {
        this.context = context;
    }

    public void start() {
        // The base only notifies listeners that a start was requested; actual playback is up to a
        // subclass.
        callListenersOnStartRequested();
    }

    protected void callListenersOnStartRequested() {
        // Listeners run while the lock is held. A listener that adds or removes a listener from
        // inside a callback on this thread changes the set during iteration, and the HashSet
        // iterator rejects that with ConcurrentModificationException.
        synchronized (playStateListeners) {
            for (PlayStateListener playStateListener : playStateListeners) {
                playStateListener.onPlayerStartRequested();
            }
        }
    }

    protected void callListenersOnEnd() {
        synchronized (playStateListeners) {
            for (PlayStateListener playStateListener : playStateListeners) {
                playStateListener.onPlayerEnd();
            }
        }
    }

    protected void callListenersOnBuffering() {
        synchronized (playStateListeners) {
            for (PlayStateListener playStateListener : playStateListeners) {
                playStateListener.onPlayerBuffering();
            }
        }
    }

    protected void callListenersOnStop() {
        synchronized (playStateListeners) {
            for (PlayStateListener playStateListener : playStateListeners) {
                playStateListener.onPlayerStop();
            }
        }
    }

    protected void callListenersOnStart() {
        synchronized (playStateListeners) {
            for (PlayStateListener playStateListener : playStateListeners) {
                playStateListener.onPlayerStart();
            }
        }
    }

    protected void callListenersOnPlaybackProgress() {
        synchronized (playStateListeners) {
            for (PlayStateListener playStateListener : playStateListeners) {
                // getPlaybackProgressPercent is called again for every listener, so each listener
                // may see a different value if progress moves during the loop.
                playStateListener.onPlayerPlaybackProgress(getPlaybackProgressPercent());
            }
        }
    }

    protected void callListenersOnLoadingProgress() {
        synchronized (playStateListeners) {
            for (PlayStateListener playStateListener : playStateListeners) {
                playStateListener.onPlayerLoadingProgress(getLoadingProgressPercent());
            }
        }
    }

    public void addPlayStateListener(PlayStateListener playStateListener) {
        synchronized (playStateListeners) {
            // A duplicate, judged by equals and hashCode, is ignored.
            playStateListeners.add(playStateListener);
        }
    }

    public void removePlayStateListener(PlayStateListener playStateListener) {
        synchronized (playStateListeners) {
            playStateListeners.remove(playStateListener);
        }
    }

    public abstract void stop();

    public abstract void pause();

    public abstract void resume();

    public abstract boolean isPlaying();

    public abstract boolean isStopped();

    public abstract boolean isBuffering();

    public abstract void seekTo(int timeMs);

    public abstract void setDataSource(Video video) throws Exception;

    public abstract void setDisplay(AbstractDisplay display);

    public abstract boolean isRemotePlayer();

    public abstract int getPlaybackProgressPercent();

    public abstract int getLoadingProgressPercent();

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract String getDataSourceUrl();

    public interface PlayStateListener {
        void onPlayerStartRequested();
        void onPlayerStart();
        void onPlayerStop();
        void onPlayerBuffering();
        void onPlayerPlaybackProgress(int progressPercent);
        void onPlayerLoadingProgress(int progressPercent);
        void onPlayerEnd();
    }
}
