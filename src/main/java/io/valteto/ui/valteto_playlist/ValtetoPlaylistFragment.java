/*
 * Shows a vertical, pull-to-refresh list of videos fetched from one or more playlist URLs and
 * plays the item that scrolling makes active. It also swaps the shared ValtetoAbstractPlayer
 * instance between ValtetoExoPlayer and ValtetoChromecastPlayer as cast sessions start and end.
 * Fetched videos are merged in URL order, the selected video is moved to the front, and the list
 * goes to the adapter; then the active position is scrolled to the centre. Scrolling sets
 * activeItemPosition, and the adapter's active-item callback schedules a debounced play through
 * PlayDelayHandler. Landscape opens a fullscreen activity; on return, a sticky PlayingState event
 * restores position and play state through MsgHandler once the list is laid out.
 */
package io.valteto.ui.valteto_playlist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import io.valteto.R;
import io.valteto.model.PlayingState;
import io.valteto.model.Playlist;
import io.valteto.model.Video;
import io.valteto.model.Videos;
import io.valteto.player.ChromecastDisplay;
import io.valteto.player.ValtetoAbstractPlayer;
import io.valteto.player.ValtetoChromecastPlayer;
import io.valteto.player.ValtetoExoPlayer;
import io.valteto.rest.ValtetoRest;
import io.valteto.tracker.ValtetoTracker;
import io.valteto.ui.fullscreen.FullscreenPlayerActivity_;
import io.valteto.ui.valteto_main.ContentType;
import io.valteto.ui.valteto_main.ContentsLoader;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnRefreshListener so pull-to-refresh fetches the URLs again; load from ContentsLoader
 * has an empty body, so content arrives only from the arguments or setPlaylistUrls.
 */
@SuppressLint("Registered")
public class ValtetoPlaylistFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ContentsLoader{

    public static final String PLAYLIST_FRAGMENT_TAG = "PLAYLIST_FRAGMENT_TAG";

    /**
     * Argument keys read once by readArguments; each is optional, and an absent key leaves the
     * field at its default (0, null or false).
     */
    public static final String SELECTED_POSITION_ARG = "selectedPosition";
    public static final String URLS_ARG = "urls";
    public static final String SELECTED_VIDEO_ARG = "selected";
    public static final String ADS_TAG_ARG = "adsTag";
    public static final String AUTO_PLAY_ARG = "autoPlay";

    /**
     * Used only as a log tag for traces of the fullscreen-restore path.
     */
    private static final String FS_STATE = "fs_state";

