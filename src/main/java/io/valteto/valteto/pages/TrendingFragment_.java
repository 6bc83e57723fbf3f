/*
 * Ties the fragment's view lifecycle to initContent(). onCreate registers the fragment with its
 * own notifier, and onCreateView keeps the view the parent builds. onViewCreated then fires the
 * notifier, so onViewChanged calls initContent() once the view exists, and again for every view
 * the fragment creates.
 */
package io.valteto.valteto.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of TrendingFragment. Its view comes from ValtetoFragment; initContent() runs
 * once that view is created.
 */
public final class TrendingFragment_ extends TrendingFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * The view the parent's onCreateView returned; null before that call and after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the parent tears the view down, so later lookups return null instead of
        // reaching a discarded view.
        contentView_ = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups go through the stored root, so they return null whenever no view is held.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initContent();
    }
}
