package io.valteto.valteto.pages;

import android.support.v4.app.Fragment;

/**
 * A tab without the shared header. MainActivity hides the header while it is shown.
 */
public class SettingsFragment extends Fragment {
}
