package io.valteto.ui.valteto_main;

/**
 * The content fragment a ValtetoFragment creates for its tab.
 */
public enum FragmentType {
    RICH_PLAYLIST_FRAGMENT,
    DISCOVERY_FRAGMENT,
    CHANNELS_PLAYLIST_FRAGMENT
}
