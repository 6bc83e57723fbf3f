/*
 * Trending page: once its views are bound, an empty fragment loads playlist information from its
 * syndication feed and shows it in the discovery layout.
 */
package io.valteto.valteto.pages;

import io.valteto.ui.valteto_main.ContentType;
import io.valteto.ui.valteto_main.FragmentType;
import io.valteto.ui.valteto_main.ValtetoFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment
public class TrendingFragment extends ValtetoFragment {
    @AfterViews
    void initContent() {
        // Initialisation happens only while isEmpty() holds, leaving existing content in place.
        if (isEmpty()) {
            initWith(FragmentType.DISCOVERY_FRAGMENT
                    , "https://platform.streamco.example/v1/syndication/a/14/w/279"
                    , ContentType.PLAYLIST_INFO);
        }
    }
}
