/*
 * Video model adding display helpers on top of the generated VideoModel. They pick the tallest
 * thumbnail, pick the shortest playable content, and format the duration and update time as text.
 * CREATOR also serves typed-list reading, such as in Playlist's Parcel constructor.
 */
package io.valteto.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.valteto.Constants;
import io.valteto.model.generated.VideoModel;
import io.valteto.tracker.ValtetoTracker;
import io.valteto.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class Video extends VideoModel implements Parcelable {
    private Video(Parcel in) {
        super(in);
    }

    public Video() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getOptimalThumbnail() {

        String optimalThumb;

        // With no thumbnails, this falls back to the dynamic thumbnail URL and returns an empty
        // string when that is null.
        if (getThumbnails().isEmpty()) {
            optimalThumb = getDynamicThumbnailUrl();
            if (optimalThumb == null) {
                optimalThumb = "";
            }

        } else {
            // Sorting a copy leaves the stored thumbnail order unchanged.
            ArrayList<VideoThumbnail> videoThumbs = new ArrayList<>(getThumbnails());
            Collections.copy(videoThumbs, getThumbnails());
            Collections.sort(videoThumbs, new Comparator<VideoThumbnail>() {
                @Override
                public int compare(VideoThumbnail lhs, VideoThumbnail rhs) {
                    // Sorts by descending height, so index 0 is the tallest; heights 360 and 720
                    // sort as 720 first.
                    return (int) (rhs.getHeight() - lhs.getHeight());
                }
            });
            optimalThumb = videoThumbs.get(0).getUrl();
        }

        return optimalThumb;
    }

    public VideoContent getOptimalContent() throws Exception {
        if (getContents().isEmpty()) {
            throw new Exception("Empty contents");
        }

        ArrayList<VideoContent> videoContents = new ArrayList<>(getContents());
        Collections.copy(videoContents, getContents());
        // Sorts by ascending height, then returns the first entry whose type is video; with no
        // video entry, it returns the shortest content of any type. For example, image 240, video
        // 480 and video 720 give video 480.
        Collections.sort(videoContents, new Comparator<VideoContent>() {
            @Override
            public int compare(VideoContent lhs, VideoContent rhs) {
                return (int) (lhs.getHeight() - rhs.getHeight());
            }
        });

        for (VideoContent content : videoContents) {
            if (content.getType().equals(Constants.CONTENT_TYPE_VIDEO)) {
                return content;
            }
        }

        return videoContents.get(0);
    }

    public String getDurationString() {
        String pattern;

        Calendar calendar =  Calendar.getInstance();
        // Clearing sets the calendar to its zero point, so after adding the duration in seconds
        // the fields read as elapsed time. For example, 3725 seconds gives hour 1, so the pattern
        // is HH:mm:ss and the result is "01:02:05"; 90 seconds gives "01:30".
        calendar.clear();
        calendar.add(Calendar.SECOND, (int) getDuration());
        int hours = calendar.get(Calendar.HOUR);
        if (hours > 0) {
            pattern = "HH:mm:ss";
        } else {
            pattern = "mm:ss";
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        return dateFormat.format(calendar.getTime());
    }

    public String getRelativeTimeSpanString() {
        String updatedString;

        if (getUpdatedAt() == null) {
            updatedString = "";
        } else {
            try {
                // The timestamp carries English day and month names plus a zone offset, so it is
                // parsed with Locale.ENGLISH and then made relative to the current time.
                SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
                Date videoDate = format.parse(getUpdatedAt());
                Date now = new Date();
                updatedString = TimeUtils.toRelative(videoDate, now);
            } catch (ParseException e) {
                e.printStackTrace();
                ValtetoTracker.getInstance().trackException(e);

                updatedString = getUpdatedAt();
            }
        }

        return updatedString;
    }


    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
