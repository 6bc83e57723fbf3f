package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

// Stand-in for the Cast framework (see CastContext): a connection to one device running the
// receiver application.
public class CastSession extends Session {

    private final String deviceName;
    private final String receiverApplicationId;
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();

    CastSession(String deviceName, String receiverApplicationId) {
        this.deviceName = deviceName;
        this.receiverApplicationId = receiverApplicationId;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }
}
