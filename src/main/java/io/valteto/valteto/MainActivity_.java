/*
 * Builds the main screen's header on top of MainActivity. onCreate installs this activity's own
 * view-change notifier, registers the activity with it and loads the route icon. It then runs the
 * parent's onCreate, restores the previous notifier and only afterwards sets activity_main.
 * Setting content fires the notifier, which calls onViewChanged to look up the header views and
 * attach click, text and editor-action handlers that forward to MainActivity methods. It then
 * calls the no-argument onCreate(). The nested builder starts this activity from any Context.
 */
package io.valteto.valteto;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.MediaRouteButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of MainActivity: sets the layout, binds the header views, wires the click,
 * text-change and editor-action handlers and loads the route icon before onCreate() runs.
 */
public final class MainActivity_ extends MainActivity implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier that every setContentView overload fires, so onViewChanged runs again
     * each time content is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this activity's notifier the current one and returns the old one,
        // so the registration inside init_ attaches to onViewChangedNotifier_ and not to whatever
        // was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the notifier that was current on entry, leaving the shared static state as it
        // was found.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The header fields are still null while the parent's onCreate runs, because binding
        // happens only when this call fires the notifier.
        setContentView(R.layout.activity_main);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        media_route_button_icon = ContextCompat.getDrawable(this, io.valteto.R.drawable.ic_media_route_off_holo_dark);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The super call comes first so the views exist when the notifier makes onViewChanged look
        // them up.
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
        // Unchecked cast: the caller's target type decides T, and a view of another class fails
        // with ClassCastException where the result is assigned.
        return (T) findViewById(id);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout leaves its field null, and the null checks below then
        // skip wiring its handler.
        headerIcon = (ImageButton) hasViews.internalFindViewById(R.id.headerIcon);
        layoutHeader = hasViews.internalFindViewById(R.id.layoutHeader);
        back = (ImageButton) hasViews.internalFindViewById(R.id.back);
        search = (ImageButton) hasViews.internalFindViewById(R.id.search);
        fullscreen = hasViews.internalFindViewById(R.id.fullscreen);
        media_route_button = (MediaRouteButton) hasViews.internalFindViewById(R.id.media_route_button);
        imageButtonClear = (ImageButton) hasViews.internalFindViewById(R.id.imageButtonClear);
        editTextSearch = (EditText) hasViews.internalFindViewById(R.id.editTextSearch);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity_.this.back();
                }
            });
        }
        if (fullscreen != null) {
            fullscreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity_.this.switchFs();
                }
            });
        }
        if (search != null) {
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity_.this.openSearchScreen();
                }
            });
        }
        if (imageButtonClear != null) {
            imageButtonClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity_.this.clearSearchText();
                }
            });
        }
        // Looked up again into a final local so the anonymous watcher and listener can capture it.
        final TextView view_editTextSearch = hasViews.internalFindViewById(R.id.editTextSearch);
        if (view_editTextSearch != null) {
            view_editTextSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only the after-change callback forwards, and it passes the view rather than
                    // the Editable s.
                    MainActivity_.this.textChanged(view_editTextSearch);
                }
            });
            view_editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    MainActivity_.this.onSearchEditorAction(view, actionId);
                    // Returning true for every action id marks each editor action as handled.
                    return true;
                }
            });
        }
        // The parent's no-argument onCreate() runs last, after every field is bound and every
        // handler attached.
        onCreate();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Inside an Activity the request code is passed on through ActivityCompat; from any
            // other Context the activity starts without a result and requestCode is ignored.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
