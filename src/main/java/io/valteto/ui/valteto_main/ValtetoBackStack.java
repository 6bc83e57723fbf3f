package io.valteto.ui.valteto_main;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragments pushed over a tab's content fragment, kept among the host's child fragments.
 * Only the top one is attached: pushing detaches the one below, popping removes the top and
 * attaches the one below again.
 */
public class ValtetoBackStack {

    private final Fragment host;
    private final int containerId;
    private final Runnable onChanged;
    private final List<Fragment> fragments = new ArrayList<>();
    private Fragment content;

    ValtetoBackStack(Fragment host, int containerId, Runnable onChanged) {
        this.host = host;
        this.containerId = containerId;
        this.onChanged = onChanged;
    }

    void setContent(Fragment content) {
        this.content = content;
    }

    Fragment getContent() {
        return content;
    }

    public void putContentOnTop(Fragment fragment) {
        Fragment current = getCurrentFragment();
        if (current != null) {
            host.getChildFragmentManager().beginTransaction().detach(current).commit();
        }
        host.getChildFragmentManager().beginTransaction().add(containerId, fragment).commit();
        fragments.add(fragment);
        onChanged.run();
    }

    /**
     * Removes the top pushed fragment and shows the one below. Returns false when nothing is
     * pushed.
     */
    boolean pop() {
        if (fragments.isEmpty()) {
            return false;
        }
        Fragment top = fragments.remove(fragments.size() - 1);
        host.getChildFragmentManager().beginTransaction().remove(top).commit();
        Fragment current = getCurrentFragment();
        if (current != null) {
            host.getChildFragmentManager().beginTransaction().attach(current).commit();
        }
        onChanged.run();
        return true;
    }

    /**
     * The top pushed fragment, or the content fragment when nothing is pushed.
     */
    public Fragment getCurrentFragment() {
        return fragments.isEmpty() ? content : fragments.get(fragments.size() - 1);
    }

    public boolean isCurrentBackStackEmpty() {
        return fragments.isEmpty();
    }
}
