/*
 * Jackson model of one rich playlist entry. Name, link and featured come from JSON, while the
 * Playlist field is set only from code, because JsonIgnore on both of its accessors keeps it out
 * of reading and writing.
 */
package io.valteto.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.valteto.model.generated.BaseModel;

/**
 * One entry of a rich playlist. The playlist behind the link is fetched later and set here.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "name",
        "link",
        "featured"
})
public class RichPlaylistItem extends BaseModel {

    private String name;

    private String link;

    private boolean featured;

    // Null until setPlaylist is called.
    private Playlist playlist;

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("link")
    public String getLink() {
        return link;
    }

    @JsonProperty("link")
    public void setLink(String link) {
        this.link = link;
    }

    @JsonProperty("featured")
    public boolean isFeatured() {
        return featured;
    }

    @JsonProperty("featured")
    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    // Because of JsonIgnore, a written item holds only name, link and featured, and a "playlist"
    // key in input is not bound here.
    @JsonIgnore
    public Playlist getPlaylist() {
        return playlist;
    }

    @JsonIgnore
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }
}
