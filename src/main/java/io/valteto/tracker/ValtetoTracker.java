/*
 * Sends analytics events two ways for each call: a GET to BASE_EVENT_URL with a query string built
 * from the event and device details, and a Kochava event with the same fields as custom
 * attributes. A single instance is created by init, which also configures Kochava. getInstance
 * throws until init has run, so init must come first. The GET runs in a TrackAsyncTask off the
 * main thread, and only trackLike passes a listener to learn whether it succeeded.
 */
package io.valteto.tracker;

import android.content.Context;
import android.os.AsyncTask;

import com.kochava.base.Tracker;

import io.valteto.ValtetoSpecification;
import io.valteto.utils.TimeUtils;

import java.util.Arrays;
import java.util.Date;

import org.springframework.web.client.RestTemplate;

public class ValtetoTracker {

	/**
	 * Constant names are sent verbatim as the e parameter and as the Kochava event name.
	 */
	public static enum Event {
		init, video_start, video_stop, video_end, quartile_0, quartile_1, quartile_2, quartile_3, quartile_4, error,
		sdk_video_like
	};

	public static final String BASE_EVENT_URL = "https://track.example/?%s";

	private static ValtetoTracker valtetoTracker;
	private static String DEFAULT_PLAYER_ID = "264";

	private ValtetoTracker(Context context) {
	}

	public static ValtetoTracker getInstance() {

		// Throwing here makes any tracking call before init fail at once rather than silently
		// dropping events.
		if (valtetoTracker == null) {
			throw new NullPointerException();
		}
		return valtetoTracker;
	}

	public static void init(Context context) {

		// Only the first call creates the instance and configures Kochava. Later calls are ignored
		// even with a different Context.
		if (valtetoTracker == null) {
			valtetoTracker = new ValtetoTracker(context);
			Tracker.configure(new Tracker.Configuration(context.getApplicationContext())
					.setAppGuid("YOUR_KOCHAVA_APP_GUID").setLogLevel(3));
		}
	}

	public void trackLike(long videoId, String uniqueId, OnTrackListener onTrackListener) {

		String queryStr = "e=sdk-video-like&os=android&device_id=%s&widget_id=%s&video_id=%s";

		// The widget id is always DEFAULT_PLAYER_ID here, and videoId is formatted with %s as its
		// decimal text.
		queryStr = String.format(queryStr, uniqueId, DEFAULT_PLAYER_ID, videoId);

		// The listener receives true once the GET completes, or false on any failure.
		new TrackAsyncTask(String.format(BASE_EVENT_URL, queryStr), onTrackListener).execute();

		Tracker.Event kochavaEvent = new Tracker.Event(Event.sdk_video_like.name())
				.setDate(new Date()).addCustom("os", "android")
				.addCustom("uniqueid", uniqueId)
				.addCustom("widgetid", DEFAULT_PLAYER_ID).addCustom("videoid", videoId);
		
		Tracker.sendEvent(kochavaEvent);

	}

	public void trackEvent(Event event, Date timestamp, String message) {

		// DEFAULT_PLAYER_ID is concatenated into the format string, so the arguments below fill
		// the remaining ten placeholders in order, starting with e.
		String queryStr = "e=%s&timestamp=%s&widget_id=" + DEFAULT_PLAYER_ID
				+ "&message=%s&os=%s&device_id=%s&device_model=%s&app_version=%s&screen_res=%s&operator=%s&network=%s";

		// The timestamp goes out as epoch milliseconds, while the Kochava copy below uses a
		// formatted date string.
		queryStr = String.format(queryStr, event.name(), timestamp.getTime(), message,
				ValtetoSpecification.getInstance().getOs(), ValtetoSpecification.getInstance().getDeviceId(),
				ValtetoSpecification.getInstance().getDeviceModel(),
				ValtetoSpecification.getInstance().getAppVersion(),
				ValtetoSpecification.getInstance().getScreenRes(), ValtetoSpecification.getInstance().getOperator(),
				ValtetoSpecification.getInstance().getNetwork());

		new TrackAsyncTask(String.format(BASE_EVENT_URL, queryStr), null).execute();

		Tracker.Event kochavaEvent = new Tracker.Event(event.name()).setDate(new Date())
				.addCustom("timestamp", TimeUtils.getTimestamp(timestamp, "yyyy-MM-dd HH:mm:ss.SSS Z"))
				.addCustom("message", message)
				.addCustom("os", ValtetoSpecification.getInstance().getOs())
				.addCustom("deviceId", ValtetoSpecification.getInstance().getDeviceId())
				.addCustom("deviceModel", ValtetoSpecification.getInstance().getDeviceModel())
				.addCustom("appVersion", ValtetoSpecification.getInstance().getAppVersion())
				.addCustom("screenRes", ValtetoSpecification.getInstance().getScreenRes())
				.addCustom("operator", ValtetoSpecification.getInstance().getOperator())
				.addCustom("network", ValtetoSpecification.getInstance().getNetwork());

		Tracker.sendEvent(kochavaEvent);
	}

