/*
 * Sets up one shared Picasso instance, backed by an HTTP/1.1 OkHttp client with a disk cache and a
 * bounded memory cache. It then loads images into ImageViews, fit to the view's size and
 * centre-cropped. init must run once before getInstance, which otherwise throws. The constructor
 * registers the built Picasso as the library singleton, and every load and cancel call reaches it
 * through Picasso.with(null). Load failures are only logged.
 */
package io.valteto;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.util.Collections;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class ValtetoPicasso implements Picasso.Listener {
    /**
     * Picasso's LruCache reads this as a byte budget, so about 240 KB of decoded bitmaps are kept
     * in memory. The disk cache below is about 250 MB.
     */
    private final static int memoryCacheMaxSize = 240000;
    private final static int cacheDirMaxSize = 250000000;

    //region Singleton
    private static ValtetoPicasso ourInstance;

    public static ValtetoPicasso getInstance() {
        if (ourInstance == null) {
            throw new NullPointerException();
        } else {
            return ourInstance;
        }
    }

    public static void init(Context context) {
        if (ourInstance == null) {
            ourInstance = new ValtetoPicasso(context);
        }
    }

    private ValtetoPicasso(Context context) {
        Context appContext = context.getApplicationContext();

        OkHttpClient client = new OkHttpClient.Builder()
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .cache(new Cache(context.getCacheDir(), cacheDirMaxSize))
                .build();

        Picasso picasso = new Picasso.Builder(appContext)
                .downloader(new OkHttp3Downloader(client))
                .memoryCache(new LruCache(memoryCacheMaxSize))
                .listener(this)
                .build();

        // Installing this singleton is what lets Picasso.with(null) below work, since that call
        // then returns this instance without using the context.
        Picasso.setSingletonInstance(picasso);
    }
    //endregion

    @Override
    public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
        Log.e("ValtetoPicasso", "Error while loading thumbnail", e);
    }

    public void load(String path, ImageView target) {
        load(path, target, null);
    }

    public void load(String path, ImageView target, Callback callback) {
        // Cancelling first stops an earlier request for a reused ImageView from landing after this
        // one. With an empty path, only the cancel happens and the view keeps what it shows.
        Picasso.with(null).cancelRequest(target);
        if (!TextUtils.isEmpty(path)) {
            Picasso.with(null)
                    .load(path)
                    .fit()
                    .centerCrop()
                    .into(target, callback);
        }
    }

    public void load(String path, Drawable placeholderDrawable, ImageView target) {
        load(path, placeholderDrawable, target, null);
    }

    public void load(String path, Drawable placeholderDrawable, ImageView target, Callback callback) {
        Picasso.with(null).cancelRequest(target);
        if (!TextUtils.isEmpty(path)) {
            Picasso.with(null)
                    .load(path)
                    .fit()
                    .centerCrop()
                    .placeholder(placeholderDrawable)
                    .into(target, callback);
        }
    }

    public void cancel(ImageView target) {
        Picasso.with(null).cancelRequest(target);
    }
}
