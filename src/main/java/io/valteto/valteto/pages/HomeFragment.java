/*
 * Home page: once its views are bound, an empty fragment configures itself to load rich playlists
 * from the rich-playlist syndication feed in the rich-playlist layout.
 */
package io.valteto.valteto.pages;

import io.valteto.ui.valteto_main.ContentType;
import io.valteto.ui.valteto_main.FragmentType;
import io.valteto.ui.valteto_main.ValtetoFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment
public class HomeFragment extends ValtetoFragment {
    @AfterViews
    void initContent() {
        // Only an empty fragment is initialised, so existing content survives when the view is
        // built again.
        if (isEmpty()) {
            initWith(FragmentType.RICH_PLAYLIST_FRAGMENT
                    , "https://platform.streamco.example/v1/syndication/rp"
                    , ContentType.RICH_PLAYLIST);
        }
    }
}
