/*
 * Playlist model that adds Parcel support to the generated PlaylistModel. Unless the playlist is
 * ordered, it shuffles its videos in place the first time getVideos is called. The alreadyShuffled
 * flag is shared by the copy constructor, getVideos and the Parcel round trip, so a playlist keeps
 * one shuffled order rather than being reshuffled on every read.
 */
package io.valteto.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.valteto.model.generated.PlaylistModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.springframework.core.NestedRuntimeException;

public class Playlist extends PlaylistModel implements Parcelable {
    /**
     * False on a new instance, so the first getVideos call on an unordered playlist shuffles; once
     * true, the stored order is left alone.
     */
    private boolean alreadyShuffled;

    public Playlist() {
    }

    public Playlist(NestedRuntimeException ex) {
        super(ex);
    }

    public Playlist(Playlist src) {
        setName(src.getName());
        setGuid(src.getGuid());
        setDescription(src.getDescription());
        setId(src.getId());
        setLink(src.getLink());
        setOrdered(src.isOrdered());

        // Calling src.getVideos() here can itself shuffle the source list, if it is unordered and
        // not yet shuffled. The copy then starts from that order and, through the next lines, from
        // the source's flag. The new ArrayList keeps the copy's list separate, though the Video
        // objects are shared.
        List<Video> videos = new ArrayList<>(src.getVideos());
        setVideos(videos);

        alreadyShuffled = src.isAlreadyShuffled();
    }

    @JsonIgnore
    public boolean isAlreadyShuffled() {
        return alreadyShuffled;
    }

    @Override
    public List<Video> getVideos() {
        List<Video> videos = super.getVideos();
        // The shuffle reorders the list held by the superclass, so the new order persists. A seed
        // taken from System.nanoTime gives a different order on each run.
        if (!alreadyShuffled && !isOrdered()) {
            alreadyShuffled = true; // shuffle video order only once
            long seed = System.nanoTime();
            Collections.shuffle(videos, new Random(seed));
        }
        return videos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getName());
        dest.writeString(this.getGuid());
        dest.writeString(this.getDescription());
        dest.writeLong(this.getId());
        dest.writeString(this.getLink());
        dest.writeByte(this.isOrdered() ? (byte) 1 : (byte) 0);
        // getVideos may shuffle at this point. alreadyShuffled is written further down, after this
        // call, so it records that shuffle and the reader will not shuffle the already-written
        // order again.
        dest.writeTypedList(this.getVideos());
        dest.writeLong(this.getRequestId());
        dest.writeSerializable(this.getException());
        dest.writeByte(this.alreadyShuffled ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads mirror writeToParcel field for field and in the same order, including the serialized
     * exception and the trailing shuffle flag.
     */
    protected Playlist(Parcel in) {
        this.setName(in.readString());
        this.setGuid(in.readString());
        this.setDescription(in.readString());
        this.setId(in.readLong());
        this.setLink(in.readString());
        this.setOrdered(in.readByte() != 0);
        this.setVideos(in.createTypedArrayList(Video.CREATOR));
        this.setRequestId(in.readLong());
        this.setException((Exception) in.readSerializable());
        this.alreadyShuffled = in.readByte() != 0;
    }

    public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel source) {
            return new Playlist(source);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };
}
