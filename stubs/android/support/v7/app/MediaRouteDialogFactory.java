package android.support.v7.app;

// Stand-in for mediarouter-v7 (see MediaRouteButton): makes the button's chooser.
public class MediaRouteDialogFactory {

    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        return new MediaRouteChooserDialogFragment();
    }
}
