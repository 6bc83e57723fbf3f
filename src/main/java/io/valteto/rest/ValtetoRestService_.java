/*
 * Each request travels as an Intent whose action names the method and whose extras carry the
 * request id and at most one string argument. IntentBuilder_ writes those keys on the calling side
 * and onHandleIntent reads the same keys on the worker thread, so an action constant and its extra
 * keys must match in both places. onCreate creates the REST client before intents are handled.
 */
package io.valteto.rest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.androidannotations.api.builder.ServiceIntentBuilder;

/**
 * The service Android actually starts. It maps action strings to ValtetoRestService methods and
 * builds the intents that request them.
 */
@SuppressLint("registered")
public final class ValtetoRestService_ extends ValtetoRestService {


	/**
	 * Each action name equals the ValtetoRestService method name it dispatches to.
	 */
	public static final String ACTION_GET_PLAYLIST_INFO = "getPlaylistInfo";
	public static final String ACTION_GET_PLAYLIST_CONTENT = "getPlaylistContent";
	public static final String ACTION_GET_RELATED_VIDEOS_BY_TAG = "getRelatedVideosByTag";
	public static final String ACTION_GET_NEW_VIDEOS = "getNewVideos";
	public static final String ACTION_GET_VIDEOS_BY_TERM = "getVideosByTerm";
	public static final String ACTION_GET_VIDEOS_BY_PLAYLIST_ID = "getVideosByPlaylistId";
	public static final String ACTION_GET_PLAYLIST_INFO_BY_URL = "getPlaylistInfoByUrl";
	public static final String ACTION_GET_PLAYLIST_BY_URL = "getPlaylistByUrl";
	public static final String ACTION_GET_RICH_PLAYLIST_BY_URL = "getRichPlaylistByUrl";
	public static final String ACTION_GET_CHANNELS_INFO_BY_URL = "getChannelsInfoByUrl";
	/**
	 * Present in every action; read with getLong, which yields 0 when the key is missing.
	 */
	public static final String REQUEST_ID_EXTRA = "requestId";
	public static final String PLAYLIST_INFO_LINK_EXTRA = "playlistInfoLink";
	/**
	 * Shared by the playlist-info-by-URL and playlist-by-URL actions; the action string tells them
	 * apart.
	 */
	public static final String PLAYLIST_URL_EXTRA = "playlistUrl";
	public static final String PLAYLIST_CONTENT_LINK_EXTRA = "playlistContentLink";
	public static final String PLAYLIST_ID_EXTRA = "playlistId";
	public static final String TERM_EXTRA = "term";
	public static final String TAGS_EXTRA = "tags";
	public static final String RICH_PLAYLIST_URL_EXTRA = "richPlaylistUrl";
	public static final String CHANNELS_INFO_URL_EXTRA = "channelsInfoUrl";

	/**
	 * Typical use: intent(context).getPlaylistByUrl(id, url).start(), as ValtetoRest does.
	 */
	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

