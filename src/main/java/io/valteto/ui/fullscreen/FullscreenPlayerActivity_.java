/*
 * Adds intent-extra parsing, saved-state handling, view binding, click wiring and main-thread
 * dispatch on top of FullscreenPlayerActivity. onCreate runs init_ first, which turns on the
 * fullscreen window flag, reads the launch extras and then the saved bundle, so restored values
 * replace extra values. Then super.onCreate runs and the layout is set. Each setContentView
 * overload fires the notifier, which calls onViewChanged to bind views and listeners and finally
 * the base init(). IntentBuilder_ writes extras under the same keys that injectExtras_ reads, so
 * the two stay paired.
 */
package io.valteto.ui.fullscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.MediaRouteButton;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import io.valteto.R;
import io.valteto.model.Videos;
import io.valteto.player.PlayerControls;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class FullscreenPlayerActivity_
    extends FullscreenPlayerActivity
    implements HasViews, OnViewChangedListener
{

    public final static String PLAYING_POSITION_EXTRA = "playingPosition";
    public final static String START_PLAYING_EXTRA = "startPlaying";
    public final static String VIDEOS_EXTRA = "videos";
    public final static String SELECTED_POSITION_EXTRA = "selectedPosition";
    public final static String ADS_TAG_EXTRA = "adsTag";
    public final static String IS_UI_TEST_MODE_EXTRA = "isUiTestMode";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this activity's notifier the current one and returns the old one,
        // so the listener registered in init_ lands on onViewChangedNotifier_. The old notifier is
        // put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the fields are filled, so onViewChanged and the base init()
        // it calls already see the extras and the restored state.
        setContentView(R.layout.valteto_activity_fullscreen_player);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        getWindow().setFlags((WindowManager.LayoutParams.FLAG_FULLSCREEN), (WindowManager.LayoutParams.FLAG_FULLSCREEN));
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so the view fields are bound again whenever the content view is
        // replaced.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Starts a builder that launches this activity from any Context. The fragment overload makes
     * results go back to that fragment.
     */
    public static FullscreenPlayerActivity_.IntentBuilder_ intent(Context context) {
        return new FullscreenPlayerActivity_.IntentBuilder_(context);
    }

    public static FullscreenPlayerActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new FullscreenPlayerActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view field stays null when the layout lacks its id. The click hookups below check for
        // null, and init() runs last so it sees the bound views.
        videoView = ((SimpleExoPlayerView) hasViews.internalFindViewById(R.id.videoView));
        thumbnail = ((ImageView) hasViews.internalFindViewById(R.id.thumbnail));
        playNext = hasViews.internalFindViewById(R.id.playNext);
        share = ((Button) hasViews.internalFindViewById(R.id.share));
        nextVideoTitle = ((TextView) hasViews.internalFindViewById(R.id.nextVideoTitle));
        upNext = ((TextView) hasViews.internalFindViewById(R.id.upNext));
        videoStartsIn = ((TextView) hasViews.internalFindViewById(R.id.videoStartsIn));
        mediaRouteButton = ((MediaRouteButton) hasViews.internalFindViewById(R.id.media_route_button));
        playerControls = ((PlayerControls) hasViews.internalFindViewById(R.id.playerControls));
        adsView = ((ViewGroup) hasViews.internalFindViewById(R.id.adsView));
        View view_back = hasViews.internalFindViewById(R.id.back);
        View view_like = hasViews.internalFindViewById(R.id.like);
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The back view only finishes the activity.
                    FullscreenPlayerActivity_.this.finish();
                }

            });
        }
        if (share!= null) {
            share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FullscreenPlayerActivity_.this.startShareIntent();
                }

            });
        }
        if (view_like!= null) {
            view_like.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FullscreenPlayerActivity_.this.likeVideo(view);
                }

            });
        }
        if (playNext!= null) {
            playNext.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // This goes through the override further down, so the base startPlayingItem
                    // runs via UiThreadExecutor.
                    FullscreenPlayerActivity_.this.startPlayingItem();
                }

            });
        }
        init();
    }

    /**
     * getExtras() returns null for an intent without extras. Only keys that are present overwrite
     * a field, so an intent carrying only "videos" leaves playingPosition, adsTag and the rest at
     * their current values.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(PLAYING_POSITION_EXTRA)) {
                playingPosition = extras_.getInt(PLAYING_POSITION_EXTRA);
            }
            if (extras_.containsKey(START_PLAYING_EXTRA)) {
                startPlaying = extras_.getBoolean(START_PLAYING_EXTRA);
            }
            if (extras_.containsKey(VIDEOS_EXTRA)) {
                videos = ((Videos) extras_.getParcelable(VIDEOS_EXTRA));
            }
            if (extras_.containsKey(SELECTED_POSITION_EXTRA)) {
                selectedPosition = extras_.getInt(SELECTED_POSITION_EXTRA);
            }
            if (extras_.containsKey(ADS_TAG_EXTRA)) {
                adsTag = extras_.getString(ADS_TAG_EXTRA);
            }
            if (extras_.containsKey(IS_UI_TEST_MODE_EXTRA)) {
                isUiTestMode = extras_.getBoolean(IS_UI_TEST_MODE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so the fields follow the new intent. Keys missing from it keep their
        // earlier values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // The same keys as the extras are used, plus videoFinished and isActivityPaused.
        // isUiTestMode is not saved, so after a restore it comes only from the intent.
        bundle_.putInt(PLAYING_POSITION_EXTRA, playingPosition);
        bundle_.putBoolean(START_PLAYING_EXTRA, startPlaying);
        bundle_.putParcelable(VIDEOS_EXTRA, videos);
        bundle_.putInt(SELECTED_POSITION_EXTRA, selectedPosition);
        bundle_.putString(ADS_TAG_EXTRA, adsTag);
        bundle_.putBoolean("videoFinished", videoFinished);
        bundle_.putBoolean("isActivityPaused", isActivityPaused);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // These reads run only for a non-null bundle. A missing key yields Bundle's default
            // (0, false or null), which overwrites whatever injectExtras_ just set.
            playingPosition = savedInstanceState.getInt(PLAYING_POSITION_EXTRA);
            startPlaying = savedInstanceState.getBoolean(START_PLAYING_EXTRA);
            videos = ((Videos) savedInstanceState.getParcelable(VIDEOS_EXTRA));
            selectedPosition = savedInstanceState.getInt(SELECTED_POSITION_EXTRA);
            adsTag = savedInstanceState.getString(ADS_TAG_EXTRA);
            videoFinished = savedInstanceState.getBoolean("videoFinished");
            isActivityPaused = savedInstanceState.getBoolean("isActivityPaused");
        }
    }

    /**
     * Each setter stores one extra under the key that injectExtras_ reads and returns the builder
     * so calls can be chained.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<FullscreenPlayerActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FullscreenPlayerActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context, and the fragment is kept so
            // startForResult can route the result to it.
            super(fragment.getActivity(), FullscreenPlayerActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // There are three paths. A fragment gets the result through its own
            // startActivityForResult. An Activity context uses ActivityCompat together with the
            // builder's lastOptions. Any other context falls back to a plain startActivity, where
            // requestCode is dropped and no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public FullscreenPlayerActivity_.IntentBuilder_ playingPosition(int playingPosition) {
            return super.extra("playingPosition", playingPosition);
        }

        public FullscreenPlayerActivity_.IntentBuilder_ startPlaying(boolean startPlaying) {
            return super.extra("startPlaying", startPlaying);
        }

        public FullscreenPlayerActivity_.IntentBuilder_ videos(Videos videos) {
            // The cast picks the Parcelable overload of extra(), which matches the getParcelable
            // read in injectExtras_.
            return super.extra("videos", ((Parcelable) videos));
        }

        public FullscreenPlayerActivity_.IntentBuilder_ selectedPosition(int selectedPosition) {
            return super.extra("selectedPosition", selectedPosition);
        }

        public FullscreenPlayerActivity_.IntentBuilder_ adsTag(String adsTag) {
            return super.extra("adsTag", adsTag);
        }

        public FullscreenPlayerActivity_.IntentBuilder_ isUiTestMode(boolean isUiTestMode) {
            return super.extra("isUiTestMode", isUiTestMode);
        }

    }

    @Override
    protected void startPlayingItem() {
        {
            // Hands the base call to UiThreadExecutor with a delay of 0, so it runs on the main
            // thread wherever the call started. The empty string is the task id passed to runTask.
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    FullscreenPlayerActivity_.super.startPlayingItem();
                }
            }, 0L);
        }
    }

    @Override
    protected void updateTimerHint(final long count) {
        {
            // count is final so the runnable can capture it. The base updateTimerHint then runs on
            // the main thread, as it does for startPlayingItem.
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    FullscreenPlayerActivity_.super.updateTimerHint(count);
                }
            }, 0L);
        }
    }

}
