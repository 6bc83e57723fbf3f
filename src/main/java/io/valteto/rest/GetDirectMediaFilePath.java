/*
 * Resolves a media URL on a background thread by reading the Location header of the first response
 * without following it, then hands the resolved path, the original path, or null on failure to the
 * listener unless cancel was called first.
 */
package io.valteto.rest;

import android.text.TextUtils;

import io.valteto.tracker.ValtetoTracker;

import java.net.HttpURLConnection;
import java.net.URL;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class GetDirectMediaFilePath extends Thread {

	private String path;
	private DirectMediaPathListener listener;
	private boolean cancelled;

	public void get(String path, DirectMediaPathListener listener) {
		this.path = path;
		this.listener = listener;
		// Thread.start may run only once per thread object, so each instance serves a single get
		// call.
		start();
	}

	@Override
	public void run() {
		if (!isCancelled()) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
				conn.setInstanceFollowRedirects(false);
				String realPath = conn.getHeaderField("Location");
				// When the server does not redirect there is no Location header, so the original
				// path is kept.
				if (!TextUtils.isEmpty(realPath))
					path = realPath;
			} catch (Exception e) {
				e.printStackTrace();
				ValtetoTracker.getInstance().trackException(e);
				path = null;
			}
			onPostExecute();
		}
	}

	@UiThread
	protected void onPostExecute() {
		if (!isCancelled() && listener != null)
			listener.onGetDirectPath(path);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void cancel() {
		listener = null;
		cancelled = true;
	}

	public interface DirectMediaPathListener {
		void onGetDirectPath(String path);
	}
}
