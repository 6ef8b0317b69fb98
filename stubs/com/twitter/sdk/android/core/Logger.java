// Stand-in for com.twitter.sdk.android.core.Logger (Twitter Kit).
package com.twitter.sdk.android.core;

public interface Logger {
    void d(String tag, String text);
}
