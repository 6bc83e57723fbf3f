package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;

/**
 * Stand-in for the Cast framework, standing for one Cast device on the network: a living-room TV
 * and a speaker are offered to the media router. The options come from the OptionsProvider class
 * that the app's manifest names, as with the real framework. Selecting a route starts a
 * CastSession, whose RemoteMediaClient plays the loaded queue (see RemoteMediaClient);
 * unselecting it ends the session.
 */
public class CastContext {

    public static final String OPTIONS_PROVIDER_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext instance;

    private final CastOptions castOptions;
    private final SessionManager sessionManager;
    private final MediaRouteSelector selector;

    private CastContext(Context appContext) throws Exception {
        ApplicationInfo ai = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
                PackageManager.GET_META_DATA);
        String providerName = ai.metaData.getString(OPTIONS_PROVIDER_KEY);
        OptionsProvider provider = (OptionsProvider) Class.forName(providerName).getDeclaredConstructor().newInstance();
        castOptions = provider.getCastOptions(appContext);
        sessionManager = new SessionManager(castOptions);
        String category = CastMediaControlIntent.categoryForCast(castOptions.getReceiverApplicationId());
        selector = new MediaRouteSelector.Builder().addControlCategory(category).build();

        MediaRouter router = MediaRouter.getInstance(appContext);
        router.publishRoute("Living Room TV", MediaRouter.RouteInfo.DEVICE_TYPE_TV, category);
        router.publishRoute("Kitchen Speaker", MediaRouter.RouteInfo.DEVICE_TYPE_SPEAKER, category);
        router.addCallback(selector, new MediaRouter.Callback() {
            @Override
            public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
                sessionManager.startSession(route.getName());
            }

            @Override
            public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
                sessionManager.endCurrentSession(true);
            }
        });
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            try {
                instance = new CastContext(context.getApplicationContext());
            } catch (Exception e) {
                throw new IllegalStateException("Failed to load the options provider", e);
            }
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public MediaRouteSelector getMergedSelector() {
        return selector;
    }

    public void registerLifecycleCallbacksBeforeIceCreamSandwich(FragmentActivity activity, Bundle savedInstanceState) {
    }
}