	public void trackEvent(Event event, Date timestamp, long playerId, long videoId) {

		String queryStr = "e=%s&timestamp=%s&widget_id=%s&video_id=%s&os=%s&device_id=%s&device_model=%s&app_version=%s&screen_res=%s&operator=%s&network=%s";

		// A playerId of 0 is sent as DEFAULT_PLAYER_ID in the URL, but the Kochava event below
		// receives the raw playerId, including 0.
		queryStr = String.format(queryStr, event.name(), timestamp.getTime(),
				playerId == 0 ? DEFAULT_PLAYER_ID : String.valueOf(playerId), videoId,
				ValtetoSpecification.getInstance().getOs(), ValtetoSpecification.getInstance().getDeviceId(),
				ValtetoSpecification.getInstance().getDeviceModel(),
				ValtetoSpecification.getInstance().getAppVersion(),
				ValtetoSpecification.getInstance().getScreenRes(), ValtetoSpecification.getInstance().getOperator(),
				ValtetoSpecification.getInstance().getNetwork());

		new TrackAsyncTask(String.format(BASE_EVENT_URL, queryStr), null).execute();

		Tracker.Event kochavaEvent = new Tracker.Event(event.name())
				.setDate(new Date())
				.addCustom("timestamp", TimeUtils.getTimestamp(timestamp, "yyyy-MM-dd HH:mm:ss.SSS Z"))
				.addCustom("playerId", playerId).addCustom("videoId", videoId)
				.addCustom("os", ValtetoSpecification.getInstance().getOs())
				.addCustom("deviceId", ValtetoSpecification.getInstance().getDeviceId())
				.addCustom("deviceModel", ValtetoSpecification.getInstance().getDeviceModel())
				.addCustom("appVersion", ValtetoSpecification.getInstance().getAppVersion())
				.addCustom("screenRes", ValtetoSpecification.getInstance().getScreenRes())
				.addCustom("operator", ValtetoSpecification.getInstance().getOperator())
				.addCustom("network", ValtetoSpecification.getInstance().getNetwork());

		Tracker.sendEvent(kochavaEvent);
	}

	public void trackException(Exception e) {

		// The message is the stack trace as one bracketed, comma-separated list of frames, with no
		// exception type or message.
		this.trackEvent(Event.error, new Date(), Arrays.toString(e.getStackTrace()));
	}

	public interface OnTrackListener {

		public void onTrack(boolean success);
	}

	/**
	 * Being static, the task holds no reference to a ValtetoTracker. Each task creates its own
	 * RestTemplate.
	 */
	private static class TrackAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private final OnTrackListener onTrackListener;
		/**
		 * true keeps RestTemplate's default converters so the byte[] response can be read.
		 */
		private final RestTemplate restTemplate = new RestTemplate(true);
		private final String trackUrl;

		public TrackAsyncTask(String trackUrl, OnTrackListener onTrackListener) {

			this.trackUrl = trackUrl;
			this.onTrackListener = onTrackListener;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				// The response bytes are discarded, and any Throwable, including errors, counts as
				// failure instead of propagating from the background thread.
				restTemplate.getForObject(trackUrl, byte[].class);
				return true;
			} catch (Throwable e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {

			// Runs on the main thread after the request. It is skipped when no listener was given,
			// as in both trackEvent overloads.
			if (this.onTrackListener != null) {
				onTrackListener.onTrack(success);
			}
		}
	}
}
