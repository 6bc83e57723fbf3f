/*
 * Tags a result with its request id, when it is a ResponseHolder or RichPlaylist, and posts it as
 * a sticky event on the default EventBus.
 */
package io.valteto.rest;

import io.valteto.model.RichPlaylist;

import org.greenrobot.eventbus.EventBus;

public final class EventBusPoster {

	public static void postSticky(long requestId, Object event) {
		if (event instanceof ResponseHolder) {
			((ResponseHolder) event).setRequestId(requestId);
		} else if (event instanceof RichPlaylist) {
			((RichPlaylist) event).setRequestId(requestId);
		}
		EventBus.getDefault().postSticky(event);
	}
}
