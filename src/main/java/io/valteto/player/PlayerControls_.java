/*
 * Subclass of PlayerControls that inflates the player-controls layout into itself, binds its child
 * views by id, wires the play/pause click and then runs the parent's init. Each constructor
 * registers the instance with its own view-change notifier. onFinishInflate inflates once and
 * fires that notifier, which calls onViewChanged. The static build methods construct and call
 * onFinishInflate at once, so a view made from code has its fields set before the caller gets it.
 */
package io.valteto.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import io.valteto.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlayerControls_ extends PlayerControls
        implements HasViews, OnViewChangedListener {

    /**
     * Keeps inflation to once, because build calls onFinishInflate itself and the framework may
     * call it again after XML inflation.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PlayerControls_(Context context) {
        super(context);
        this.init_();
    }

    public PlayerControls_(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init_();
    }

    public PlayerControls_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init_();
    }

    public static PlayerControls build(Context context) {
        PlayerControls_ instance_ = new PlayerControls_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        if (!this.alreadyInflated_) {
            this.alreadyInflated_ = true;
            inflate(getContext(), R.layout.valteto_view_player_controls, this);
            this.onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping in this view's notifier before registering, then restoring the previous one,
        // ties the registration to this instance's notifier only.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static PlayerControls build(Context context, AttributeSet attrs) {
        PlayerControls_ instance_ = new PlayerControls_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static PlayerControls build(Context context, AttributeSet attrs, int defStyleAttr) {
        PlayerControls_ instance_ = new PlayerControls_(context, attrs, defStyleAttr);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type is taken from the assignment, so a mismatched view fails with
        // ClassCastException where the result is assigned.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.vPlayPauseBtn = hasViews.internalFindViewById(R.id.playPause);
        this.vTime = ((TextView) hasViews.internalFindViewById(R.id.time));
        this.vDuration = ((TextView) hasViews.internalFindViewById(R.id.duration));
        this.vSeekBar = ((SeekBar) hasViews.internalFindViewById(R.id.seekBar));
        this.vBusyProgress = ((ProgressBar) hasViews.internalFindViewById(R.id.busyProgress));
        this.vPreview = ((ImageView) hasViews.internalFindViewById(R.id.preview));
        this.rootView = hasViews.internalFindViewById(R.id.rootView);
        // The click handler is attached only when the layout contains the playPause id.
        if (this.vPlayPauseBtn != null) {
            this.vPlayPauseBtn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PlayerControls_.this.onClickPlayPause();
                        }
                    }
            );
        }
        // Runs last because the parent's init uses vSeekBar, which must already be bound.
        this.init();
    }

}
