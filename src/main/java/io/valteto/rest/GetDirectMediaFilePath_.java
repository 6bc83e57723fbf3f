/*
 * Concrete subclass of GetDirectMediaFilePath made through a static factory; it moves the listener
 * callback onto the UI thread.
 */
package io.valteto.rest;

import android.content.Context;

import org.androidannotations.api.UiThreadExecutor;

public final class GetDirectMediaFilePath_ extends GetDirectMediaFilePath {
    private Context context_;

    private GetDirectMediaFilePath_(Context context_) {
        this.context_ = context_;
        init_();
    }

    public static GetDirectMediaFilePath_ getInstance_(Context context) {
        // Returns a fresh instance on each call, since a thread cannot be started twice.
        return new GetDirectMediaFilePath_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    protected void onPostExecute() {
        // Queues the base callback on the UI thread with no delay, so the listener is not called
        // on the worker thread that ran run.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GetDirectMediaFilePath_.super.onPostExecute();
            }
        }, 0L);
    }
}
