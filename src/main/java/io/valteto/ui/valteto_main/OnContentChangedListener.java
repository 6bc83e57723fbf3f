package io.valteto.ui.valteto_main;

import android.support.v4.app.Fragment;

/**
 * Told of every push onto and pop from a tab's back stack, with the fragment now on top.
 */
public interface OnContentChangedListener {
    void onContentChanged(ValtetoBackStack currentValtetoBackStack, Fragment currentTopFragment);
}
