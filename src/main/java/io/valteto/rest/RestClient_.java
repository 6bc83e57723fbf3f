/*
 * Implements RestClient with one RestTemplate built in the constructor, whose converters and
 * interceptor match the interface's @Rest declaration. Each method puts its argument into a map
 * keyed by the placeholder name and calls exchange with GET and no request body. It returns the
 * deserialized body. Link-based methods join the empty rootUrl with a bare placeholder, so the
 * argument is the whole URL. Search methods use fixed platform URLs with the argument expanded
 * into a query or path.
 */
package io.valteto.rest;

import android.annotation.SuppressLint;
import android.content.Context;

import io.valteto.model.ChannelsInfo;
import io.valteto.model.Playlist;
import io.valteto.model.PlaylistInfo;
import io.valteto.model.RichPlaylist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * REST client interface implementation.
 * 
 */

@SuppressLint("InvalidPackage")
public final class RestClient_ implements RestClient {

	/**
	 * Empty, so rootUrl.concat("{x}") is just "{x}" and the caller's link becomes the entire
	 * request URL.
	 */
	private String rootUrl = "";
	private RestTemplate restTemplate;

	/**
	 * The Context parameter is never read.
	 */
	public RestClient_(Context context) {
		restTemplate = new RestTemplate();
		// Clearing first leaves only the three converters added below, in this order, instead of
		// RestTemplate's defaults.
		restTemplate.getMessageConverters().clear();
		restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
		restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
		restTemplate.getMessageConverters().add(new ObjectToFormUrlEncodedHttpConverter());
		// Installs a fresh ArrayList before getInterceptors().add so the interceptor is added to a
		// mutable list owned by this template.
		restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
		restTemplate.getInterceptors().add(new RestApiInterceptor());
	}

	@Override
	public PlaylistInfo getPlayList(String playlistInfoLink) {

		// The map key must equal the placeholder name in the template string, or expansion fails
		// with an exception from RestTemplate.
		Map<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("playlistInfoLink", playlistInfoLink);
		// exchange throws a RestClientException subtype on transport or error-status failures, and
		// getBody is null when the response has no body.
		return restTemplate.exchange(rootUrl.concat("{playlistInfoLink}"), HttpMethod.GET, null, PlaylistInfo.class,
				urlVariables).getBody();
	}

	@Override
	public Playlist getPlayListContent(String playlistContentLink) {

		Map<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("playlistContentLink", playlistContentLink);
		return restTemplate.exchange(rootUrl.concat("{playlistContentLink}"), HttpMethod.GET, null, Playlist.class,
				urlVariables).getBody();
	}

	@Override
	public Playlist getRelatedVideosByTag(String tags) {

		Map<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("tags", tags);
		// For example, tags "news" yields the query q=tags:news.
		return restTemplate.exchange("https://platform.example/v1/syndication/v?q=tags:{tags}", HttpMethod.GET,
				null, Playlist.class, urlVariables).getBody();
	}

	@Override
	public Playlist getNewVideos() {

		// No placeholders in this URL, so exchange is called without a variables map.
		return restTemplate.exchange("https://platform.example/v1/syndication/v?sort=recent", HttpMethod.GET, null,
				Playlist.class).getBody();
	}

	@Override
	public Playlist getVideosByTerm(String term) {

		Map<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("term", term);
		// The term becomes the only variable, e.g. term "cats" ends the query with term=cats.
		return restTemplate
				.exchange("https://platform.example/v1/syndication/v?type=search&engine=keyword&term={term}",
						HttpMethod.GET, null, Playlist.class, urlVariables).getBody();
	}

	@Override
	public PlaylistInfo getVideosByPlaylistId(String playlistId) {

		Map<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("playlistId", playlistId);
		// playlistId fills the last path segment, e.g. "42" gives .../a/14/w/42.
		return restTemplate.exchange("https://platform.example/v1/syndication/a/14/w/{playlistId}", HttpMethod.GET,
				null, PlaylistInfo.class, urlVariables).getBody();
	}

	@Override
	public PlaylistInfo getPlaylistInfoByUrl(String playlistUrl) {

		Map<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("playlistUrl", playlistUrl);
		return restTemplate.exchange(rootUrl.concat("{playlistUrl}"), HttpMethod.GET, null, PlaylistInfo.class,
				urlVariables).getBody();
	}

	@Override
	public Playlist getPlaylistByUrl(String playlistUrl) {

		Map<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("playlistUrl", playlistUrl);
		return restTemplate.exchange(rootUrl.concat("{playlistUrl}"), HttpMethod.GET, null, Playlist.class,
				urlVariables).getBody();
	}

	@Override
	public RichPlaylist getRichPlaylistByUrl(String richPlaylistUrl) {

		Map<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("richPlaylistUrl", richPlaylistUrl);
		return restTemplate.exchange(rootUrl.concat("{richPlaylistUrl}"), HttpMethod.GET, null, RichPlaylist.class,
				urlVariables).getBody();
	}

	@Override
	public ChannelsInfo getChannelsInfoByUrl(String channelsInfoUrl) {

		Map<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("channelsInfoUrl", channelsInfoUrl);
		return restTemplate.exchange(rootUrl.concat("{channelsInfoUrl}"), HttpMethod.GET, null, ChannelsInfo.class,
				urlVariables).getBody();
	}

}
