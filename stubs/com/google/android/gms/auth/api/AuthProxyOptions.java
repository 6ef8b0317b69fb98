// Stand-in for com.google.android.gms.auth.api.AuthProxyOptions (play-services-auth-base).
package com.google.android.gms.auth.api;

import com.google.android.gms.common.api.Api;

public final class AuthProxyOptions implements Api.ApiOptions.Optional {
}
