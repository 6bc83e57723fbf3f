package android.support.v7.app;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for mediarouter-v7's chooser: lists the routes that pass onFilterRoute, and selects
 * the one tapped.
 */
public class MediaRouteChooserDialog extends AppCompatDialog {

    private final MediaRouter router;
    private MediaRouteSelector selector;
    private final List<MediaRouter.RouteInfo> routes = new ArrayList<>();

    public MediaRouteChooserDialog(@NonNull Context context) {
        this(context, 0);
    }

    public MediaRouteChooserDialog(@NonNull Context context, int theme) {
        super(context, theme);
        router = MediaRouter.getInstance(context);
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
    }

    /**
     * By default a route is listed when it is not the phone's own and offers the selector's
     * categories.
     */
    public boolean onFilterRoute(@NonNull MediaRouter.RouteInfo route) {
        // Unlike the library, which also requires the route to be enabled, only the default route
        // and the selector are checked here.
        return !route.isDefault() && route.matchesSelector(selector);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Cast to");
        // The list is built once and left unsorted, while the library sorts routes by name and
        // refreshes as they change.
        for (MediaRouter.RouteInfo route : router.getRoutes()) {
            if (onFilterRoute(route)) {
                routes.add(route);
            }
        }
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, routes));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                routes.get(position).select();
                dismiss();
            }
        });
        setContentView(list);
    }
}
