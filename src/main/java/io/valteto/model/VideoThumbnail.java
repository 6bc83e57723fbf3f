/*
 * Parcelable thumbnail model whose fields are read by the VideoThumbnailModel Parcel constructor;
 * CREATOR builds single instances and arrays.
 */
package io.valteto.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.valteto.model.generated.VideoThumbnailModel;

public class VideoThumbnail extends VideoThumbnailModel implements Parcelable {
    /**
     * Private, so rebuilding from a Parcel goes through CREATOR.
     */
    private VideoThumbnail(Parcel in) {
        super(in);
    }

    public VideoThumbnail() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<VideoThumbnail> CREATOR = new Parcelable.Creator<VideoThumbnail>() {
        @Override
        public VideoThumbnail createFromParcel(Parcel in) {
            return new VideoThumbnail(in);
        }

        @Override
        public VideoThumbnail[] newArray(int size) {
            return new VideoThumbnail[size];
        }
    };
}
