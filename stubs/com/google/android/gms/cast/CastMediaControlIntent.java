package com.google.android.gms.cast;

// Stand-in for the Cast framework (see CastContext).
public final class CastMediaControlIntent {

    public static final String DEFAULT_MEDIA_RECEIVER_APPLICATION_ID = "CC1AD845";

    /**
     * The media route category of devices that can run the given receiver.
     */
    public static String categoryForCast(String applicationId) {
        return "com.google.android.gms.cast.CATEGORY_CAST/" + applicationId;
    }
}
