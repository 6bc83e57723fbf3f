/*
 * Jackson model of one video: its id, texts, channel title, duration, like count, update time,
 * dynamic thumbnail URL, and lists of thumbnails and encodings. It can also be flattened into a
 * Parcel: writeToParcel writes every field in declaration order. The protected Parcel constructor
 * reads them back in the same sequence, and it rebuilds the two lists with VideoThumbnail.CREATOR
 * and VideoContent.CREATOR. JsonPropertyOrder fixes the order of the written JSON keys.
 */
package io.valteto.model.generated;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.valteto.model.VideoContent;
import io.valteto.model.VideoThumbnail;

import java.util.ArrayList;
import java.util.List;

/**
 * Null strings and lists are left out of written JSON; id, duration and likeCount are primitives
 * and are always written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "name",
        "description",
        "channel_title",
        "duration",
        "like_count",
        "updated_at",
        "dynamic_thumbnail_url",
        "thumbnails",
        "contents"
})
public class VideoModel extends BaseModel {

    // A long, written with writeLong.
    private long id;

    private String name;

    private String description;

    private String channelTitle;

    // In seconds.
    private long duration;

    // An int, so it is the one field written and read with writeInt and readInt; using writeLong
    // on one side would shift every later field.
    private int likeCount;

    // RFC 822 form, for example "Tue, 01 Dec 2026 10:00:00 +0000".
    private String updatedAt;

    // A URL string, kept apart from the thumbnails list.
    private String dynamicThumbnailUrl;

    // Both lists start empty, so a response without them still gives non-null lists.
    private List<VideoThumbnail> thumbnails = new ArrayList<>();

    private List<VideoContent> contents = new ArrayList<>();

    public VideoModel() {
    }

    // The read order must match writeToParcel.
    protected VideoModel(Parcel in) {
        id = in.readLong();
        name = in.readString();
        description = in.readString();
        channelTitle = in.readString();
        duration = in.readLong();
        likeCount = in.readInt();
        updatedAt = in.readString();
        dynamicThumbnailUrl = in.readString();
        // createTypedArrayList builds a new list that replaces the default one, and it returns
        // null if null was written.
        thumbnails = in.createTypedArrayList(VideoThumbnail.CREATOR);
        // Read after thumbnails because writeToParcel writes contents last.
        contents = in.createTypedArrayList(VideoContent.CREATOR);
    }

    @JsonProperty("id")
    public long getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(long id) {
        this.id = id;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("channel_title")
    public String getChannelTitle() {
        return channelTitle;
    }

    @JsonProperty("channel_title")
    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    @JsonProperty("duration")
    public long getDuration() {
        return duration;
    }

    @JsonProperty("duration")
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @JsonProperty("like_count")
    public int getLikeCount() {
        return likeCount;
    }

    @JsonProperty("like_count")
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    @JsonProperty("updated_at")
    public String getUpdatedAt() {
        return updatedAt;
    }

    @JsonProperty("updated_at")
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    @JsonProperty("dynamic_thumbnail_url")
    public String getDynamicThumbnailUrl() {
        return dynamicThumbnailUrl;
    }

    @JsonProperty("dynamic_thumbnail_url")
    public void setDynamicThumbnailUrl(String dynamicThumbnailUrl) {
        this.dynamicThumbnailUrl = dynamicThumbnailUrl;
    }

    @JsonProperty("thumbnails")
    public List<VideoThumbnail> getThumbnails() {
        return thumbnails;
    }

    @JsonProperty("thumbnails")
    public void setThumbnails(List<VideoThumbnail> thumbnails) {
        this.thumbnails = thumbnails;
    }

    @JsonProperty("contents")
    public List<VideoContent> getContents() {
        return contents;
    }

    @JsonProperty("contents")
    public void setContents(List<VideoContent> contents) {
        this.contents = contents;
    }

    // Ten values in this order: id, name, description, channelTitle, duration, likeCount,
    // updatedAt, dynamicThumbnailUrl, thumbnails, contents. Adding a field here without also
    // adding it at the same spot in the Parcel constructor misreads every value after it.
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(channelTitle);
        dest.writeLong(duration);
        dest.writeInt(likeCount);
        dest.writeString(updatedAt);
        dest.writeString(dynamicThumbnailUrl);
        // Each thumbnail and content writes itself through its own writeToParcel, so their field
        // order also has to stay in step with their readers.
        dest.writeTypedList(thumbnails);
        dest.writeTypedList(contents);
    }
}
