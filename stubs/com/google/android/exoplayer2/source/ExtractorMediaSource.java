package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for ExoPlayer 2's ExtractorMediaSource (2.4-era API): see SimpleExoPlayer. Loading
 * fetches the media (following redirects) and reads its duration from the MP4 movie header.
 */
public final class ExtractorMediaSource implements MediaSource {

    public interface EventListener {    }

    private final Uri uri;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
            ExtractorsFactory extractorsFactory, Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
    }

    /**
     * Reads the boxes of the file down to moov/mvhd and returns duration / timescale in ms.
     */
    public long loadDurationMs() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
        try (InputStream body = conn.getInputStream()) {
            DataInputStream in = new DataInputStream(body);
            while (true) {
                long size = in.readInt() & 0xffffffffL;
                String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "US-ASCII");
                if (type.equals("moov")) {
                    continue;
                }
                if (type.equals("mvhd")) {
                    int version = in.readByte();
                    in.readFully(new byte[version == 1 ? 19 : 11]);
                    long timescale = in.readInt() & 0xffffffffL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    return duration * 1000 / timescale;
                }
                in.readFully(new byte[(int) size - 8]);
            }
        } finally {
            conn.disconnect();
        }
    }
}
