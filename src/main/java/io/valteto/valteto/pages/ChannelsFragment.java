/*
 * Channels page: once its views are bound, an empty fragment configures itself to load channel
 * information from the channels syndication feed in the channels-playlist layout.
 */
package io.valteto.valteto.pages;

import io.valteto.ui.valteto_main.ContentType;
import io.valteto.ui.valteto_main.FragmentType;
import io.valteto.ui.valteto_main.ValtetoFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment
public class ChannelsFragment extends ValtetoFragment {
    @AfterViews
    void initContent() {
        // Initialisation runs only while isEmpty() is true, so content already held is not
        // replaced.
        if (isEmpty()) {
            initWith(FragmentType.CHANNELS_PLAYLIST_FRAGMENT
                    , "https://platform.streamco.example/v1/syndication/c"
                    , ContentType.CHANNELS_INFO);
        }
    }
}
