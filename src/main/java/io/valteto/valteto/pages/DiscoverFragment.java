package io.valteto.valteto.pages;

import io.valteto.Constants;
import io.valteto.ui.valteto_main.ContentType;
import io.valteto.ui.valteto_main.FragmentType;
import io.valteto.ui.valteto_main.ValtetoFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment
public class DiscoverFragment extends ValtetoFragment {
    @AfterViews
    void initContent() {
        if (isEmpty()) {
            // Uses the first entry of VALTETO_PLAYLIST_INFO_URLS, so that array must hold at
            // least one URL or this throws.
            initWith(FragmentType.DISCOVERY_FRAGMENT
                    , Constants.VALTETO_PLAYLIST_INFO_URLS[0]
                    , ContentType.PLAYLIST_INFO);
        }
    }
}
