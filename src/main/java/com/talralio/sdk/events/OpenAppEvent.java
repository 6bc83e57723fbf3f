/*
 * Sends an open-event request to the SDK API path through an asynchronous HTTP task, but only when
 * a configured email is present and contains an at sign; otherwise it logs and skips the request.
 */
package com.talralio.sdk.events;

import android.content.Context;
import android.util.Log;

import com.talralio.sdk.properties.TalraLioProperties;
import com.talralio.sdk.utils.HttpMakeRequestAsyncTask;

public class OpenAppEvent implements SDKEvent {
    private Context mContext;

    public OpenAppEvent(Context context) {
        mContext = context;
    }

    @Override
    public void trigger() {
        // Any non-null value containing "@" counts as valid, and no further format check is made.
        if(TalraLioProperties.TALRALIO_EMAIL == null || !TalraLioProperties.TALRALIO_EMAIL.contains("@")) {
            Log.d("TalraLio", "Skipping triggering OpenAppEvent due to invalid email");
        } else {
            new HttpMakeRequestAsyncTask(mContext).execute("/api/sdk/open-event");
        }
    }
}
