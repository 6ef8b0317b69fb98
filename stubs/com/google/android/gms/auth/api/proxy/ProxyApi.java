// Stand-in for com.google.android.gms.auth.api.proxy.ProxyApi (play-services-auth-base).
package com.google.android.gms.auth.api.proxy;

public interface ProxyApi {
}
