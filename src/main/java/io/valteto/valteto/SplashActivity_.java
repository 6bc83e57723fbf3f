/*
 * Shows the splash screen. It registers with its own notifier during onCreate and restores the old
 * notifier after the parent's onCreate. It then sets activity_splash, which fires onViewChanged to
 * bind logo and call init().
 */
package io.valteto.valteto;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import io.valteto.ui.custom_widget.ImageViewMedia;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of SplashActivity: sets the layout once SplashActivity.onCreate has
 * returned, binds the logo and then runs init().
 */
public final class SplashActivity_ extends SplashActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration happens while this activity's notifier is current, so that is the notifier
        // the listener joins.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Because the layout is set after super.onCreate, logo is still null throughout the
        // parent's onCreate.
        setContentView(R.layout.activity_splash);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // init() runs once per content change, after logo is bound; a layout without R.id.logo
        // leaves it null.
        logo = (ImageViewMedia) hasViews.internalFindViewById(R.id.logo);
        init();
    }

}
