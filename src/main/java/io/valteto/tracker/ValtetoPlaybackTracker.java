/*
 * Turns player callbacks into tracker events, reporting start, end and a stop that follows
 * progress. Progress is reported only when its rounded quartile changes. It keeps one piece of
 * state, the last reported quartile, and forwards each event to the ValtetoTracker singleton,
 * which must already be initialized.
 */
package io.valteto.tracker;

import android.util.Log;

import java.util.Date;

public class ValtetoPlaybackTracker {

	/**
	 * -1 means no quartile has been reported since construction or the last stop.
	 */
	private int currentQuartile = -1;

	public void onPlayerStart(long playerId, long videoId) {

		trackPlaybackProgress(ValtetoTracker.Event.video_start, playerId, videoId);
	}

	public void onPlayerStop(long playerId, long videoId) {

		// A stop is sent only after some progress was reported, and it resets the state so the
		// next progress re-sends its quartile.
		if (currentQuartile != -1) {
			currentQuartile = -1;
			trackPlaybackProgress(ValtetoTracker.Event.video_stop, playerId, videoId);
		}
	}

	public void onPlayerEnd(long playerId, long videoId) {

		trackPlaybackProgress(ValtetoTracker.Event.video_end, playerId, videoId);
	}

	public void onPlayerPlaybackProgress(int percent, long playerId, long videoId) {

		int calculatedQuartile = calculateQuartile(percent);
		// Repeated percents within one quartile send nothing, for example 30 and 35 both round to
		// 1.
		if (currentQuartile != calculatedQuartile) {

			currentQuartile = calculatedQuartile;

			switch (currentQuartile) {
			case 0:
				trackPlaybackProgress(ValtetoTracker.Event.quartile_0, playerId, videoId);
				break;
			case 1:
				trackPlaybackProgress(ValtetoTracker.Event.quartile_1, playerId, videoId);
				break;

			case 2:
				trackPlaybackProgress(ValtetoTracker.Event.quartile_2, playerId, videoId);
				break;
			case 3:
				trackPlaybackProgress(ValtetoTracker.Event.quartile_3, playerId, videoId);
				break;
			case 4:
				trackPlaybackProgress(ValtetoTracker.Event.quartile_4, playerId, videoId);
				break;
			default:
				break;
			}
		}
	}

	private int calculateQuartile(int percent) {

		// Rounds to the nearest quartile, e.g. 12 gives 0, 13 gives 1 and 88 gives 4. A value such
		// as 113 gives 5, which hits the default case but still updates currentQuartile.
		return Math.round(percent / 25.0f);
	}

	private void trackPlaybackProgress(ValtetoTracker.Event event, long playerId, long videoId) {

		Log.d("ValtetoTracker", event.name());
		ValtetoTracker.getInstance().trackEvent(event, new Date(), playerId, videoId);
	}
}
