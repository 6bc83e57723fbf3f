package io.valteto.model;

import java.util.ArrayList;

/**
 * The entries of a rich playlist, read from a JSON array. The request id is stamped by
 * EventBusPoster.
 */
public class RichPlaylist extends ArrayList<RichPlaylistItem> {

    private long requestId;

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }
}
