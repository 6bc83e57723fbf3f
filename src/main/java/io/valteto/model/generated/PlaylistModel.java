/*
 * Jackson model of a playlist response: id, guid, name, description, link, an ordered flag and the
 * list of videos. It extends ResponseHolder, so the exception constructor can carry a failed
 * request's error instead of data. JsonPropertyOrder fixes the key order, and NON_NULL drops null
 * strings and a null list, while id and ordered, being primitives, are always written.
 */
package io.valteto.model.generated;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.valteto.model.Video;
import io.valteto.rest.ResponseHolder;

import java.util.ArrayList;
import java.util.List;

import org.springframework.core.NestedRuntimeException;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "guid",
        "name",
        "description",
        "link",
        "ordered",
        "videos"
})
public class PlaylistModel extends ResponseHolder {

    // A primitive, so a response without "id" leaves 0.
    private long id;

    private String guid;

    private String name;

    private String description;

    private String link;

    // An unordered playlist is shuffled once on its first read (see Playlist.getVideos).
    private boolean ordered;

    // Starts empty, so a response without "videos" gives an empty list; an explicit "videos": null
    // makes it null.
    private List<Video> videos = new ArrayList<>();

    public PlaylistModel() {
    }

    // Used for a failed request; every field keeps its default, such as id 0 and an empty video
    // list.
    public PlaylistModel(NestedRuntimeException exception) {
        super(exception);
    }

    @JsonProperty("id")
    public long getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(long id) {
        this.id = id;
    }

    @JsonProperty("guid")
    public String getGuid() {
        return guid;
    }

    @JsonProperty("guid")
    public void setGuid(String guid) {
        this.guid = guid;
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

    @JsonProperty("link")
    public String getLink() {
        return link;
    }

    @JsonProperty("link")
    public void setLink(String link) {
        this.link = link;
    }

    @JsonProperty("ordered")
    public boolean isOrdered() {
        return ordered;
    }

    @JsonProperty("ordered")
    public void setOrdered(boolean ordered) {
        this.ordered = ordered;
    }

    @JsonProperty("videos")
    public List<Video> getVideos() {
        // Returns the stored list itself, so a caller's change to it, such as a shuffle, changes
        // this model.
        return videos;
    }

    @JsonProperty("videos")
    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }
}
