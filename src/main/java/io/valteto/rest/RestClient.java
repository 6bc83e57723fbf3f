/*
 * Declares the platform's HTTP GET endpoints as an annotated interface that RestClient_
 * implements. The @Rest declaration lists the JSON, form and form-url-encoded converters and the
 * RestApiInterceptor. Each method returns one model type deserialized from the response body.
 */
package io.valteto.rest;

import android.annotation.SuppressLint;

import io.valteto.Constants;
import io.valteto.model.ChannelsInfo;
import io.valteto.model.Playlist;
import io.valteto.model.PlaylistInfo;
import io.valteto.model.RichPlaylist;

import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Rest;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

/**
 * REST client interface.
 * 
 */
@SuppressLint("InvalidPackage")
@Rest(converters = { MappingJackson2HttpMessageConverter.class, FormHttpMessageConverter.class,
		ObjectToFormUrlEncodedHttpConverter.class }, interceptors = RestApiInterceptor.class)
interface RestClient {

	// The whole link is the URL template here, so the caller supplies the full address. Several
	// methods below map the same shape of argument to different model types.
	@Get("{playlistInfoLink}")
	PlaylistInfo getPlayList(@Path String playlistInfoLink);

	@Get("{playlistContentLink}")
	Playlist getPlayListContent(@Path String playlistContentLink);

	// The remaining templates come from Constants, with the path parameter filling their single
	// placeholder.
	@Get(Constants.API_PLATFORM_URL_SEARCH_BY_TAG)
	Playlist getRelatedVideosByTag(@Path String tags);

	@Get(Constants.API_PLATFORM_URL_NEW_VIDEOS)
	Playlist getNewVideos();

	@Get(Constants.API_PLATFORM_URL_VIDEOS_BY_TERM)
	Playlist getVideosByTerm(@Path String term);

	@Get(Constants.API_PLATFORM_URL_VIDEOS_BY_PLAYLIST_ID)
	PlaylistInfo getVideosByPlaylistId(@Path String playlistId);

	@Get("{playlistUrl}")
	PlaylistInfo getPlaylistInfoByUrl(@Path String playlistUrl);

	@Get("{playlistUrl}")
	Playlist getPlaylistByUrl(@Path String playlistUrl);

	@Get("{richPlaylistUrl}")
	RichPlaylist getRichPlaylistByUrl(@Path String richPlaylistUrl);

	@Get("{channelsInfoUrl}")
	ChannelsInfo getChannelsInfoByUrl(@Path String channelsInfoUrl);

}
