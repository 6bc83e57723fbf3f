/*
 * Display target for playback on a Cast device. It keeps the Cast session and the remote media
 * client taken from it at construction.
 */
package io.valteto.player;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class ChromecastDisplay extends AbstractDisplay {
    private RemoteMediaClient remoteMediaClient;
    private CastSession castSession;

    public ChromecastDisplay(CastSession castSession) {
        super();

        // Dereferences the session, so a null session fails here. The client can later be swapped
        // with the setter while the session stays fixed.
        remoteMediaClient = castSession.getRemoteMediaClient();
        this.castSession = castSession;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    public void setRemoteMediaClient(RemoteMediaClient remoteMediaClient) {
        this.remoteMediaClient = remoteMediaClient;
    }

    public CastSession getCastSession() {
        return castSession;
    }
}