	@Override
	public void onHandleIntent(Intent intent) {
		// The base method is empty, so this call has no effect.
		super.onHandleIntent(intent);
		String action = intent.getAction();
		// These are separate if blocks rather than else-if, but the action strings all differ, so
		// at most one block runs per intent.
		if (ACTION_GET_PLAYLIST_INFO.equals(action)) {
			final Bundle extras_ = intent.getExtras();
			// An intent with no extras is skipped silently: no event is posted, so its listener is
			// never called.
			if (extras_!= null) {
				final long requestId = extras_.getLong(REQUEST_ID_EXTRA);
				final String playlistInfoLink = extras_.getString(PLAYLIST_INFO_LINK_EXTRA);
				getPlaylistInfo(requestId, playlistInfoLink);
			}
		}
		if (ACTION_GET_PLAYLIST_CONTENT.equals(action)) {
			final Bundle extras_ = intent.getExtras();
			if (extras_!= null) {
				final long requestId = extras_.getLong(REQUEST_ID_EXTRA);
				final String playlistContentLink = extras_.getString(PLAYLIST_CONTENT_LINK_EXTRA);
				getPlaylistContent(requestId, playlistContentLink);
			}
		}
		if (ACTION_GET_RELATED_VIDEOS_BY_TAG.equals(action)) {
			final Bundle extras_ = intent.getExtras();
			if (extras_!= null) {
				final long requestId = extras_.getLong(REQUEST_ID_EXTRA);
				final String tags = extras_.getString(TAGS_EXTRA);
				getRelatedVideosByTag(requestId, tags);
			}
		}
		if (ACTION_GET_NEW_VIDEOS.equals(action)) {
			final Bundle extras_ = intent.getExtras();
			if (extras_!= null) {
				final long requestId = extras_.getLong(REQUEST_ID_EXTRA);
				// The only action with no string argument.
				getNewVideos(requestId);
			}
		}
		if (ACTION_GET_VIDEOS_BY_TERM.equals(action)) {
			final Bundle extras_ = intent.getExtras();
			if (extras_!= null) {
				final long requestId = extras_.getLong(REQUEST_ID_EXTRA);
				final String term = extras_.getString(TERM_EXTRA);
				getVideosByTerm(requestId, term);
			}
		}
		if (ACTION_GET_VIDEOS_BY_PLAYLIST_ID.equals(action)) {
			final Bundle extras_ = intent.getExtras();
			if (extras_!= null) {
				final long requestId = extras_.getLong(REQUEST_ID_EXTRA);
				final String playlistId = extras_.getString(PLAYLIST_ID_EXTRA);
				getVideosByPlaylistId(requestId, playlistId);
			}
		}
		if (ACTION_GET_PLAYLIST_INFO_BY_URL.equals(action)) {
			final Bundle extras_ = intent.getExtras();
			if (extras_!= null) {
				final long requestId = extras_.getLong(REQUEST_ID_EXTRA);
				// Example: an intent with action getPlaylistInfoByUrl reads playlistUrl and posts
				// a PlaylistInfo, while getPlaylistByUrl reads the same key and posts a Playlist.
				final String playlistUrl = extras_.getString(PLAYLIST_URL_EXTRA);
				getPlaylistInfoByUrl(requestId, playlistUrl);
			}
		}
		if (ACTION_GET_PLAYLIST_BY_URL.equals(action)) {
			final Bundle extras_ = intent.getExtras();
			if (extras_!= null) {
				final long requestId = extras_.getLong(REQUEST_ID_EXTRA);
				final String playlistUrl = extras_.getString(PLAYLIST_URL_EXTRA);
				getPlaylistByUrl(requestId, playlistUrl);
			}
		}
		if (ACTION_GET_RICH_PLAYLIST_BY_URL.equals(action)) {
			final Bundle extras_ = intent.getExtras();
			if (extras_!= null) {
				final long requestId = extras_.getLong(REQUEST_ID_EXTRA);
				final String richPlaylistUrl = extras_.getString(RICH_PLAYLIST_URL_EXTRA);
				getRichPlaylistByUrl(requestId, richPlaylistUrl);
			}
		}
		if (ACTION_GET_CHANNELS_INFO_BY_URL.equals(action)) {
			final Bundle extras_ = intent.getExtras();
			if (extras_!= null) {
				// As in every action, the id falls back to 0 if the builder never set it, and no
				// listener is filed under 0 because createId starts at 1.
				final long requestId = extras_.getLong(REQUEST_ID_EXTRA);
				final String channelsInfoUrl = extras_.getString(CHANNELS_INFO_URL_EXTRA);
				getChannelsInfoByUrl(requestId, channelsInfoUrl);
			}
		}
	}

	private void init_() {
		// Supplies the RestClient field that every action method uses.
		mRestClient = new RestClient_(this);
	}

	@Override
	public void onCreate() {
		// Assigns the client before the base onCreate runs, and so before any intent reaches
		// onHandleIntent.
		init_();
		super.onCreate();
	}

