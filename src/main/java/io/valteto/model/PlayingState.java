/*
 * Holds playback status: whether something is playing, the position reached in the current item,
 * and which item is current. It lets that status travel through an Android Parcel, and CREATOR
 * rebuilds it from one.
 */
package io.valteto.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayingState implements Parcelable {
    public boolean isPlaying;
    public int playingPosition;
    public int itemPosition;

    public PlayingState() {
    }

    protected PlayingState(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them, so reordering one side
        // without the other would put values in the wrong fields.
        isPlaying = in.readByte() != 0;
        playingPosition = in.readInt();
        itemPosition = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel byte stands in for the boolean: 1 for true, 0 for false, and any nonzero byte
        // reads back as true.
        dest.writeByte((byte) (isPlaying ? 1 : 0));
        dest.writeInt(playingPosition);
        dest.writeInt(itemPosition);
    }

    public static final Parcelable.Creator<PlayingState> CREATOR = new Parcelable.Creator<PlayingState>() {
        @Override
        public PlayingState createFromParcel(Parcel in) {
            return new PlayingState(in);
        }

        @Override
        public PlayingState[] newArray(int size) {
            return new PlayingState[size];
        }
    };
}
