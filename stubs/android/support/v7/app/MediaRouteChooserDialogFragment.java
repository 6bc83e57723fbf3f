package android.support.v7.app;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.media.MediaRouteSelector;

// Stand-in for mediarouter-v7 (see MediaRouteButton): hosts the route chooser dialog.
public class MediaRouteChooserDialogFragment extends DialogFragment {

    private MediaRouteSelector selector;

    public MediaRouteSelector getRouteSelector() {
        return selector;
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built directly, whereas the library goes through an overridable onCreateChooserDialog.
        MediaRouteChooserDialog dialog = new MediaRouteChooserDialog(getActivity());
        dialog.setRouteSelector(selector);
        return dialog;
    }
}
