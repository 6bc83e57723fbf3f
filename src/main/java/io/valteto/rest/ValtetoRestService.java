/*
 * Runs each REST action on the IntentService worker thread, one intent at a time: the action
 * method calls the RestClient, then posts the parsed result through EventBusPoster tagged with the
 * caller's request id. When the client throws a NestedRuntimeException, a placeholder model of the
 * same type is posted instead and the exception is reported to ValtetoTracker, so the waiting
 * listener is still answered. mRestClient is assigned by ValtetoRestService_ in onCreate before
 * any action runs.
 */
package io.valteto.rest;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;

import io.valteto.model.ChannelsInfo;
import io.valteto.model.Playlist;
import io.valteto.model.PlaylistInfo;
import io.valteto.model.RichPlaylist;
import io.valteto.tracker.ValtetoTracker;

import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.ServiceAction;
import org.androidannotations.rest.spring.annotations.RestService;
import org.springframework.core.NestedRuntimeException;

@SuppressLint("registered")
@EIntentService
public class ValtetoRestService extends IntentService {

	/**
	 * Counter shared by all callers for request ids; ids start at 1.
	 */
	private static int mRequestId;

	@RestService
	protected RestClient mRestClient;

	/**
	 * synchronized makes the increment atomic, so concurrent callers get distinct ids; the int
	 * result widens to long.
	 */
	public static synchronized long createId() {
		return ++mRequestId;
	}

	/**
	 * A constructor is required, and must call the super IntentService(String)
	 * constructor with a name for the worker thread.
	 */
	public ValtetoRestService() {
		// The name labels the worker thread, here ValtetoRestService.
		super(ValtetoRestService.class.getSimpleName());
	}

	@ServiceAction
	public void getPlaylistInfo(long reqId, String link) {
		try {
			// Only NestedRuntimeException is caught; any other exception leaves the method without
			// posting an event.
			PlaylistInfo playlistInfo = mRestClient.getPlayList(link);
			EventBusPoster.postSticky(reqId, playlistInfo);
		} catch (NestedRuntimeException e) {
			// Posts a PlaylistInfo built from the exception under the same id, so the receiver's
			// listener is called with the failure instead of waiting.
			EventBusPoster.postSticky(reqId, new PlaylistInfo(e));
			ValtetoTracker.getInstance().trackException(e);
		}
	}

	@ServiceAction
	public void getPlaylistContent(long reqId, String playlistContentLink) {
		try {
			Playlist playlist= mRestClient.getPlayListContent(playlistContentLink);
			EventBusPoster.postSticky(reqId, playlist);
		} catch (NestedRuntimeException e) {
			EventBusPoster.postSticky(reqId, new Playlist(e));
			ValtetoTracker.getInstance().trackException(e);
		}
	}

	@ServiceAction
	public void getRelatedVideosByTag(long reqId, String tags) {
		try {
			Playlist playlist= mRestClient.getRelatedVideosByTag(tags);
			EventBusPoster.postSticky(reqId, playlist);
		} catch (NestedRuntimeException e) {
			EventBusPoster.postSticky(reqId, new Playlist(e));
			ValtetoTracker.getInstance().trackException(e);
		}
	}

	@ServiceAction
	public void getNewVideos(long reqId) {
		try {
			// Takes no link; the request id is its only input.
			Playlist playlist= mRestClient.getNewVideos();
			EventBusPoster.postSticky(reqId, playlist);
		} catch (NestedRuntimeException e) {
			EventBusPoster.postSticky(reqId, new Playlist(e));
			ValtetoTracker.getInstance().trackException(e);
		}
	}

	@ServiceAction
	public void getVideosByTerm(long reqId, String term) {
		try {
			Playlist playlist= mRestClient.getVideosByTerm(term);
			EventBusPoster.postSticky(reqId, playlist);
		} catch (NestedRuntimeException e) {
			EventBusPoster.postSticky(reqId, new Playlist(e));
			ValtetoTracker.getInstance().trackException(e);
		}
	}

	@ServiceAction
	public void getVideosByPlaylistId(long reqId, String playlistId) {
		try {
			// Returns PlaylistInfo, not Playlist, so this result reaches PlaylistInfo subscribers.
			PlaylistInfo playlistInfo = mRestClient.getVideosByPlaylistId(playlistId);
			EventBusPoster.postSticky(reqId, playlistInfo);
		} catch (NestedRuntimeException e) {
			EventBusPoster.postSticky(reqId, new PlaylistInfo(e));
			ValtetoTracker.getInstance().trackException(e);
		}
	}

	@ServiceAction
	public void getPlaylistInfoByUrl(long reqId, String playlistUrl) {
		try {
			// Reached from ValtetoRest.requestPlaylistInfo, whose listener waits in the
			// PlaylistInfo map under reqId.
			PlaylistInfo playlistInfo = mRestClient.getPlaylistInfoByUrl(playlistUrl);
			EventBusPoster.postSticky(reqId, playlistInfo);
		} catch (NestedRuntimeException e) {
			EventBusPoster.postSticky(reqId, new PlaylistInfo(e));
			ValtetoTracker.getInstance().trackException(e);
		}
	}

	@ServiceAction
	public void getPlaylistByUrl(long reqId, String playlistUrl) {
		try {
			Playlist playlist = mRestClient.getPlaylistByUrl(playlistUrl);
			EventBusPoster.postSticky(reqId, playlist);
		} catch (NestedRuntimeException e) {
			EventBusPoster.postSticky(reqId, new Playlist(e));
			ValtetoTracker.getInstance().trackException(e);
		}
	}

	@ServiceAction
	public void getRichPlaylistByUrl(long reqId, String richPlaylistUrl) {
		try {
			// Requested by ValtetoRest.requestRichPlaylist; RichPlaylist gets its id from the
			// second branch of EventBusPoster.
			RichPlaylist richPlaylist = mRestClient.getRichPlaylistByUrl(richPlaylistUrl);
			EventBusPoster.postSticky(reqId, richPlaylist);
		} catch (NestedRuntimeException e) {
			// Built without the exception, so the listener receives an empty RichPlaylist that has
			// only the request id set.
			EventBusPoster.postSticky(reqId, new RichPlaylist());
			ValtetoTracker.getInstance().trackException(e);
		}
	}

	@ServiceAction
	public void getChannelsInfoByUrl(long reqId, String channelsInfoUrl) {
		try {
			ChannelsInfo channelsInfo = mRestClient.getChannelsInfoByUrl(channelsInfoUrl);
			EventBusPoster.postSticky(reqId, channelsInfo);
		} catch (NestedRuntimeException e) {
			EventBusPoster.postSticky(reqId, new ChannelsInfo(e));
			ValtetoTracker.getInstance().trackException(e);
		}
	}

	/**
	 * ValtetoRestService_ overrides this to dispatch each action to the matching method.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Do nothing, but this.onHandleIntent has to be overridden
	}


}
