/*
 * Keeps shared constant values in one place: the log tag, the Cast meta-data key, syndication
 * endpoints, timing values and preference keys.
 */
package io.valteto;

public final class Constants {
    public static final String LOGTAG = "Valteto";

    public static final String KOCHAVA_APP_ID = "<KOCHAVA_APP_ID>";

    /**
     * This is a meta-data key, not an id: CastOptionsProvider looks it up in the manifest to find
     * the receiver application id.
     */
    public static final String CAST_APP_ID = "io.valteto.cast.APPLICATION_ID";

    public static final String CONTENT_TYPE_VIDEO = "video/mp4";

    public static final String API_RICH_PLAYLIST = "https://platform.example/v1/syndication/rp";
    public static final String API_CHANNELS_PLAYLIST = "https://platform.example/v1/syndication/c";
    /**
     * Tokens in braces, such as {playlistId}, {videoId}, {term} and {tags}, must have a value put
     * in their place before the address can be requested.
     */
    public static final String API_PLATFORM_URL_VIDEOS_BY_PLAYLIST_ID = "https://platform.example/v1/syndication/a/14/w/{playlistId}";
    public static final String API_PLATFORM_URL_NEW_VIDEOS = "https://platform.example/v1/syndication/v?sort=recent";
    public static final String API_PLATFORM_URL_VIDEOS_RELATED = "https://platform.example/v1/syndication/v/{videoId}/related";
    public static final String API_PLATFORM_URL_VIDEOS_BY_TERM = "https://platform.example/v1/syndication/v?type=search&engine=keyword&term={term}";
    public static final String API_PLATFORM_URL_SEARCH_BY_TAG = "https://platform.example/v1/syndication/v?q=tags:{tags}";

    public static final String API_AD_CONFIG = "https://platform.example/v1/syndication/a/14/w/317";

    public static final String API_PLATFORM_URL_VIDEOS_TRENDING = "https://platform.example/v1/syndication/a/14/w/279";

    public static final String[] VALTETO_PLAYLIST_INFO_URLS = {
                                "https://platform.example/v1/syndication/a/14/w/102",
                                "https://platform.example/v1/syndication/a/14/w/103",
                                "https://platform.example/v1/syndication/a/14/w/104",
                                "https://platform.example/v1/syndication/a/14/w/105",
                                "https://platform.example/v1/syndication/a/14/w/106"
    };
    /**
     * Read together with the next line, 5 counts spaced 1000 ms apart span 5000 ms.
     */
    public static final long NEXT_VIDEO_TIMER_COUNT = 5;
    public static final long NEXT_VIDEO_TIMER_DELAY_MS = 1000; // 1s
    public static final long DEFAULT_TEST_DELAY_MS = 2000; // 2s
    public static final int PLAY_ITEM_ON_ACTIVATION_DELAY_MS = 500;

    public static final long PLAYLIST_INIT_SCROLL_DELAY_MS = 300;

    public static final String PRELOAD_FILE_NAME = "preload";
    /**
     * This is a double, unlike the long and int timing values beside it. Its _S suffix marks
     * seconds, where the others use _MS.
     */
    public static final double CAST_PLAYER_PRELOAD_S = 20;
    public static final long GOOGLECAST_PLAYER_PROCESS_STATUS_DELAY_MS = 350;

    /**
     * Changing any of these strings changes the key under which its value is read or written.
     */
    public static final String PREFERENCES_AD_PLAYER = "AdPlayer";
    public static final String PREFERENCES_AD_INTERVAL = "adInterval";
    public static final String PREFERENCES_FIRST_AD = "firstAd";
    public static final String PREFERENCES_AD_TAG = "adTag";
    public static final String PREFERENCES_AD_VIDEO_PLAY_COUNT = "videoPlayCount";

    public static final int HIDE_MEDIA_CONTROL_ELEMENTS_TIMEOUT = 3200;
}
