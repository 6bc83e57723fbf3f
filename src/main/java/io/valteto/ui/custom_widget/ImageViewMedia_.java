/*
 * Subclass that the AndroidAnnotations view API expects for an @EView class. Each constructor ends
 * with init_. Each build factory constructs an instance and calls onFinishInflate itself, so views
 * created in code get the same one-time view-changed notification as inflated ones.
 */
package io.valteto.ui.custom_widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImageViewMedia_
    extends ImageViewMedia
    implements HasViews
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ImageViewMedia_(Context context) {
        super(context);
        init_();
    }

    public ImageViewMedia_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ImageViewMedia_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static ImageViewMedia build(Context context) {
        ImageViewMedia_ instance = new ImageViewMedia_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes the notifier fire only once, even if onFinishInflate is called again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever type the caller expects.
        return (T) findViewById(id);
    }

    private void init_() {
        // Nothing is registered between the two swaps, so the previous notifier is restored
        // unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ImageViewMedia build(Context context, AttributeSet attrs) {
        ImageViewMedia_ instance = new ImageViewMedia_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ImageViewMedia build(Context context, AttributeSet attrs, int defStyleAttr) {
        ImageViewMedia_ instance = new ImageViewMedia_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

}
