package io.valteto.ui.valteto_main;

/**
 * A content fragment that loads what one URL answers.
 */
public interface ContentLoader {
    void load(String url, ContentType contentType);
}
