/*
 * Response model for one named playlist: its PlaylistConfiguration, the playlist's URL and, under
 * "playlist_data", a parsed Playlist. Jackson fills it through the no-argument constructor, while
 * the exception constructor lets ResponseHolder carry the error of a failed request instead.
 * JsonPropertyOrder fixes the order of written keys, and null fields are omitted.
 */
package io.valteto.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.valteto.model.generated.PlaylistConfiguration;
import io.valteto.rest.ResponseHolder;

import org.springframework.core.NestedRuntimeException;

/**
 * A named playlist with its ad configuration: the playlist's own URL and its contents.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "name",
        "configuration",
        "playlist",
        "playlist_data"
})
public class PlaylistInfo extends ResponseHolder {

    private String name;

    private PlaylistConfiguration configuration;

    // Holds only a URL string; the parsed contents go in playlistData.
    private String playlist;

    // Has no default, so it stays null unless the response carries "playlist_data" or
    // setPlaylistData is called.
    private Playlist playlistData;

    public PlaylistInfo() {
    }

    // For a failed request; every data field is left null.
    public PlaylistInfo(NestedRuntimeException exception) {
        super(exception);
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("configuration")
    public PlaylistConfiguration getConfiguration() {
        return configuration;
    }

    @JsonProperty("configuration")
    public void setConfiguration(PlaylistConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * The URL the playlist itself is loaded from.
     */
    @JsonProperty("playlist")
    public String getPlaylist() {
        return playlist;
    }

    @JsonProperty("playlist")
    public void setPlaylist(String playlist) {
        this.playlist = playlist;
    }

    @JsonProperty("playlist_data")
    public Playlist getPlaylistData() {
        return playlistData;
    }

    @JsonProperty("playlist_data")
    public void setPlaylistData(Playlist playlistData) {
        this.playlistData = playlistData;
    }
}
