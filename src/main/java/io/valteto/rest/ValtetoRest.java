/*
 * Singleton front end for playlist and channel requests: each request method takes a fresh id from
 * ValtetoRestService_, files the listener under it in the map for that result type, and starts the
 * service. The service posts the result as a sticky event; the matching subscriber runs on the
 * main thread, clears the sticky copy, calls the listener once and forgets it. init must run
 * before getInstance.
 */
package io.valteto.rest;

import android.content.Context;

import io.valteto.model.ChannelsInfo;
import io.valteto.model.Playlist;
import io.valteto.model.PlaylistInfo;
import io.valteto.model.RichPlaylist;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Routes each result to the listener registered under its request id. Results arrive as sticky
 * events from ValtetoRestService and are matched by id.
 */
public class ValtetoRest {

	/**
	 * Set once by init; getInstance throws until then.
	 */
	private static ValtetoRest ourInstance;
	/**
	 * Kept as the application context, so it outlives whatever component passed a context to init.
	 */
	private static Context applicationContext;

	/**
	 * Listeners still waiting for a result, keyed by request id; an entry is removed once its
	 * result has been delivered.
	 */
	private Map<Long, PlaylistListener> playlistListeners = new HashMap<Long, PlaylistListener>();
	private Map<Long, PlaylistInfoListener> playlistInfoListeners = new HashMap<Long, PlaylistInfoListener>();
	private Map<Long, RichPlaylistListener> richPlaylistListeners = new HashMap<Long, RichPlaylistListener>();
	private Map<Long, ChannelsInfoListener> channelsInfoListeners = new HashMap<Long, ChannelsInfoListener>();

	private ValtetoRest() {
		// Registering with sticky subscribers also delivers any matching sticky events that were
		// posted before this point.
		EventBus.getDefault().register(this);
	}

	public static ValtetoRest getInstance() {
		if (ourInstance == null)
			throw new NullPointerException();
		return ourInstance;
	}

	public static void init(Context context) {
		// Later calls are ignored, so the first context passed in is the one kept.
		if (ourInstance == null) {
			applicationContext = context.getApplicationContext();
			ourInstance = new ValtetoRest();
		}
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onGetPlaylistInfo(PlaylistInfo event) {
		// EventBus keeps one sticky event per class; removing it stops redelivery to later
		// registrants and leaves room for the next result of this type.
		EventBus.getDefault().removeStickyEvent(event);
		long id = event.getRequestId();
		PlaylistInfoListener listener = playlistInfoListeners.get(id);
		// Ids with no entry, including requests made with a null listener, are dropped here.
		if (listener != null) {
			listener.onGetPlaylistInfo(event);
			// Removed right after the call, so a listener sees at most one result.
			playlistInfoListeners.remove(id);
		}
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onGetPlaylist(Playlist event) {
		EventBus.getDefault().removeStickyEvent(event);
		long id = event.getRequestId();
		PlaylistListener listener = playlistListeners.get(id);
		if (listener != null) {
			listener.onGetPlaylist(event);
			playlistListeners.remove(id);
		}
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onGetRichPlaylist(RichPlaylist event) {
		EventBus.getDefault().removeStickyEvent(event);
		long id = event.getRequestId();
		RichPlaylistListener listener = richPlaylistListeners.get(id);
		if (listener != null) {
			listener.onGetRichPlaylist(event);
			richPlaylistListeners.remove(id);
		}
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onGetChannelsInfo(ChannelsInfo event) {
		EventBus.getDefault().removeStickyEvent(event);
		long id = event.getRequestId();
		ChannelsInfoListener listener = channelsInfoListeners.get(id);
		if (listener != null) {
			listener.onGetChannelsInfo(event);
			channelsInfoListeners.remove(id);
		}
	}

	public long requestPlaylist(String playlistUrl, PlaylistListener listener) {
		long requestId = ValtetoRestService_.createId();
		// A null listener still starts the request; its result is then discarded when it arrives.
		if (listener != null)
			playlistListeners.put(requestId, listener);
		ValtetoRestService_.intent(applicationContext).getPlaylistByUrl(requestId, playlistUrl).start();
		// Example: if nothing else calls createId, the third request of the process gets id 3
		// whatever its type, since all four methods share one counter.
		return requestId;
	}

	public long requestPlaylistInfo(String playlistInfoUrl, PlaylistInfoListener listener) {
		long requestId = ValtetoRestService_.createId();
		if (listener != null)
			playlistInfoListeners.put(requestId, listener);
		ValtetoRestService_.intent(applicationContext).getPlaylistInfoByUrl(requestId, playlistInfoUrl).start();
		return requestId;
	}

	public long requestRichPlaylist(String richPlaylistUrl, RichPlaylistListener listener) {
		long requestId = ValtetoRestService_.createId();
		if (listener != null)
			richPlaylistListeners.put(requestId, listener);
		ValtetoRestService_.intent(applicationContext).getRichPlaylistByUrl(requestId, richPlaylistUrl).start();
		return requestId;
	}

	public long requestChannelsInfo(String channelsInfoUrl, ChannelsInfoListener listener) {
		long requestId = ValtetoRestService_.createId();
		if (listener != null)
			channelsInfoListeners.put(requestId, listener);
		ValtetoRestService_.intent(applicationContext).getChannelsInfoByUrl(requestId, channelsInfoUrl).start();
		return requestId;
	}

	public interface PlaylistInfoListener {
		void onGetPlaylistInfo(PlaylistInfo playlistInfo);
	}

	public interface PlaylistListener {
		void onGetPlaylist(Playlist playlist);
	}

	public interface RichPlaylistListener {
		void onGetRichPlaylist(RichPlaylist playlist);
	}

	public interface ChannelsInfoListener {
		void onGetChannelsInfo(ChannelsInfo channelsInfo);
	}
}