    /**
     * The same object is handed to the adapter in init; updatePlaylist clears and refills it in
     * place rather than replacing it, and onResume fetches only while it is empty.
     */
    private final Videos videos = new Videos();
    private View view;
    private LinearLayoutManager layoutManager;
    protected PlaylistAdapter adapter;
    protected RecyclerView videoListView;
    private TextView attentionBar;
    /**
     * Index of the list item treated as current; it comes from the arguments, the scroll listener
     * or a PlayingState event, and is also what fullscreen opens.
     */
    private int activeItemPosition;
    /**
     * Playback offset read from the player's getCurrentPosition; it carries the position across
     * player swaps, pauses and the return from fullscreen.
     */
    private int playingPosition;
    private boolean isPlaying;
    private Video selectedVideo;
    private ArrayList<String> urls;
    /**
     * Set while a fetch chain over the URLs runs, so a second request (refresh, setPlaylistUrls)
     * is dropped rather than interleaved; cleared when the chain ends or finds the activity gone.
     */
    private boolean isUpdatingLocked;
    /**
     * True from the PlayingState event until doRestorePlayback runs; meanwhile the scroll listener
     * ignores scrolls, active-item changes schedule no play, onPause leaves the adapter alone and
     * fullscreen is not reopened.
     */
    private boolean playlistIsResumingFromFs;
    /**
     * Whether the current item was playing; taken in onPause (or just before fullscreen opens) and
     * passed to the fullscreen activity as startPlaying.
     */
    private boolean resumePlaying;
    private String adsTag;
    private PlayDelayHandler playHandler = new PlayDelayHandler();
    private MsgHandler msgHandler = new MsgHandler();
    /**
     * autoPlay is the configured value; currentAutoPlay is reset from it on each onResume, forced
     * true by a user click, and read when a delayed play fires.
     */
    private boolean autoPlay;
    private boolean currentAutoPlay;
    /**
     * The instance is retained, so onActivityCreated runs again after the activity is recreated;
     * the flag tells the first call apart from those later ones.
     */
    private boolean onFirstTimeActivityCreated = true;
    private boolean isPaused;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps videos, the view and the adapter across recreation, and onCreate runs
        // only once, so arguments are read and the player chosen once per fragment instance.
        setRetainInstance(true);
        readArguments();
        initObjects();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (onFirstTimeActivityCreated) {
            onFirstTimeActivityCreated = false;
        } else {
            // After recreation, isPlaying is cleared so the restore continues the item paused,
            // then restoring waits for the next layout of the list.
            isPlaying = false;
            restorePlaybackWhenListIsReady();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set only when initObjects found no shared player and the Cast framework answered; otherwise
     * it stays null and the session listener below is never added.
     */
    private SessionManager castSessionManager;
    /**
     * Keeps the shared player matching the cast state: starting or resuming a session installs a
     * ValtetoChromecastPlayer, ending one installs a ValtetoExoPlayer, and the adapter receives
     * the new player together with the saved play state and position.
     */
    private SessionManagerListener<CastSession> mSessionManagerListener =
            new SessionManagerListener<CastSession>() {

        @Override
        public void onSessionEnded(CastSession session, int error) {
            Log.d("Chromecast_session", "onSessionEnded");
            // isPlaying and playingPosition were captured from the cast player in onSessionEnding,
            // so the local player continues where casting stopped.
            ValtetoAbstractPlayer valtetoPlayer = new ValtetoExoPlayer(getActivity().getApplicationContext());
            ValtetoAbstractPlayer.setInstance(valtetoPlayer);
            adapter.onPlayerChanged(valtetoPlayer, isPlaying, playingPosition);
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            Log.d("Chromecast_session", "onSessionResumed");

            ValtetoAbstractPlayer player = ValtetoAbstractPlayer.getInstance();
            if (player.isRemotePlayer()) {
                // already casting, nothing to switch
                return;
            }

            // Read from the outgoing local player before it is replaced, so the cast player can
            // continue from the same offset and state.
            isPlaying = player.isPlaying();
            playingPosition = player.getCurrentPosition();

            ValtetoAbstractPlayer valtetoPlayer = new ValtetoChromecastPlayer(getActivity().getApplicationContext());
            ValtetoAbstractPlayer.setInstance(valtetoPlayer);
            valtetoPlayer.setDisplay(new ChromecastDisplay(session));
            adapter.onPlayerChanged(valtetoPlayer, isPlaying, playingPosition);
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
            Log.d("Chromecast_session", "onSessionResumeFailed");
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            Log.d("Chromecast_session", "onSessionStarted");
            // Unlike onSessionResumed there is no isRemotePlayer check, so a started session
            // always installs a new cast player.
            ValtetoAbstractPlayer player = ValtetoAbstractPlayer.getInstance();
            isPlaying = player.isPlaying();
            playingPosition = player.getCurrentPosition();

            ValtetoAbstractPlayer valtetoPlayer = new ValtetoChromecastPlayer(getActivity().getApplicationContext());
            ValtetoAbstractPlayer.setInstance(valtetoPlayer);
            valtetoPlayer.setDisplay(new ChromecastDisplay(session));
            adapter.onPlayerChanged(valtetoPlayer, isPlaying, playingPosition);
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
            Log.d("Chromecast_session", "onSessionStartFailed");
        }

        @Override
        public void onSessionStarting(CastSession session) {
            Log.d("Chromecast_session", "onSessionStarting");
        }

        @Override
        public void onSessionEnding(CastSession session) {
            Log.d("Chromecast_session", "onSessionEnding");

            // Captured while the cast player is still the shared instance; onSessionEnded hands
            // these values to the replacement player.
            ValtetoAbstractPlayer player = ValtetoAbstractPlayer.getInstance();
            isPlaying = player.isPlaying();
            playingPosition = player.getCurrentPosition();
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
            Log.d("Chromecast_session", "onSessionResuming");
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
            Log.d("Chromecast_session", "onSessionSuspended");
        }
    };

    /**
     * Runs only when no shared player exists yet. A current cast session with a remote media
     * client yields a ValtetoChromecastPlayer; any exception from the Cast framework is logged and
     * tracked, and in every other case a ValtetoExoPlayer is installed, so a shared player is
     * always set.
     */
    private void initObjects() {
        ValtetoAbstractPlayer player = ValtetoAbstractPlayer.getInstance();
        if (player == null) {
            try {
                CastContext castContext = CastContext.getSharedInstance(getActivity());
                castSessionManager = castContext.getSessionManager();
                CastSession castSession = castSessionManager.getCurrentCastSession();

                RemoteMediaClient client = null;
                if (castSession != null) {
                    client = castSession.getRemoteMediaClient();
                    if (client != null) {
                        player = new ValtetoChromecastPlayer(getActivity().getApplicationContext());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ValtetoTracker.getInstance().trackException(e);
            }

            if (player == null) {
                player = new ValtetoExoPlayer(getActivity().getApplicationContext());
            }
            ValtetoAbstractPlayer.setInstance(player);
        }
    }

    /**
     * Missing arguments leave fields unchanged, so urls can remain null; requestPlaylist then does
     * nothing until setPlaylistUrls supplies them.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if(args != null) {
            if (args.containsKey(SELECTED_POSITION_ARG))
                activeItemPosition = args.getInt(SELECTED_POSITION_ARG);
            if (args.containsKey(URLS_ARG))
                urls = args.getStringArrayList(URLS_ARG);
            if (args.containsKey(SELECTED_VIDEO_ARG))
                selectedVideo = args.getParcelable(SELECTED_VIDEO_ARG);
            if (args.containsKey(ADS_TAG_ARG))
                adsTag = args.getString(ADS_TAG_ARG);
            if (args.containsKey(AUTO_PLAY_ARG))
                autoPlay = args.getBoolean(AUTO_PLAY_ARG);
        }
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        // The view is built once and cached; since the instance is retained, later calls return
        // the same view and init (adapter, layout manager, listeners) is not repeated.
        if(view == null) {
            view = inflater.inflate(R.layout.valteto_fragment_playlist, container, false);
            videoListView = (RecyclerView) view.findViewById(R.id.videoList);
            attentionBar = (TextView) view.findViewById(R.id.attentionBar);
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            init();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts from the configured auto-play value, discarding a click-forced true
        // from before.
        currentAutoPlay = autoPlay;
        // Registration delivers a sticky PlayingState at once, so resumePlaying can run from here
        // on return from fullscreen.
        EventBus.getDefault().register(this);
        registerListeners();
        if (adapter != null) {
            adapter.resume();
        }

        if (castSessionManager != null) {
            castSessionManager.addSessionManagerListener(mSessionManagerListener, CastSession.class);
        }

        // With no videos yet the list is fetched with the selected video pinned first; otherwise a
        // landscape screen goes straight to fullscreen.
        if (videos.isEmpty()) {
            requestPlaylist(urls, selectedVideo);
        } else {
            openFullScreenPlayerIfNeed();
        }
        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved before the adapter is paused, so fullscreen opened later from onResume still knows
        // whether the item was playing.
        resumePlaying = adapter.isCurrentPlaying();
        playingPosition = ValtetoAbstractPlayer.getInstance().getCurrentPosition();
        EventBus.getDefault().unregister(this);
        // Drops a pending delayed play so nothing starts while the fragment is paused.
        playHandler.cancelPlaying();
        // While returning from fullscreen the adapter is not paused, so the playback being handed
        // back is left alone.
        if (!playlistIsResumingFromFs && adapter != null) {
            adapter.pause();
        }

        if (castSessionManager != null) {
            castSessionManager.removeSessionManagerListener(mSessionManagerListener, CastSession.class);
        }

        isPaused = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v(FS_STATE, "onDestroyView()");
        // Removes a queued restore so it cannot run after the view is gone.
        msgHandler.cancelPlaybackRestoring();
    }

    @Override
    public void onRefresh() {
        // Passes no selected video, so a refresh keeps the fetched order.
        requestPlaylist(urls, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.stopCurrentPlaying();
        }
    }

    @Override
    public void load(ArrayList<String> urls, ContentType type) {

    }

    /**
     * Stores the URLs and fetches them; the fetch is dropped if one is already running.
     */
    public void setPlaylistUrls(ArrayList<String> urls) {
        this.urls = urls;
        requestPlaylist(urls, null);
    }

    /**
     * The lock flag (checked under synchronized) lets only one chain run; null or empty URLs leave
     * the current list untouched.
     */
    private synchronized void requestPlaylist(ArrayList<String> urls, Video selectedVideo) {
        if (isUpdatingLocked || urls == null || urls.isEmpty()) {
            return;
        }

        isUpdatingLocked = true;

        // Results collect in a local list, so the displayed list changes only once, when the last
        // URL has answered.
        Videos videos = new Videos();

        // Copied because the helper removes each URL it consumes; the field must keep its full
        // list for later refreshes.
        ArrayList<String> pendingUrls = new ArrayList<>(urls);
        requestPlaylistHelper(videos, pendingUrls, selectedVideo);
    }

    /**
     * Fetches URLs one at a time: each call removes the first URL and requests it, and its
     * callback recurses until none remain. For URLs a, b, c the requests run a, then b, then c,
     * and the final list is a's videos followed by b's and c's.
     */
    private void requestPlaylistHelper(final Videos videos, final ArrayList<String> urls,
                                       final Video selectedVideo) {
        String url = urls.remove(0);
        ValtetoRest.getInstance().requestPlaylist(url, new ValtetoRest.PlaylistListener() {
            @Override
            public void onGetPlaylist(Playlist playlist) {
                // Detached fragment: the lock is released and the results are dropped, ending the
                // chain.
                if (getActivity() == null) {
                    isUpdatingLocked = false;
                    return;
                }

                // A failed or empty playlist is skipped, so the chain still moves on to the next
                // URL.
                if (!playlist.hasError() && !playlist.getVideos().isEmpty()) {
                    videos.addAll(playlist.getVideos());
                }

                if (urls.isEmpty()) {
                    swipeRefreshLayout.setRefreshing(false);
                    // Hides the list and shows the attention bar when no URL returned videos; the
                    // lock is still released below.
                    showAttentionMessage(videos.isEmpty());
                    if (!videos.isEmpty()) {
                        // Moves the selected video to the front by id: fetched v1, v2, v3 with v2
                        // selected gives v2, v1, v3; if no id matches, the selected video is
                        // prepended and the list grows by one.
                        if (selectedVideo != null) {
                            for (Video video : videos) {
                                if (video.getId() == selectedVideo.getId()) {
                                    videos.remove(video);
                                    break;
                                }
                            }

                            videos.add(0, selectedVideo);
                        }

                        updatePlaylist(videos);

                        openFullScreenPlayerIfNeed();
                    }
                    isUpdatingLocked = false;
                } else {
                    requestPlaylistHelper(videos, urls, selectedVideo);
                }
            }
        });
    }

    private void openFullScreenPlayerIfNeed() {
        // Fullscreen opens only in landscape, with loaded videos, and not while playback is coming
        // back from fullscreen, which would reopen it at once.
        if (!playlistIsResumingFromFs && !videos.isEmpty()) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                openFullScreenPlayer();
            }
        }
    }

    private void registerListeners() {

        // Removed first, so the listener is never added twice.
        videoListView.removeOnScrollListener(scrollListener);
        videoListView.addOnScrollListener(scrollListener);
        swipeRefreshLayout.setOnRefreshListener(this);

        if (adapter != null) {
            adapter.setOnUserClickListener(new PlaylistAdapter.UserClickListener() {
                @Override
                public void onUserClick(int position) {
                    Log.d("Valteto", String.format("Scroll to position %d", position));
                    currentAutoPlay = true;
                    scrollToPosition(layoutManager, adapter, position, true);
                }
            });

            adapter.setPlayFinishListener(new PlaylistAdapter.PlayFinishListener() {
                @Override
                public void onPlayFinished(int position) {
                    int newPosition = position + 1;
                    if (newPosition < adapter.getItemCount()) {
                        Log.d("valteto_castplayer",
                                "Scroll on finish to the next item " + position);
                        scrollToPosition(layoutManager,
                                adapter, newPosition, true);
                    }
                }
            });

            adapter.setActiveItemChangeListener(new PlaylistAdapter.ActiveItemChangeListener() {
                @Override
                public void onActiveItemChanged(int prevPosition, int newPosition) {

                    Log.d("valteto_castplayer", "Stop playing item " + prevPosition);
                    // Stop previous
                    adapter.stopPlayingItem(prevPosition);

                    // While paused or restoring nothing is scheduled; doRestorePlayback continues
                    // the item itself.
                    if (isPaused || playlistIsResumingFromFs) {
                        return;
                    }

                    Log.d("valteto_castplayer", "Send message to play item " + newPosition);
                    playHandler.schedulePlaying(newPosition, ValtetoPlaylistFragment.this);
                }
            });
        }
    }

    /**
     * Used before fullscreen opens and before a restore scroll, so scrolls made meanwhile change
     * neither the active item nor playback; onResume and doRestorePlayback add them back.
     */
    private void unregisterListeners() {
        if (adapter != null) {
            adapter.setOnUserClickListener(null);
            adapter.setPlayFinishListener(null);
            adapter.setActiveItemChangeListener(null);
        }
        videoListView.removeOnScrollListener(scrollListener);
        swipeRefreshLayout.setOnRefreshListener(null);
    }

    private void init() {

        // The adapter is built over the same list object that updatePlaylist refills.
        adapter = new PlaylistAdapter(getActivity(), videos, adsTag);
        videoListView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        videoListView.setItemAnimator(null);
        videoListView.setLayoutManager(layoutManager);

        registerListeners();

        // One-shot layout listener: it removes itself and acts on the first layout, when list
        // heights and child views are known, either restoring from fullscreen or starting normal
        // playback.
        videoListView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        videoListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (playlistIsResumingFromFs) {
                            Log.v(FS_STATE, "Restore playback after ViewTreeObserver");
                            restorePlaybackInList();
                        } else {
                            Log.v(FS_STATE, "Start Playback On Start after ViewTreeObserver");
                            startPlaybackOnStart();
                        }
                    }
                });
    }

    /**
     * Posted to a later main-thread pass and skipped if the fragment lost its activity or views by
     * then.
     */
    private void startPlaybackOnStart() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null
                        || videoListView == null
                        || adapter == null) {
                    return;
                }
                Log.v(FS_STATE, "Scroll at startPlaybackOnStart.Handler() to " + activeItemPosition);
                scrollToPosition(layoutManager, adapter, activeItemPosition, false);

                // Scrolling to the first item from the top cannot move the list, so the scroll
                // listener sees no change; item 0 is therefore prepared directly.
                if (activeItemPosition == 0) {
                    adapter.prepareItemToPlay(0, currentAutoPlay);
                }
            }
        });
    }

    /**
     * Used after recreation and after a PlayingState event; the restore waits for the list's next
     * layout.
     */
    private void restorePlaybackWhenListIsReady() {
        videoListView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        videoListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        Log.v(FS_STATE, "Restore playback after ViewTreeObserver");
                        restorePlaybackInList();
                    }
                }
        );
    }

    /**
     * Listeners are off during the jump to the saved item, and the post runs after that scroll;
     * MsgHandler then adds them back and continues the item.
     */
    private void restorePlaybackInList() {
        unregisterListeners();
        scrollToPosition(layoutManager, adapter, activeItemPosition, false);
        videoListView.post(new Runnable() {
            @Override
            public void run() {
                if(getActivity() != null)
                    msgHandler.restorePlayback(ValtetoPlaylistFragment.this);
            }
        });
    }

    private void scrollToPosition(final LinearLayoutManager lm, final PlaylistAdapter adapter,
                                  final int position, final boolean smoothly) {
        scrollToPosition(lm, adapter, position, smoothly, true);
    }

    /**
     * If the target view is not laid out, the list jumps to it and, once, retries after the next
     * pass to centre it. Centring: list height 1000, item height 400, item top 500 gives dy = 500
     * - 300 = 200, leaving the item's top at 300.
     */
    private void scrollToPosition(final LinearLayoutManager lm, final PlaylistAdapter adapter,
                                  final int position, final boolean smoothly, final boolean repeat) {
        Log.d("Valteto", String.format("Scrolling to position %d", position));
        View view = lm.findViewByPosition(position);
        if (view == null) {
            videoListView.scrollToPosition(position);
            if (repeat) {
                videoListView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoListView != null) {
                            scrollToPosition(lm, adapter, position, smoothly, false);
                        }
                    }
                });
            }
        } else {

            // offset that centres the target item vertically in the list
            int dy = view.getTop()
                    - (videoListView.getHeight() - view.getHeight()) / 2;

            // A zero offset means the item is already centred, so no scroll and no onScrolled call
            // occur.
            if (dy != 0) {
                Log.v(FS_STATE, "ReScroll by " + dy);
                if (smoothly) {
                    videoListView.smoothScrollBy(0, dy);
                } else {
                    videoListView.scrollBy(0, dy);
                }
            }
        }
    }

    public int getActiveItemPosition() {
        return activeItemPosition;
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    public boolean getIsPlaying() {
        return isPlaying;
    }

    /**
     * Uses the adapter, so it needs the view created first.
     */
    public void setAdsTag(String adsTag) {
        this.adsTag = adsTag;
        adapter.setAdsTag(adsTag);
    }

    /**
     * Takes effect at the next onResume, when currentAutoPlay is reset from it.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * The field keeps its identity while its contents are replaced; playback then starts at the
     * kept activeItemPosition, so a refresh keeps the same index.
     */
    private void updatePlaylist(Videos videos) {
        this.videos.clear();
        this.videos.addAll(videos);
        adapter.setData(videos);
        startPlaybackOnStart();
    }

    public void openFullScreenPlayer() {
        // Index must fall within the loaded list; otherwise only an error is logged.
        if (activeItemPosition < videos.size()) {
            Log.d("Valteto", "FS Activity started");
            // On screen (the header's button) the adapter tells whether it plays; opened from
            // onResume (landscape), the state saved by onPause does.
            if (!isPaused) {
                // Taken only while not paused, so it does not overwrite the value onPause saved.
                resumePlaying = adapter.isCurrentPlaying();
            }
            // Listeners come off before launch; onResume adds them back when the fragment returns.
            unregisterListeners();
            FullscreenPlayerActivity_.intent(this)
                    .videos(videos)
                    .selectedPosition(activeItemPosition)
                    .startPlaying(resumePlaying)
                    .playingPosition(adapter.getCurrentPlayingPosition())
                    .adsTag(adsTag)
                    .start();
        } else {
            Log.e("Valteto", "FS Activity can't start!");
        }
    }

    /**
     * Sticky and delivered on the main thread; it is removed at once so a later registration does
     * not handle it again. It stores the returned item, offset and state, then restores after
     * layout.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void resumePlaying(PlayingState event) {
        playlistIsResumingFromFs = true;
        EventBus.getDefault().removeStickyEvent(PlayingState.class);
        activeItemPosition = event.itemPosition;
        isPlaying = event.isPlaying;
        playingPosition = event.playingPosition;
        restorePlaybackWhenListIsReady();
    }

    private void showAttentionMessage(boolean show) {
        if (videoListView != null && attentionBar != null) {
            videoListView.setVisibility(show ? View.GONE : View.VISIBLE);
            attentionBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets the active item on every non-zero vertical scroll not during a restore. If the first
     * visible item is fully visible, it wins; if none is fully visible (item taller than the
     * list), the one after the first visible does, e.g. 3 gives 4; otherwise the first fully
     * visible item wins.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy != 0 && !playlistIsResumingFromFs) {
                final int firstFullyVisibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
                final int firstVisibleIndex = layoutManager.findFirstVisibleItemPosition();

                if (firstFullyVisibleIndex == firstVisibleIndex) {
                    activeItemPosition = firstFullyVisibleIndex;
                } else if (firstFullyVisibleIndex == -1) {
                    activeItemPosition = firstVisibleIndex + 1;
                } else {
                    activeItemPosition = firstFullyVisibleIndex;
                }

                adapter.setCurrentPosition(activeItemPosition);
            }
        }
    };

    /**
     * Works as a debounce. Each schedule removes the pending message, so during fast scrolling
     * only an item that stays active for 500 ms is prepared, and it starts only while auto-play
     * is on.
     */
    private static class PlayDelayHandler extends Handler {

        private static final int START_PLAYING = 0;
        /**
         * Debounce delay in milliseconds.
         */
        private static final int DELAY_MS = 500;

        /**
         * The no-argument constructor binds the handler to the looper of the thread that builds
         * the fragment.
         */
        public PlayDelayHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            ValtetoPlaylistFragment fragment = (ValtetoPlaylistFragment) msg.obj;
            PlaylistAdapter adapter = fragment.adapter;
            int itemPosition = msg.arg1;
            // Auto-play is read when the message fires, not when it was scheduled, so a click
            // within the delay still counts.
            boolean autoPlay = fragment.currentAutoPlay;

            Log.d("valteto_castplayer", "Message to play item " + itemPosition);
            adapter.prepareItemToPlay(itemPosition, autoPlay);
        }

        public void cancelPlaying() {
            this.removeMessages(START_PLAYING);
        }

        public void schedulePlaying(final int newPosition, ValtetoPlaylistFragment fragment) {
            removeMessages(START_PLAYING);
            // Scrolling to 2, then 3, then 4 at 300 ms intervals leaves only the message for 4,
            // which fires 500 ms after it was scheduled.
            Message msg = obtainMessage(newPosition, fragment);
            sendMessageDelayed(msg, DELAY_MS);
        }

        private Message obtainMessage(final int newPosition, ValtetoPlaylistFragment fragment) {
            return Message.obtain(this, START_PLAYING, newPosition, 0, fragment);
        }
    }

    /**
     * Runs the restore on the main looper as a separate message, after the restore scroll has been
     * applied.
     */
    private static class MsgHandler extends Handler {

        private final int MSG_RESTORE_PLAYBACK = 0;

        MsgHandler() {
            super(Looper.getMainLooper());
        }

        void cancelPlaybackRestoring() {
            removeMessages(MSG_RESTORE_PLAYBACK);
        }

        void restorePlayback(ValtetoPlaylistFragment fragment) {
            // Sent without delay but still queued, so it runs after the current main-thread task;
            // onDestroyView removes it if still pending.
            sendMessage(Message.obtain(this, MSG_RESTORE_PLAYBACK, fragment));
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESTORE_PLAYBACK:
                    doRestorePlayback((ValtetoPlaylistFragment) msg.obj);
                    break;
                default:
                    break;
            }
        }

        /**
         * Skipped if the fragment is detached or paused. Otherwise listeners return and the
         * restoring flag is cleared before the adapter is pointed at the active item, so normal
         * scroll and active-item handling apply from here; the item then continues at the saved
         * offset, playing or not.
         */
        private void doRestorePlayback(ValtetoPlaylistFragment fragment) {

            if (fragment.getActivity() == null || fragment.isPaused) {
                return;
            }

            Log.v(FS_STATE, "set FALSE");
            fragment.registerListeners();
            fragment.playlistIsResumingFromFs = false;
            fragment.adapter.setCurrentPosition(fragment.activeItemPosition);
            fragment.adapter.continuePlayingItem(fragment.activeItemPosition,
                    fragment.playingPosition, fragment.isPlaying);
        }
    }
}
