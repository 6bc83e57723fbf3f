package io.valteto;

import android.content.Context;

import io.valteto.rest.ValtetoRest;
import io.valteto.tracker.ValtetoTracker;

import java.util.Date;

public class ValtetoSdk {
    //region Singleton
    private static ValtetoSdk ourInstance;

    public static ValtetoSdk getInstance() {
        if (ourInstance == null) {
            throw new NullPointerException();
        } else {
            return ourInstance;
        }
    }

    public static void init(Context context) {
        if (ourInstance == null) {
            ourInstance = new ValtetoSdk(context);
        }
    }

    /**
     * Order matters. Preferences must exist before ValtetoSpecification, which reads and stores
     * the device id through them. The tracker must exist before the event below.
     */
    private ValtetoSdk(Context context) {
        ValtetoSharedPreferences.init(context);
        ValtetoSpecification.init(context);
        ValtetoTracker.init(context);
        ValtetoPicasso.init(context);
        ValtetoRest.init(context);

        ValtetoTracker.getInstance().trackEvent(ValtetoTracker.Event.init, new Date(), "ok");
    }
    //endregion
}
