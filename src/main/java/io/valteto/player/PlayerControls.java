package io.valteto.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import io.valteto.R;
import io.valteto.ui.custom_widget.CustomOnTouchListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(resName = "valteto_view_player_controls")
public class PlayerControls extends FrameLayout {

    /**
     * Button selection state: false shows the play icon and true shows the pause icon.
     */
    private static final boolean PLAY_BTN_STATE_PLAY = false;
    private static final boolean PLAY_BTN_STATE_PAUSE = true;

    @ViewById(resName = "playPause")
    protected View vPlayPauseBtn;

    @ViewById(resName = "time")
    protected TextView vTime;

    @ViewById(resName = "duration")
    protected TextView vDuration;

    @ViewById(resName = "seekBar")
    protected SeekBar vSeekBar;

    @ViewById(resName = "busyProgress")
    protected ProgressBar vBusyProgress;

    @ViewById
    protected View rootView;

    @ViewById(resName = "preview")
    protected ImageView vPreview;

    private ValtetoAbstractPlayer player;

    /**
     * Holds a strong reference to this view and uses the looper of the constructing thread.
     */
    private ControlsHandler controlsHandler = new ControlsHandler(this);

    private boolean isTrackingTouch;

    private OnSwipeListener onSwipeListener;

    /**
     * Bound to the constructing thread and used to return preview frames from the timer thread.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public PlayerControls(@NonNull Context context) {
        super(context);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.
     * <p/>
     * <p/>
     * The method onFinishInflate() will be called after all children have been
     * added.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public PlayerControls(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style from a
     * theme attribute. This constructor of View allows subclasses to use their
     * own base style when they are inflating. For example, a Button class's
     * constructor would call this version of the super class constructor and
     * supply <code>R.attr.buttonStyle</code> for <var>defStyleAttr</var>; this
     * allows the theme's button style to modify all of the base view attributes
     * (in particular its background) as well as the Button class's attributes.
     *
     * @param context      The Context the view is running in, through which it can
     *                     access the current theme, resources, etc.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a
     *                     reference to a style resource that supplies default values for
     *                     the view. Can be 0 to not look for defaults.
     */
    public PlayerControls(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The state listener is removed from the current player, and a non-null new player gets it
     * added.
     */
    public void setPlayer(ValtetoAbstractPlayer player) {
        if (this.player != null) {
            this.player.removePlayStateListener(playerStateListener);
        }
        if (player != null) {
            player.addPlayStateListener(playerStateListener);
        }
        this.player = player;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    @AfterViews
    protected void init() {
        vSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        setOnTouchListener(mCustomOnTouchListener);

        // Replaces any layout params from XML with full width and a fixed height taken from the
        // dimension resource.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.playlist_video_height));
        setLayoutParams(lp);
    }

    /**
     * Acts only while the controls are shown. Taps on hidden controls go to the touch listener,
     * which shows them instead.
     */
    @Click(resName = "playPause")
    protected void onClickPlayPause() {
        if (isVisible() && player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else if (player.isStopped()) {
                player.resume();
            } else if (player.isBuffering()) {
                // Re-applies the buffering UI, with the spinner shown, the button hidden and
                // auto-hide cancelled.
                playerStateListener.onPlayerBuffering();
            }
        }
    }

    /**
     * Routes through onPlayerEnd to get the end-state UI, then zeroes the texts and both progress
     * layers.
     */
    public void reset() {
        vPlayPauseBtn.setTag(null);
        playerStateListener.onPlayerEnd();
        vTime.setText(R.string.valteto_video_time_zero_short);
        vDuration.setText(R.string.valteto_video_time_zero_short);
        vSeekBar.setProgress(0);
        vSeekBar.setSecondaryProgress(0);
    }

    /**
     * Durations of an hour or more switch the elapsed-time placeholder to the long form, to match
     * the hour field getTimeString adds.
     */
    public void setDuration(long durationSecs) {
        vDuration.setText(getTimeString((int) durationSecs));
        vTime.setText(durationSecs >= 3600 ?
                R.string.valteto_video_time_zero_long : R.string.valteto_video_time_zero_short);
    }

    private ValtetoAbstractPlayer.PlayStateListener playerStateListener = new ValtetoAbstractPlayer.PlayStateListener() {
        @Override
        public void onPlayerStartRequested() {
            vBusyProgress.setVisibility(VISIBLE);
            vPlayPauseBtn.setVisibility(INVISIBLE);
            controlsHandler.discardHiding();
        }

        @Override
        public void onPlayerStart() {
            vBusyProgress.setVisibility(INVISIBLE);
            vPlayPauseBtn.setVisibility(VISIBLE);
            vPlayPauseBtn.setSelected(PLAY_BTN_STATE_PAUSE);
            vTime.setVisibility(VISIBLE);
            vDuration.setVisibility(VISIBLE);
            vSeekBar.setVisibility(View.VISIBLE);
            Log.d("valteto_controls", "Hide on Start");
            controlsHandler.hideControls();
        }

        @Override
        public void onPlayerStop() {
            vBusyProgress.setVisibility(INVISIBLE);
            vPlayPauseBtn.setVisibility(VISIBLE);
            vPlayPauseBtn.setSelected(PLAY_BTN_STATE_PLAY);
            Log.d("valteto_controls", "Discard hiding on Stop");
            controlsHandler.discardHiding();
        }

        @Override
        public void onPlayerBuffering() {
            vBusyProgress.setVisibility(VISIBLE);
            vPlayPauseBtn.setVisibility(INVISIBLE);
            Log.d("valteto_controls", "Discard hiding on Buffering");
            controlsHandler.discardHiding();
        }

        @Override
        public void onPlayerEnd() {
            vSeekBar.setVisibility(INVISIBLE);
            vBusyProgress.setVisibility(INVISIBLE);
            vPlayPauseBtn.setVisibility(VISIBLE);
            vPlayPauseBtn.setSelected(PLAY_BTN_STATE_PLAY);
            Log.d("valteto_controls", "Discard hiding on End");
            controlsHandler.discardHiding();
        }

        @Override
        public void onPlayerPlaybackProgress(int progress) {
            // Playback updates are ignored during a drag so the thumb does not jump away from the
            // finger.
            if (!isTrackingTouch) {
                vSeekBar.setProgress(progress);
                setTime();
            }
        }

        @Override
        public void onPlayerLoadingProgress(int progress) {
            vSeekBar.setSecondaryProgress(progress);
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags request a preview. Progress set from playback events arrives with
            // fromUser false.
            if (fromUser && player != null) {
                showPreview(calculatePosition(progress, player));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isTrackingTouch = true;
            if (player != null) {
                vPreview.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isTrackingTouch = false;
            if (player != null) {
                player.seekTo(calculatePosition(seekBar.getProgress(), player));
                vPreview.setVisibility(GONE);
            }
        }

        // Treats seek bar progress as a percentage of getDuration(). For example, duration 200000
        // at progress 25 gives 50000. The product is computed in int before dividing, so at
        // progress 100 it stays in range only for durations up to 21474836.
        private int calculatePosition(int progress, ValtetoAbstractPlayer player) {
            return player.getDuration() * progress / 100;
        }
    };

    private void setTime() {
        if (player != null) {
            vTime.setText(getTimeString(player.getCurrentPosition() / 1000));
        }
    }

    /**
     * Builds a clock time from zero plus the seconds and formats it. For example, 125 gives
     * "02:05" and 3725 gives "01:02:05". The hour field is included only when it is nonzero.
     */
    private String getTimeString(int durationSecs) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.add(Calendar.SECOND, durationSecs);
        SimpleDateFormat dateFormat = new SimpleDateFormat(c.get(Calendar.HOUR) > 0 ?
                "hh:mm:ss" : "mm:ss", Locale.getDefault());
        return dateFormat.format(c.getTime());
    }

    /**
     * Any pending hide is cancelled first, so at most the one hide armed here remains queued.
     */
    public void showControls(boolean hideAfterShow) {
        rootView.setVisibility(VISIBLE);
        Log.d("valteto_controls", "Show controls");
        controlsHandler.discardHiding();
        if (hideAfterShow) {
            controlsHandler.hideControls();
        }
    }

    /**
     * While the user drags, hiding is re-armed instead of done, so the controls stay up during a
     * seek.
     */
    public void hideControls() {
        Log.d("valteto_controls", "Hide controls");
        controlsHandler.discardHiding();
        if (isTrackingTouch) {
            controlsHandler.hideControls();
        } else {
            rootView.setVisibility(INVISIBLE);
        }
    }

    private CustomOnTouchListener mCustomOnTouchListener = new CustomOnTouchListener(getContext()) {

        @Override
        public void onSwipeRight() {
            if (onSwipeListener != null) {
                onSwipeListener.onSwipeRight();
            }
        }

        @Override
        public void onSwipeLeft() {
            if (onSwipeListener != null) {
                onSwipeListener.onSwipeLeft();
            }
        }

        // A tap toggles the controls. Showing requires an attached player and arms the auto-hide.
        @Override
        public void onClick() {
            if (isVisible()) {
                hideControls();
            } else if (player != null) {
                showControls(true);
            }
        }

    };

    /**
     * Visibility refers to the inner rootView, not to this FrameLayout.
     */
    private boolean isVisible() {
        return rootView.getVisibility() == VISIBLE;
    }

    private static class ControlsHandler extends Handler {
        private static final int DELAY_MS = 3500;
        private static final int HIDE_MSG = 0;

        private PlayerControls playerControls;

        public ControlsHandler(PlayerControls playerControls) {
            this.playerControls = playerControls;
        }

        @Override
        public void handleMessage(Message msg) {
            playerControls.hideControls();
        }

        /**
         * Every call queues another delayed hide, and discardHiding removes all of them at once.
         */
        public void hideControls() {
            sendMessageDelayed(Message.obtain(this, HIDE_MSG), DELAY_MS);
        }

        public void discardHiding() {
            removeMessages(HIDE_MSG);
        }
    }

    private Timer previewTimer;

    private void showPreview(int position) {
        // Shifts the preview left of the thumb's centre by half the width difference. For example,
        // preview 160, thumb 40, seek bar x 20 and thumb centerX 300 give dx 60 and x 260. The
        // result is then clamped to stay inside rootView.
        int dx = (vPreview.getWidth() - vSeekBar.getThumb().getBounds().width()) / 2;
        int x = (int) vSeekBar.getX() + vSeekBar.getThumb().getBounds().centerX() - dx;

        if (x < 0) {
            x = 0;
        }
        if (vPreview.getWidth() + x > rootView.getWidth()) {
            x = rootView.getWidth() - vPreview.getWidth();
        }

        // The cast requires the preview's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vPreview.getLayoutParams();
        params.setMargins(x, 0, 0, 0);
        vPreview.setLayoutParams(params);

        restartPreviewReceiver(position);
    }

    /**
     * Cancelling the previous timer means only the last drag position held for 100 ms fetches a
     * frame. Timer.cancel drops pending tasks, but a task that is already running still finishes.
     */
    private void restartPreviewReceiver(final int position) {
        if (previewTimer != null) {
            previewTimer.cancel();
            previewTimer.purge();
        }
        previewTimer = new Timer();
        previewTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The retriever is created lazily on a timer thread and reused while the player's
                // URL stays the same. One fetch at a time uses it.
                final Bitmap bitmap;
                synchronized (PlayerControls.this) {
                    String source = player.getDataSourceUrl();
                    if (retriever == null || !source.equals(retrieverSource)) {
                        if (retriever != null) {
                            try {
                                retriever.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(source, new HashMap<String, String>());
                        retrieverSource = source;
                    }

                    // getFrameAtTime takes microseconds, so the millisecond position is multiplied
                    // by 1000L. The long literal keeps the product out of int range.
                    bitmap = retriever.getFrameAtTime(position * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
                }
                // The frame is fetched off the UI thread, so the bitmap is handed back through
                // uiHandler before it touches the view.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        vPreview.setImageBitmap(bitmap);
                    }
                });
            }
        }, 100);
    }

    private MediaMetadataRetriever retriever;
    private String retrieverSource;

    public interface OnSwipeListener {
        void onSwipeRight();

        void onSwipeLeft();
    }

}
