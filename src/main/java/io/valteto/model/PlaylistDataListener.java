/*
 * Callback contract through which a PlaylistInfo is handed to a listener.
 */
package io.valteto.model;

public interface PlaylistDataListener {
    void onGetPlaylistInfo(PlaylistInfo playlistInfo);
}
