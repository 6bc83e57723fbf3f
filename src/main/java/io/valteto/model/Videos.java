/*
 * A Parcelable ArrayList of Video. writeToParcel writes the elements with writeTypedList. The
 * Parcel constructor, reached through CREATOR, reads them back into this same list using
 * Video.CREATOR.
 */
package io.valteto.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A list of videos that can travel in an intent or a bundle.
 */
public class Videos extends ArrayList<Video> implements Parcelable {

    public Videos() {
    }

    protected Videos(Parcel in) {
        // readTypedList reads the count that writeTypedList stored, then adds that many elements
        // made by Video.CREATOR.
        in.readTypedList(this, Video.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each element is written through its own writeToParcel, after the element count.
        dest.writeTypedList(this);
    }

    public static final Creator<Videos> CREATOR = new Creator<Videos>() {
        @Override
        public Videos createFromParcel(Parcel in) {
            return new Videos(in);
        }

        @Override
        public Videos[] newArray(int size) {
            return new Videos[size];
        }
    };
}
