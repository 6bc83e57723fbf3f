/*
 * Fragment that hosts one tab inside R.id.valtetoContainer in its inflated layout. initWith picks
 * the content fragment class from the FragmentType, adds it as a child fragment, records it in the
 * ValtetoBackStack and calls its load method. The back stack's change callback passes every push
 * and pop on to the OnContentChangedListener, if one is set. onBackPressed pops at most one pushed
 * fragment at a time.
 */
package io.valteto.ui.valteto_main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.valteto.R;
import io.valteto.ui.ValtetoDiscoveryFragment;
import io.valteto.ui.channels_info.ValtetoChannelsInfoFragment;
import io.valteto.ui.rich_playlist.ValtetoRichPlaylistFragment;

/**
 * One tab: a content fragment, and the fragments pushed over it on its own back stack.
 */
public class ValtetoFragment extends Fragment {

    /**
     * The Runnable looks up onContentChangedListener each time it runs, so a listener set after
     * construction still hears of changes; while none is set, changes go unreported.
     */
    private final ValtetoBackStack valtetoBackStack = new ValtetoBackStack(this,
            R.id.valtetoContainer, new Runnable() {
        @Override
        public void run() {
            if (onContentChangedListener != null) {
                onContentChangedListener.onContentChanged(valtetoBackStack, valtetoBackStack.getCurrentFragment());
            }
        }
    });

    private OnContentChangedListener onContentChangedListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.valteto_fragment_main, container, false);
    }

    /**
     * Creates the content fragment for the type, shows it and hands it the URL to load.
     */
    public void initWith(FragmentType fragmentType, String url, ContentType contentType) {
        Fragment content;
        // Any type other than the two named cases, for example DISCOVERY_FRAGMENT, gets a
        // ValtetoDiscoveryFragment.
        switch (fragmentType) {
            case RICH_PLAYLIST_FRAGMENT:
                content = new ValtetoRichPlaylistFragment();
                break;
            case CHANNELS_PLAYLIST_FRAGMENT:
                content = new ValtetoChannelsInfoFragment();
                break;
            default:
                content = new ValtetoDiscoveryFragment();
                break;
        }
        // commit only schedules the transaction, so the content fragment may not be attached yet
        // when load is called below.
        getChildFragmentManager().beginTransaction().add(R.id.valtetoContainer, content).commit();
        // Must come before any push, since getCurrentFragment falls back to this content when
        // nothing is pushed. Each content class must implement ContentLoader, or the cast below
        // throws ClassCastException.
        valtetoBackStack.setContent(content);
        ((ContentLoader) content).load(url, contentType);
    }

    public boolean isEmpty() {
        // True until initWith has run; pushing fragments alone does not change it.
        return valtetoBackStack.getContent() == null;
    }

    public ValtetoBackStack getValtetoBackStack() {
        return valtetoBackStack;
    }

    /**
     * Pops one pushed fragment and returns true, or returns false when nothing is pushed.
     */
    public boolean onBackPressed() {
        // Returns false when nothing is pushed, so the caller can handle the back press itself.
        return valtetoBackStack.pop();
    }

    public void setOnContentChangedListener(OnContentChangedListener onContentChangedListener) {
        this.onContentChangedListener = onContentChangedListener;
    }
}