	/**
	 * Builds an Intent aimed at this service; each method sets the action and extras and returns
	 * the builder for chaining, and start comes from ServiceIntentBuilder.
	 */
	public static class IntentBuilder_ extends ServiceIntentBuilder<IntentBuilder_> {

		public IntentBuilder_(Context context) {
			super(context, ValtetoRestService_.class);
		}

		public IntentBuilder_ getPlaylistInfo(long requestId, String playlistInfoLink) {
			// Calling two of these methods on one builder keeps only the last action, while the
			// extras from both remain.
			action(ACTION_GET_PLAYLIST_INFO);
			// Stored as a long so that getLong in onHandleIntent reads it back; the same id
			// returns on the posted event.
			super.extra(REQUEST_ID_EXTRA, requestId);
			super.extra(PLAYLIST_INFO_LINK_EXTRA, playlistInfoLink);
			return this;
		}

		public IntentBuilder_ getPlaylistContent(long requestId, String playlistContentLink) {
			action(ACTION_GET_PLAYLIST_CONTENT);
			super.extra(REQUEST_ID_EXTRA, requestId);
			super.extra(PLAYLIST_CONTENT_LINK_EXTRA, playlistContentLink);
			return this;
		}

		public IntentBuilder_ getRelatedVideosByTag(long requestId, String tags) {
			action(ACTION_GET_RELATED_VIDEOS_BY_TAG);
			super.extra(REQUEST_ID_EXTRA, requestId);
			super.extra(TAGS_EXTRA, tags);
			return this;
		}

		public IntentBuilder_ getNewVideos(long requestId) {
			// Only the request id is sent; onHandleIntent reads nothing else for this action.
			action(ACTION_GET_NEW_VIDEOS);
			super.extra(REQUEST_ID_EXTRA, requestId);
			return this;
		}

		public IntentBuilder_ getVideosByTerm(long requestId, String term) {
			action(ACTION_GET_VIDEOS_BY_TERM);
			super.extra(REQUEST_ID_EXTRA, requestId);
			super.extra(TERM_EXTRA, term);
			return this;
		}

		public IntentBuilder_ getVideosByPlaylistId(long requestId, String playlistId) {
			action(ACTION_GET_VIDEOS_BY_PLAYLIST_ID);
			super.extra(REQUEST_ID_EXTRA, requestId);
			super.extra(PLAYLIST_ID_EXTRA, playlistId);
			return this;
		}

		public IntentBuilder_ getPlaylistInfoByUrl(long requestId, String playlistUrl) {
			action(ACTION_GET_PLAYLIST_INFO_BY_URL);
			super.extra(REQUEST_ID_EXTRA, requestId);
			super.extra(PLAYLIST_URL_EXTRA, playlistUrl);
			return this;
		}

		public IntentBuilder_ getPlaylistByUrl(long requestId, String playlistUrl) {
			action(ACTION_GET_PLAYLIST_BY_URL);
			super.extra(REQUEST_ID_EXTRA, requestId);
			super.extra(PLAYLIST_URL_EXTRA, playlistUrl);
			return this;
		}

		public IntentBuilder_ getRichPlaylistByUrl(long requestId, String richPlaylistUrl) {
			// Must pair with the key read in onHandleIntent; a mismatched key would arrive there
			// as null.
			action(ACTION_GET_RICH_PLAYLIST_BY_URL);
			super.extra(REQUEST_ID_EXTRA, requestId);
			super.extra(RICH_PLAYLIST_URL_EXTRA, richPlaylistUrl);
			return this;
		}
		public IntentBuilder_ getChannelsInfoByUrl(long requestId, String channelsInfoUrl) {
			// Used by ValtetoRest.requestChannelsInfo; the URL is stored under channelsInfoUrl.
			action(ACTION_GET_CHANNELS_INFO_BY_URL);
			super.extra(REQUEST_ID_EXTRA, requestId);
			super.extra(CHANNELS_INFO_URL_EXTRA, channelsInfoUrl);
			return this;
		}
	}
}
