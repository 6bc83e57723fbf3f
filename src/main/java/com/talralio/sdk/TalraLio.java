/*
 * Reads the account email from the app's manifest meta-data into the static
 * TalraLioProperties.TALRALIO_EMAIL, then triggers an OpenAppEvent. HttpMakeRequestAsyncTask reads
 * that field when it builds a request body, so setup has to run before any request is made.
 */
package com.talralio.sdk;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.talralio.sdk.events.OpenAppEvent;
import com.talralio.sdk.properties.TalraLioProperties;

public final class TalraLio {

    /**
     * Manifest meta-data key of the account email.
     */
    public static final String EMAIL_META_DATA = "com.talralio.sdk.EMAIL";

    /**
     * Reads the SDK settings from the app's manifest, then reports that the app was opened.
     */
    public static void setup(Application application) {
        // Cleared first, so a lookup failure or a missing key leaves null instead of a value kept
        // from an earlier setup call.
        TalraLioProperties.TALRALIO_EMAIL = null;
        try {
            ApplicationInfo ai = application.getPackageManager().getApplicationInfo(
                    application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            // The metaData bundle is null when the manifest declares no meta-data for the
            // application.
            if (metaData != null) {
                TalraLioProperties.TALRALIO_EMAIL = metaData.getString(EMAIL_META_DATA);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("TalraLio", "Failed to read the settings: " + e.getMessage());
        }
        // Triggered whether or not the lookup above succeeded.
        new OpenAppEvent(application).trigger();
    }
}
