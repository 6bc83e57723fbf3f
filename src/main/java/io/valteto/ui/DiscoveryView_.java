/*
 * Inflates the discovery layout into the view once, then binds the view fields, wires the menu
 * button and calls init. Each constructor registers the instance with its own notifier.
 * onFinishInflate, whether run by the framework or by build, performs the inflation and fires that
 * notifier, which leads to onViewChanged. Views created in code should come from build so that
 * inflation takes place.
 */
package io.valteto.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import io.valteto.R;
import io.valteto.ui.custom_widget.ImageViewMedia;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class DiscoveryView_ extends DiscoveryView implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating twice if onFinishInflate runs more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DiscoveryView_(Context context) {
        super(context);
        init_();
    }

    public DiscoveryView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public DiscoveryView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Constructing a view in code does not trigger onFinishInflate, so build calls it explicitly.
     */
    public static DiscoveryView build(Context context) {
        DiscoveryView_ instance = new DiscoveryView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.valteto_view_discovery, this);
            // Fires onViewChanged on this instance, which was registered in init_.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to the currently installed notifier, so this one is swapped in briefly
        // and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static DiscoveryView build(Context context, AttributeSet attrs) {
        DiscoveryView_ instance = new DiscoveryView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static DiscoveryView build(Context context, AttributeSet attrs, int defStyleAttr) {
        DiscoveryView_ instance = new DiscoveryView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        menuHeader = hasViews.internalFindViewById(R.id.menuHeader);
        videoList = (RecyclerView) hasViews.internalFindViewById(R.id.videoList);
        attentionBar = (TextView) hasViews.internalFindViewById(R.id.attentionBar);
        discoveryViewMenu = (ImageButton) hasViews.internalFindViewById(R.id.discoveryViewMenu);
        valtetoIcon = (ImageViewMedia) hasViews.internalFindViewById(R.id.valtetoIcon);
        firstMargin = hasViews.internalFindViewById(R.id.firstMargin);
        secondMargin = hasViews.internalFindViewById(R.id.secondMargin);
        thirdMargin = hasViews.internalFindViewById(R.id.thirdMargin);
        swipeRefreshLayout = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout);
        // The button may be missing from the layout, in which case no click handler is attached.
        if (discoveryViewMenu != null) {
            discoveryViewMenu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    DiscoveryView_.this.showPlaylistMenu();
                }
            });
        }
        // init runs only after every field is bound, because it uses discoveryViewMenu and
        // swipeRefreshLayout.
        init();
    }
}
