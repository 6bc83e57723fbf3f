/*
 * Fullscreen activity that plays a playlist of videos, either locally through ExoPlayer or on a
 * Cast device, and can switch between the two while running. The current player is the shared
 * ValtetoAbstractPlayer instance: it is taken in onCreate and replaced, and stored back as the
 * shared instance, whenever a Cast session starts, resumes or ends. Starting an item goes through
 * startPlayingItem, then an optional ad, then onAdsStop and startPlayingMedia. When an item ends,
 * the next item is loaded and a countdown timer calls startPlayingItem. A swipe stops the player,
 * and onPlayerStop then switches items. State shared across these paths is selectedPosition,
 * startPlaying, playingPosition and nextPlayPosition, and finish posts the final playing state as
 * a sticky EventBus event.
 */
package io.valteto.ui.fullscreen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.MediaRouteButton;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import io.valteto.Constants;
import io.valteto.ValtetoPicasso;
import io.valteto.ValtetoSpecification;
import io.valteto.R;
import io.valteto.mediaroute.CustomMediaRouteDialogFactory;
import io.valteto.model.PlayingState;
import io.valteto.model.Video;
import io.valteto.model.Videos;
import io.valteto.player.AbstractDisplay;
import io.valteto.player.ChromecastDisplay;
import io.valteto.player.ExoDisplay;
import io.valteto.player.FacebookAdsManager;
import io.valteto.player.FacebookVideoAdsManager;
import io.valteto.player.GoogleAdsManager;
import io.valteto.player.ValtetoAbstractPlayer;
import io.valteto.player.ValtetoAdsManager;
import io.valteto.player.ValtetoChromecastPlayer;
import io.valteto.player.ValtetoExoPlayer;
import io.valteto.player.PlayerControls;
import io.valteto.tracker.ValtetoPlaybackTracker;
import io.valteto.tracker.ValtetoTracker;
import io.valteto.utils.AdUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

/**
 * Implements four callback interfaces so one instance receives orientation, play-state, ads and
 * swipe events; the matching registrations happen in init, onResume and the delayed resume
 * runnable, and onPause removes the orientation, play-state and Cast session listeners.
 */
