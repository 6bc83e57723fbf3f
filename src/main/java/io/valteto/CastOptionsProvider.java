/*
 * Supplies the Cast framework with its options, taking the receiver application id from the app's
 * manifest meta-data. It falls back to the default media receiver when no usable id is found.
 */
package io.valteto;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import io.valteto.tracker.ValtetoTracker;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context appContext) {
        String castAppId = getCastAppId(appContext);

        // Reconnection is turned on so the framework can try to resume a dropped Cast session.
        return new CastOptions.Builder()
                .setReceiverApplicationId(castAppId)
                .setEnableReconnectionService(true)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Returning null adds no session providers beyond the one built from the receiver id.
        return null;
    }

    public static String getCastAppId(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If the meta-data bundle is missing, metaData is null, so this throws and control
            // goes to the catch. An empty or absent value falls through to the default.
            String castAppId = ai.metaData.getString(Constants.CAST_APP_ID);
            if (!TextUtils.isEmpty(castAppId)) {
                return castAppId;
            }
        } catch (Exception e) {
            Log.e(Constants.LOGTAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
            ValtetoTracker.getInstance().trackException(e);
        }

        return CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID;
    }
}
