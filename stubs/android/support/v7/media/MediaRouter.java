package android.support.v7.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for mediarouter-v7's MediaRouter. It holds the phone's own (default) route and the
 * routes a provider publishes (the Cast stand-in publishes its devices), selects one at a time
 * and tells the callbacks whose selector the route matches.
 */
public final class MediaRouter {

    private static MediaRouter instance;

    private final List<RouteInfo> routes = new ArrayList<>();
    private final Map<Callback, MediaRouteSelector> callbacks = new LinkedHashMap<>();
    private final RouteInfo defaultRoute;
    private RouteInfo selectedRoute;

    private MediaRouter() {
        defaultRoute = new RouteInfo(this, "Phone", RouteInfo.DEVICE_TYPE_UNKNOWN, null);
        routes.add(defaultRoute);
        selectedRoute = defaultRoute;
    }

    /**
     * One router serves every context and is never reset, while the library keeps one per context
     * and throws on a null context.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null) {
            instance = new MediaRouter();
        }
        return instance;
    }

    public List<RouteInfo> getRoutes() {
        return Collections.unmodifiableList(routes);
    }

    public RouteInfo getSelectedRoute() {
        return selectedRoute;
    }

    public void addCallback(MediaRouteSelector selector, Callback callback) {
        callbacks.put(callback, selector);
    }

    /**
     * How a route provider offers a device.
     */
    public void publishRoute(String name, int deviceType, String controlCategory) {
        routes.add(new RouteInfo(this, name, deviceType, controlCategory));
    }

    /**
     * No check that the route is enabled or non-null here, both of which the library enforces.
     */
    public void selectRoute(RouteInfo route) {
        if (route == selectedRoute) {
            return;
        }
        RouteInfo previous = selectedRoute;
        selectedRoute = route;
        for (Map.Entry<Callback, MediaRouteSelector> entry : new ArrayList<>(callbacks.entrySet())) {
            if (previous.matchesSelector(entry.getValue())) {
                entry.getKey().onRouteUnselected(this, previous);
            }
            if (route.matchesSelector(entry.getValue())) {
                entry.getKey().onRouteSelected(this, route);
            }
        }
    }

    /**
     * Goes back to the phone's own route.
     */
    public void unselect(int reason) {
        // The reason argument is ignored.
        selectRoute(defaultRoute);
    }

    public static abstract class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }

    public static class RouteInfo {
        public static final int DEVICE_TYPE_UNKNOWN = 0;
        public static final int DEVICE_TYPE_TV = 1;
        public static final int DEVICE_TYPE_SPEAKER = 2;

        private final MediaRouter router;
        private final String name;
        private final int deviceType;
        private final String controlCategory;

        RouteInfo(MediaRouter router, String name, int deviceType, String controlCategory) {
            this.router = router;
            this.name = name;
            this.deviceType = deviceType;
            this.controlCategory = controlCategory;
        }

        public String getName() {
            return name;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public boolean isDefault() {
            return this == router.defaultRoute;
        }

        public boolean matchesSelector(MediaRouteSelector selector) {
            return controlCategory != null && selector != null && selector.hasControlCategory(controlCategory);
        }

        public void select() {
            router.selectRoute(this);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
