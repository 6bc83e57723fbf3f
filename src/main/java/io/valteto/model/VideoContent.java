/*
 * Model of one video encoding that Jackson fills from JSON and that can also pass through an
 * Android Parcel. writeToParcel writes the five fields in a fixed order. The Parcel constructor,
 * reached through CREATOR, reads them back in that same order. VideoModel rebuilds its list of
 * contents through CREATOR.
 */
package io.valteto.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.valteto.model.generated.BaseModel;

/**
 * One encoding of a video: its media URL, MIME type, frame size and duration in seconds.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "url",
        "type",
        "width",
        "height",
        "duration"
})
public class VideoContent extends BaseModel implements Parcelable {

    private String url;

    private String type;

    // Width, height and duration are longs, so they go through writeLong and readLong; a missing
    // JSON value reads as 0.
    private long width;

    private long height;

    private long duration;

    public VideoContent() {
    }

    // The read order must match writeToParcel.
    protected VideoContent(Parcel in) {
        // Two strings first, then three longs; reading a long where a string was written would
        // misread every later field.
        url = in.readString();
        type = in.readString();
        width = in.readLong();
        height = in.readLong();
        duration = in.readLong();
    }

    @JsonProperty("url")
    public String getUrl() {
        return url;
    }

    @JsonProperty("url")
    public void setUrl(String url) {
        this.url = url;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("width")
    public long getWidth() {
        return width;
    }

    @JsonProperty("width")
    public void setWidth(long width) {
        this.width = width;
    }

    @JsonProperty("height")
    public long getHeight() {
        return height;
    }

    @JsonProperty("height")
    public void setHeight(long height) {
        this.height = height;
    }

    @JsonProperty("duration")
    public long getDuration() {
        return duration;
    }

    @JsonProperty("duration")
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // When a field is added, it must go in at the same position here and in the Parcel
        // constructor, or each later value lands in the wrong field.
        dest.writeString(url);
        dest.writeString(type);
        dest.writeLong(width);
        dest.writeLong(height);
        dest.writeLong(duration);
    }

    // Parcel finds this through the public static field named CREATOR; VideoModel's
    // createTypedArrayList for contents relies on it.
    public static final Creator<VideoContent> CREATOR = new Creator<VideoContent>() {
        @Override
        public VideoContent createFromParcel(Parcel in) {
            return new VideoContent(in);
        }

        @Override
        public VideoContent[] newArray(int size) {
            // Returns a new array with every slot null, as Parcel requires.
            return new VideoContent[size];
        }
    };
}
