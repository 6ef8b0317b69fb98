// Stand-in for com.google.android.gms.auth.api.AuthProxy (play-services-auth-base): the proxy API handles that Auth reads; the app uses no proxy.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.proxy.ProxyApi;
import com.google.android.gms.common.api.Api;

public final class AuthProxy {
    public static final Api<AuthProxyOptions> API = null;
    public static final ProxyApi ProxyApi = null;
}
