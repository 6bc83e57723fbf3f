package io.valteto.ui.valteto_main;

/**
 * What a content URL answers with, and so which request a content fragment makes for it.
 */
public enum ContentType {
    PLAYLIST,
    PLAYLIST_INFO,
    RICH_PLAYLIST,
    CHANNELS_INFO
}
