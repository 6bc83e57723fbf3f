/*
 * Looks up the deviceIdHash string in the private FBAdPrefs preferences, and reads nothing when
 * the context is null. Both Facebook ad managers call it just before loading an ad.
 */
package io.valteto.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class AdsUtils {

    public static void initFacebookDevice(Context context) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE);
            String hashedDeviceId = settings.getString("deviceIdHash", null);

            if (!TextUtils.isEmpty(hashedDeviceId)) {
            }
        }
    }
}
