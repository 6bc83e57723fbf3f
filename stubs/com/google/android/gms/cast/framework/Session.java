package com.google.android.gms.cast.framework;

// Stand-in for the Cast framework (see CastContext).
public abstract class Session {
}
