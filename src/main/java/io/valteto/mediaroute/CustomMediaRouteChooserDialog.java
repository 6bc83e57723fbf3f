/*
 * A media route chooser dialog that lists only routes whose device type is TV and hides every
 * other route.
 */
package io.valteto.mediaroute;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.MediaRouteChooserDialog;
import android.support.v7.media.MediaRouter;

public class CustomMediaRouteChooserDialog extends MediaRouteChooserDialog {

    public CustomMediaRouteChooserDialog(@NonNull Context context) {
        super(context);
    }

    public CustomMediaRouteChooserDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    /**
     * Returning true keeps the route in the list, so only DEVICE_TYPE_TV routes are offered.
     */
    @Override
    public boolean onFilterRoute(@NonNull MediaRouter.RouteInfo route) {
        // If the route's device type isn't correct
        // then hide the route.
        return route.getDeviceType() == MediaRouter.RouteInfo.DEVICE_TYPE_TV;
    }

}
