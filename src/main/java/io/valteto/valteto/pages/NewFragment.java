/*
 * New page: once its views are bound, an empty fragment loads a playlist feed requested with
 * recent sorting and shows it in the discovery layout.
 */
package io.valteto.valteto.pages;

import io.valteto.ui.valteto_main.ContentType;
import io.valteto.ui.valteto_main.FragmentType;
import io.valteto.ui.valteto_main.ValtetoFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment
public class NewFragment extends ValtetoFragment {
    @AfterViews
    void initContent() {
        // The isEmpty() guard keeps content the fragment already has from being reloaded.
        if (isEmpty()) {
            initWith(FragmentType.DISCOVERY_FRAGMENT
                    , "https://platform.streamco.example/v1/syndication/v?sort=recent"
                    , ContentType.PLAYLIST);
        }
    }
}
