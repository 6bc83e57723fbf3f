/*
 * Jackson model of a thumbnail's URL and its width and height. It can also be written to a Parcel
 * and read back: writeToParcel and the protected Parcel constructor use one string followed by two
 * longs.
 */
package io.valteto.model.generated;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * The url is left out of JSON when null; width and height are primitives and are always written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "url",
        "width",
        "height"
})
public class VideoThumbnailModel extends BaseModel {

    private String url;

    // Both sizes are longs, so a missing JSON value is 0.
    private long width;

    private long height;

    public VideoThumbnailModel() {
    }

    // The read order must match writeToParcel: url, then width, then height.
    protected VideoThumbnailModel(Parcel in) {
        url = in.readString();
        width = in.readLong();
        height = in.readLong();
    }

    @JsonProperty("url")
    public String getUrl() {
        return url;
    }

    @JsonProperty("url")
    public void setUrl(String url) {
        this.url = url;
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

    // A Parcel stores no field names, only values in order, so any change here must be matched in
    // the Parcel constructor.
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeLong(width);
        dest.writeLong(height);
    }
}