@SuppressLint("Registered")
@EActivity(resName = "valteto_activity_fullscreen_player")
@Fullscreen
public class FullscreenPlayerActivity extends FragmentActivity
        implements OrientationManager.OrientationListener, ValtetoAbstractPlayer.PlayStateListener, ValtetoAdsManager.AdsAbstractManagerListener, PlayerControls.OnSwipeListener {

    /**
     * When true, onCreate skips Cast setup, so castSessionManager stays null and
     * getAppropriateDisplay always returns the local ExoDisplay.
     */
    @Extra
    protected boolean isUiTestMode;
    /**
     * Volatile because it is read on the Timer thread inside NextVideoTimer as well as in posted
     * runnables; onResume clears it and onPause sets it.
     */
    @InstanceState
    protected volatile boolean isActivityPaused;
    @ViewById(resName = "media_route_button")
    protected MediaRouteButton mediaRouteButton;
    @ViewById
    protected SimpleExoPlayerView videoView;
    @ViewById
    protected PlayerControls playerControls;
    @ViewById
    protected View playNext;
    @ViewById
    protected Button share;
    /**
     * Playlist that selectedPosition indexes; every videos.get(selectedPosition) call relies on
     * that index being within 0 to size minus one.
     */
    @Extra
    @InstanceState
    protected Videos videos;
    @Extra
    @InstanceState
    protected int selectedPosition;
    /**
     * Minus one means no swipe is pending; a swipe sets it and stops the player, and onPlayerStop
     * consumes it and resets it to minus one.
     */
    protected int nextPlayPosition = -1;
    /**
     * Makes onPlayerEnd act once per item: onPlayerStart clears it and onPlayerEnd sets it.
     * Because it starts as true, an end event that arrives before any start is ignored.
     */
    @InstanceState
    protected boolean videoFinished = true;
    @ViewById
    protected TextView nextVideoTitle;
    @ViewById
    protected TextView upNext;
    @ViewById
    protected TextView videoStartsIn;
    /**
     * Current player, local or remote; every replacement is also passed to
     * ValtetoAbstractPlayer.setInstance and playerControls.setPlayer so both refer to the same
     * object.
     */
    private ValtetoAbstractPlayer mediaPlayer;

    /**
     * Position captured from the old player before a Cast switch and used to seek the new one; it
     * is reset to 0 when onPlayerEnd advances to the next item.
     */
    @Extra
    @InstanceState
    protected int playingPosition;
    /**
     * Marks whether playback should be running. startPlayingItem returns early while it is true,
     * which prevents a click and a timer tick from both starting the item; onPlayerStop clears it,
     * and onResume resumes the player only when it is true.
     */
    @Extra
    @InstanceState
    protected boolean startPlaying;

    @ViewById
    protected ImageView thumbnail;

    @ViewById
    protected ViewGroup adsView;

    /**
     * Its ads type selects the ads manager in init, and it is passed unchanged to requestAd.
     */
    @Extra
    @InstanceState
    protected String adsTag;

    private ValtetoAdsManager adsManager;
    private SessionManager castSessionManager;
    /**
     * Each tracking call below passes 0 as the second argument, together with the id of the video
     * at selectedPosition.
     */
    private final ValtetoPlaybackTracker valtetoPlaybackTracker = new ValtetoPlaybackTracker();

    /**
     * Content is paused while an ad plays and is restarted in onAdsStop.
     */
    @Override
    public void onAdsStart() {
        Log.d("valteto_fs_player", "Ads start");
        mediaPlayer.pause();
    }

    /**
     * startPlayingItem also calls this directly when no ad is needed, so both paths end in
     * startPlayingMedia.
     */
    @Override
    public void onAdsStop() {
        Log.d("valteto_fs_player", "Ads stop");
        startPlayingMedia();
    }

    /**
     * Gives the ads manager the content position and duration, in the units the player reports.
     */
    @Override
    public Pair<Integer, Integer> onPlaybackTimeRequested() {
        return Pair.create(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
    }

    private class NextVideoTimer extends Timer {
        private long delay;
        private long count;

        public NextVideoTimer(long delay, long count) {
            this.delay = delay;
            this.count = count;
        }

        private TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // A tick while paused is skipped without decrementing, so the countdown freezes
                // while the activity is paused and continues after it resumes.
                if (isActivityPaused) return;

                count--;
                if (count == 0) {
                    Log.d("valteto_fs_player", "Start item at timer");
                    startPlayingItem();
                } else if (count > 0) {
                    updateTimerHint(count);
                } else {
                    Log.e("valteto", "Timer not stopped");
                }
            }
        };

        /**
         * Shows the starting count at once, then fires the first tick after one delay and repeats
         * every delay after that.
         */
        public Timer start() {
            updateTimerHint(count);
            super.schedule(task, delay, delay);
            return this;
        }
    }

    /**
     * Holds at most one countdown: the old one is cancelled before a new one is created, and
     * onDestroy cancels it.
     */
    private Timer timer;

    /**
     * Either portrait rotation closes the screen. The isFinishing check prevents a second finish
     * call, which would post the playing state twice.
     */
    @Override
    public void onOrientationChanged(OrientationManager.Orientation orientation) {
        Log.d("valteto_fs_player", "Rotation: " + orientation);
        if ((orientation == OrientationManager.Orientation.ROTATION_0
                || orientation == OrientationManager.Orientation.ROTATION_180) && !isFinishing()) {
            finish();
        }
    }

    /**
     * This only stops the player; onPlayerStop performs the switch to the previous item when it
     * sees nextPlayPosition set. At item 0 nothing happens.
     */
    @Override
    public void onSwipeRight() {
        if (selectedPosition > 0) {
            mediaPlayer.stop();
            nextPlayPosition = selectedPosition - 1;
        }
    }

    /**
     * Same as onSwipeRight but toward the next item; on the last item nothing happens.
     */
    @Override
    public void onSwipeLeft() {
        if (selectedPosition + 1 < videos.size()) {
            mediaPlayer.stop();
            nextPlayPosition = selectedPosition + 1;
        }
    }

    /**
     * Registered only from the delayed runnable in onResume, and removed in onPause.
     */
    private SessionManagerListener<CastSession> mSessionManagerListener =
            new SessionManagerListener<CastSession>() {
                // Returns to a new local ExoPlayer on the same item, seeking to the position and
                // restoring the play flag captured in onSessionEnding. The listener is removed
                // from the remote player first so it no longer reports to this activity.
                @Override
                public void onSessionEnded(CastSession session, int error) {
                    mediaPlayer.removePlayStateListener(FullscreenPlayerActivity.this);
                    try {
                        mediaPlayer = new ValtetoExoPlayer(getApplicationContext());
                        ValtetoAbstractPlayer.setInstance(mediaPlayer);
                        playerControls.setPlayer(mediaPlayer);
                        mediaPlayer.addPlayStateListener(FullscreenPlayerActivity.this);
                        mediaPlayer.setDisplay(new ExoDisplay(videoView));
                        mediaPlayer.setDataSource(videos.get(selectedPosition));
                        mediaPlayer.seekTo(playingPosition);
                        videoView.setVisibility(View.VISIBLE);
                        if(startPlaying) {
                            mediaPlayer.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ValtetoTracker.getInstance().trackException(e);
                    }
                }

                // Position and play flag are always recaptured, but the switch to a remote player
                // happens only while the current player is still local; an already-remote player
                // is kept.
                @Override
                public void onSessionResumed(CastSession session, boolean wasSuspended) {
                    Log.d("Chromecast", "onSessionResumed");
                    // Captured before pause, so startPlaying reflects whether the local player was
                    // playing when the session came back.
                    playingPosition = mediaPlayer.getCurrentPosition();
                    startPlaying = mediaPlayer.isPlaying();
                    if (!mediaPlayer.isRemotePlayer()) {
                        mediaPlayer.removePlayStateListener(FullscreenPlayerActivity.this);
                        mediaPlayer.setDisplay(null);
                        videoView.setPlayer(null);
                        mediaPlayer.pause();
                        try {
                            mediaPlayer = new ValtetoChromecastPlayer(getApplicationContext());
                            ValtetoAbstractPlayer.setInstance(mediaPlayer);
                            playerControls.setPlayer(mediaPlayer);
                            mediaPlayer.setDisplay(new ChromecastDisplay(session));
                            mediaPlayer.addPlayStateListener(FullscreenPlayerActivity.this);
                            mediaPlayer.setDataSource(videos.get(selectedPosition));
                            mediaPlayer.seekTo(playingPosition);
                            videoView.setVisibility(View.INVISIBLE);
                            thumbnail.setVisibility(View.VISIBLE);
                            if(startPlaying) {
                                // Start is posted 500 ms after setDataSource and seekTo instead of
                                // being called directly.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mediaPlayer.start();
                                    }
                                }, 500);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ValtetoTracker.getInstance().trackException(e);
                        }
                    }
                }

                @Override
                public void onSessionResumeFailed(CastSession session, int error) {
                    Log.d("Chromecast", "onSessionResumeFailed");
                }

                // Order matters: state is read from the local player first, then its listener,
                // display and view binding are detached and it is paused, and only then is the
                // Cast player created on the same item and position.
                @Override
                public void onSessionStarted(CastSession session, String sessionId) {
                    playingPosition = mediaPlayer.getCurrentPosition();
                    startPlaying = mediaPlayer.isPlaying();

                    mediaPlayer.removePlayStateListener(FullscreenPlayerActivity.this);
                    mediaPlayer.setDisplay(null);
                    videoView.setPlayer(null);
                    mediaPlayer.pause();
                    try {
                        mediaPlayer = new ValtetoChromecastPlayer(getApplicationContext());
                        ValtetoAbstractPlayer.setInstance(mediaPlayer);
                        playerControls.setPlayer(mediaPlayer);
                        mediaPlayer.setDisplay(new ChromecastDisplay(session));
                        mediaPlayer.addPlayStateListener(FullscreenPlayerActivity.this);
                        mediaPlayer.setDataSource(videos.get(selectedPosition));
                        mediaPlayer.seekTo(playingPosition);
                        videoView.setVisibility(View.INVISIBLE);
                        thumbnail.setVisibility(View.VISIBLE);
                        if(startPlaying) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mediaPlayer.start();
                                }
                            }, 500);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ValtetoTracker.getInstance().trackException(e);
                    }
                }

                @Override
                public void onSessionStartFailed(CastSession session, int error) {
                    Log.d("Chromecast", "onSessionStartFailed");
                }

                @Override
                public void onSessionStarting(CastSession session) {
                    Log.d("Chromecast", "onSessionStarting");
                }

                // The local variable shadows the field and reads the shared instance, storing
                // position and play flag for onSessionEnded to restore.
                @Override
                public void onSessionEnding(CastSession session) {
                    Log.d("Chromecast", "onSessionEnding");
                    ValtetoAbstractPlayer mediaPlayer = ValtetoAbstractPlayer.getInstance();
                    startPlaying = mediaPlayer.isPlaying();
                    playingPosition = mediaPlayer.getCurrentPosition();
                }

                @Override
                public void onSessionResuming(CastSession session, String sessionId) {
                    Log.d("Chromecast", "onSessionResuming");
                }

                @Override
                public void onSessionSuspended(CastSession session, int reason) {
                    Log.d("Chromecast", "onSessionSuspended");
                }
            };

    /**
     * The theme is set before super.onCreate so it applies to the views being created.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.Theme_AppCompat);
        super.onCreate(savedInstanceState);
        // Если это не тестовый режим UI, настраиваем Chromecast
        if (!isUiTestMode) {
            // Any Cast setup failure is tracked and leaves castSessionManager null, so the
            // activity then uses only the local display.
            try {
                CastContext castContext = CastContext.getSharedInstance(this);
                castContext.registerLifecycleCallbacksBeforeIceCreamSandwich(this, savedInstanceState);
                if (castContext != null) {
                    castSessionManager = castContext.getSessionManager();
                    castSessionManager.getCurrentCastSession();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ValtetoTracker.getInstance().trackException(e);
            }
        }
        // Takes the player already held as the shared instance; this activity creates a new one
        // only when a Cast session starts, resumes or ends.
        mediaPlayer = ValtetoAbstractPlayer.getInstance();
    }

    /**
     * Releasing ads and cancelling the countdown keeps a pending tick from calling into a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adsManager != null) {
            adsManager.release();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Orientation and play-state listeners are added at once. Resuming playback, the Cast session
     * listener and the ads listener are added only after 500 ms, and only when startPlaying is
     * true at that point.
     */
    @Override
    public void onResume() {
        super.onResume();
        isActivityPaused = false;
        OrientationManager.getInstance(getApplicationContext()).requestOrientationUpdates(this);
        mediaPlayer.addPlayStateListener(this);

        if(startPlaying) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Left within the 500 ms: the next resume posts this again.
                    if (isActivityPaused) return;
                    startPlaying = true;
                    Log.d("valteto_fs_player", "resume");
                    mediaPlayer.resume();
                    if (castSessionManager != null) {
                        castSessionManager.addSessionManagerListener(mSessionManagerListener, CastSession.class);
                    }
                    if(adsManager != null) {
                        adsManager.resume();
                        adsManager.setListener(FullscreenPlayerActivity.this);
                    }
                }
            }, 500);
        }
    }

    /**
     * When the activity is finishing, the player is left running; finish has already posted the
     * playing state before this pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        isActivityPaused = true;
        OrientationManager.getInstance(getApplicationContext()).removeOrientationUpdates(this);
        if (castSessionManager != null) {
            castSessionManager.removeSessionManagerListener(mSessionManagerListener, CastSession.class);
        }
        if (!isFinishing()) {
            mediaPlayer.pause();
        }
        mediaPlayer.removePlayStateListener(this);
        if(adsManager != null) {
            adsManager.pause();
        }
    }

    @Override
    @Click(resName = "back")
    public void finish() {
        postPlayingState();
        super.finish();
    }

    /**
     * Posted as sticky, so a subscriber that registers afterwards still receives the last state.
     */
    private void postPlayingState() {
        PlayingState playingState = new PlayingState();
        playingState.isPlaying = mediaPlayer.isPlaying();
        playingState.playingPosition = mediaPlayer.getCurrentPosition();
        playingState.itemPosition = selectedPosition;
        EventBus.getDefault().postSticky(playingState);
    }

    /*
        Инициализация. Настройка и выбор цели: локальное воспроизведение или chromecast.
     */
    @AfterViews
    protected void init() {
        // A failure while setting up the route button is tracked and does not stop the rest of
        // init.
        try {
            mediaRouteButton.setDialogFactory(new CustomMediaRouteDialogFactory());
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mediaRouteButton);
        } catch (Exception e) {
            e.printStackTrace();
            ValtetoTracker.getInstance().trackException(e);
        }

        // FB_INSTREAM and FB_NATIVE each get their own manager; any other type returned for adsTag
        // falls back to GoogleAdsManager.
        switch (ValtetoAdsManager.getAdsType(adsTag)) {
            case FB_INSTREAM:
                adsManager = new FacebookVideoAdsManager(this);
                break;
            case FB_NATIVE:
                adsManager = new FacebookAdsManager(this);
                break;
            default:
                adsManager = new GoogleAdsManager(this);
                break;
        }

        playerControls.setPlayer(mediaPlayer);
        playerControls.setOnSwipeListener(this);

        //disable ExoPlayer's controller
        if (videoView != null) {
            videoView.setUseController(false);
        }

        //load video's info
        Video video = videos.get(selectedPosition);
        showVideoInfo(video);

        // The display is chosen from whether a Cast session is current at this moment.
        mediaPlayer.setDisplay(getAppropriateDisplay());

        // Both views stay hidden until playback starts; onPlayerStart shows videoView and
        // onPlayerEnd shows playNext.
        playNext.setVisibility(View.INVISIBLE);
        if (videoView != null) {
            videoView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns a ChromecastDisplay only when the manager has a current session; otherwise,
     * including when Cast setup was skipped or failed, it returns an ExoDisplay bound to
     * videoView.
     */
    @NonNull
    private AbstractDisplay getAppropriateDisplay() {
        if (castSessionManager != null) {
            CastSession castSession = castSessionManager.getCurrentCastSession();
            if (castSession != null) {
                return new ChromecastDisplay(castSession);
            }
        }

        return new ExoDisplay(videoView);
    }

    /*
        Share intent with the video URL.
     */
    @Click(resName = "share")
    protected void startShareIntent() {
        // Any failure is tracked instead of thrown, including startActivity finding no app that
        // handles ACTION_SEND.
        try {
            String url = videos.get(selectedPosition).getOptimalContent().getUrl();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, url);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
            ValtetoTracker.getInstance().trackException(e);
        }
    }

    /**
     * The button's selected state follows the result the tracker passes back to the callback.
     */
    @Click(resName = "like")
    protected void likeVideo(final View buttonLike) {
        ValtetoTracker.OnTrackListener onTrackListener = new ValtetoTracker.OnTrackListener() {
            @Override
            public void onTrack(boolean result) {
                buttonLike.setSelected(result);
            }
        };
        ValtetoTracker.getInstance().
                trackLike(
                        videos.get(selectedPosition).getId(),
                        ValtetoSpecification.getInstance().getDeviceId(),
                        onTrackListener);
    }

    /**
     * The thumbnail is shown as a placeholder until onPlayerStart hides it for local playback.
     * Controls are reset and given the duration from the video metadata before the player reports
     * one.
     */
    private void showVideoInfo(Video video) {
        ValtetoPicasso.getInstance().load(video.getOptimalThumbnail(), thumbnail);
        thumbnail.setVisibility(View.VISIBLE);
        playerControls.reset();
        playerControls.setDuration(video.getDuration());
    }

    /*
        Начинает проигрывание следующего элемента плейлиста.
        Если таймер обратного отсчета не был завершен — вызывается принудительно.
     */
    @Click(resName = "playNext")
    @UiThread
    protected void startPlayingItem() {
        // This guard stops a click, a timer tick and onPlayerStop from starting the same item more
        // than once.
        if (startPlaying) return;
        Log.d("valteto_fs_player", "Starting playing item");
        try {
            // A manual click ends the countdown here. purge drops the cancelled task, and clearing
            // the field lets onPlayerEnd and onDestroy see that no countdown is active.
            if(timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }

            // The flag is set before the ad request, so calls made while the ad is loading or
            // playing return at the guard above.
            startPlaying = true;
            nextVideoTitle.setVisibility(View.INVISIBLE);
            upNext.setVisibility(View.INVISIBLE);
            videoStartsIn.setVisibility(View.INVISIBLE);
            playNext.setVisibility(View.INVISIBLE);


            // Remote playback skips ads and starts the media directly. Local playback requests an
            // ad when AdUtils asks for one and otherwise goes straight to onAdsStop.
            if (mediaPlayer.isRemotePlayer()) {
                videoView.setVisibility(View.INVISIBLE);
                startPlayingMedia();
            } else {
                videoView.setVisibility(View.VISIBLE);
                adsView.setVisibility(View.VISIBLE);
                if(AdUtils.isNeedPlayAd(this)) {
                    adsManager.requestAd(adsTag, adsView);
                } else {
                    onAdsStop();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            ValtetoTracker.getInstance().trackException(e);
        }
    }

    /**
     * The display is chosen again here because a Cast session may have started or ended while the
     * ad ran.
     */
    private void startPlayingMedia() {
        Log.d("valteto_fs_player", "Starting playing media");
        Video video = videos.get(selectedPosition);
        showVideoInfo(video);
        adsView.setVisibility(View.GONE);
        mediaPlayer.setDisplay(getAppropriateDisplay());
        playerControls.setPlayer(mediaPlayer);
        mediaPlayer.start();
    }

    @Override
    public void onPlayerStartRequested() {

    }

    /**
     * The thumbnail stays visible during remote playback because no local video is shown then.
     */
    @Override
    public void onPlayerStart() {
        valtetoPlaybackTracker.onPlayerStart(
                0,
                videos.get(selectedPosition).getId());
        videoFinished = false;
        Log.d("valteto_fs_player", "Player started");
        if (mediaPlayer.isRemotePlayer()) {
            // Если идет проигрывание на Chromecast, то оставляем миниатюру
            Log.d("valteto_fs_player", "Show on player start");
            thumbnail.setVisibility(View.VISIBLE);
        } else {
            thumbnail.setVisibility(View.INVISIBLE);
        }
        adsView.setVisibility(View.GONE);
        playNext.setVisibility(View.INVISIBLE);
        if (videoView != null) {
            videoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing startPlaying lets the startPlayingItem call below, or a later one, get past its
     * guard.
     */
    @Override
    public void onPlayerStop() {
        valtetoPlaybackTracker.onPlayerStop(
                0,
                videos.get(selectedPosition).getId());
        startPlaying = false;
        Log.d("valteto_fs_player", "Player stopped");
        // Проверяем, был ли swipe во время просмотра видео
        if (nextPlayPosition != -1) {
            selectedPosition = nextPlayPosition;
            nextPlayPosition = -1;

            // The ads manager of the item being left is released before the new item starts.
            if(adsManager != null) {
                adsManager.release();
            }

            Video video = videos.get(selectedPosition);
            nextVideoTitle.setText(video.getName());
            ValtetoPicasso.getInstance().load(video.getOptimalThumbnail(), thumbnail);
            try {
                // The display is detached before loading the new source, and startPlayingMedia
                // attaches a display again.
                mediaPlayer.setDisplay(null);
                mediaPlayer.setDataSource(video);
            } catch (Exception e) {
                e.printStackTrace();
                ValtetoTracker.getInstance().trackException(e);
            }
            // Posted rather than called directly, so the controls are unbound only after this
            // callback returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    playerControls.setPlayer(null);
                }
            });
            // The item chosen by the swipe starts at once, with an ad if needed; no countdown is
            // used.
            startPlayingItem();
        }
    }

    @Override
    public void onPlayerBuffering() {
    }

    /*
        Вызывается при окончании проигрывания медиа. Запускает таймер "Next video".
     */
    @Override
    public void onPlayerEnd() {
        // Example with three videos: at selectedPosition 2, 2 + 1 >= 3, so the method returns. At
        // position 1, the index moves to 2, that item is loaded and the countdown starts.
        valtetoPlaybackTracker.onPlayerEnd(
                0,
                videos.get(selectedPosition).getId());
        if(!videoFinished) {
            videoFinished = true;
            Log.d("valteto_fs_player", "Player end");
            // After the last item finishes, nothing further is shown or played.
            if (selectedPosition + 1 >= videos.size()) {
                return;
            }
            playNext.setVisibility(View.VISIBLE);
            nextVideoTitle.setVisibility(View.VISIBLE);
            upNext.setVisibility(View.VISIBLE);
            videoStartsIn.setVisibility(View.VISIBLE);
            thumbnail.setVisibility(View.INVISIBLE);

            playerControls.hideControls();
            // The index advances before the countdown, so share, like and swipe during the
            // countdown already apply to the upcoming item.
            selectedPosition++;
            playingPosition = 0;
            Video video = videos.get(selectedPosition);
            nextVideoTitle.setText(video.getName());
            ValtetoPicasso.getInstance().load(video.getOptimalThumbnail(), thumbnail);

            try {
                mediaPlayer.setDisplay(null);
                mediaPlayer.setDataSource(video);
            } catch (Exception e) {
                e.printStackTrace();
                ValtetoTracker.getInstance().trackException(e);
            }

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    playerControls.setPlayer(null);
                }
            });

            // Any earlier countdown is cancelled first, so only one timer is ever ticking.
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            timer = new NextVideoTimer(Constants.NEXT_VIDEO_TIMER_DELAY_MS, Constants.NEXT_VIDEO_TIMER_COUNT).start();
        }
    }

    @Override
    public void onPlayerPlaybackProgress(int percent) {
        // Progress is forwarded with 0 and the current item's id, like the other tracking calls.
        valtetoPlaybackTracker.onPlayerPlaybackProgress(
                percent,
                0,
                videos.get(selectedPosition).getId());
    }

    @Override
    public void onPlayerLoadingProgress(int percent) {

    }

    /*
        Вызывается при срабатывании таймера обратного отсчета и устанавливает значение в TextView.
     */
    @UiThread
    protected void updateTimerHint(long count) {
        // Called from the Timer thread through NextVideoTimer, and runs on the main thread because
        // of @UiThread; the count fills the format argument of the string resource.
        videoStartsIn.setText(getString(R.string.valteto_next_video_starts_in_d, count));
    }
}
