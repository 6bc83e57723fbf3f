package io.valteto.ui.valteto_main;

import java.util.ArrayList;

/**
 * A content fragment that loads what several URLs answer.
 */
public interface ContentsLoader {
    void load(ArrayList<String> urls, ContentType contentType);
}
