package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

// Stand-in for the Cast framework (see CastContext): the app's class named in the manifest that
// supplies the cast options.
public interface OptionsProvider {
    CastOptions getCastOptions(Context appContext);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
