/*
 * Builds the TV-only chooser dialog in place of the stock one and passes it this fragment's route
 * selector.
 */
package io.valteto.mediaroute;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.MediaRouteChooserDialogFragment;

public class CustomMediaRouteChooserDialogFragment extends MediaRouteChooserDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CustomMediaRouteChooserDialog dialog = new CustomMediaRouteChooserDialog(getActivity());
        // Without the selector the dialog would have no criteria for discovering routes.
        dialog.setRouteSelector(getRouteSelector());
        return dialog;
    }

}
