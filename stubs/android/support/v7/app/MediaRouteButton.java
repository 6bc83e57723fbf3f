package android.support.v7.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

/**
 * Stand-in for mediarouter-v7's MediaRouteButton. A tap opens the chooser its dialog factory
 * makes; while casting, a tap goes back to the phone's own route, which ends the session.
 */
public class MediaRouteButton extends ImageButton implements View.OnClickListener {

    private MediaRouteSelector selector;
    private MediaRouteDialogFactory dialogFactory = new MediaRouteDialogFactory();

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(null);
        setOnClickListener(this);
    }

    public void setRemoteIndicatorDrawable(Drawable drawable) {
        setImageDrawable(drawable);
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
    }

    public void setDialogFactory(MediaRouteDialogFactory dialogFactory) {
        this.dialogFactory = dialogFactory;
    }

    /**
     * While a route other than the phone's own is selected, a tap unselects it at once, unlike the
     * library, which opens a controller dialog for that route.
     */
    @Override
    public void onClick(View view) {
        MediaRouter router = MediaRouter.getInstance(getContext());
        if (!router.getSelectedRoute().isDefault()) {
            router.unselect(0);
        } else if (selector != null) {
            MediaRouteChooserDialogFragment fragment = dialogFactory.onCreateChooserDialogFragment();
            fragment.setRouteSelector(selector);
            fragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(),
                    "android.support.v7.mediarouter:MediaRouteChooserDialogFragment");
        }
    }
}
