/*
 * Receives the Video whose list item was clicked, as HorizontalPlaylist reports it.
 */
package io.valteto.ui.valteto_main;

import io.valteto.model.Video;

public interface OnVideoClickedListener {
    void onVideoClicked(Video video);
}
