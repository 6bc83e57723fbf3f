package android.support.v7.media;

import java.util.HashSet;
import java.util.Set;

// Stand-in for mediarouter-v7 (see MediaRouter): the control categories a route must offer.
public final class MediaRouteSelector {

    private final Set<String> controlCategories = new HashSet<>();

    public boolean hasControlCategory(String category) {
        return controlCategories.contains(category);
    }

    public static final class Builder {
        private final MediaRouteSelector selector = new MediaRouteSelector();

        public Builder addControlCategory(String category) {
            selector.controlCategories.add(category);
            return this;
        }

        /**
         * Later adds still change this same selector, unlike the library's fresh copy.
         */
        public MediaRouteSelector build() {
            return selector;
        }
    }
}
