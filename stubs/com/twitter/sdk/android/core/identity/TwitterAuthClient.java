// Stand-in for com.twitter.sdk.android.core.identity.TwitterAuthClient (Twitter Kit): sign-in through the Twitter app, outcome to the callback.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private final TwitterAuthConfig authConfig;
    private Callback<TwitterSession> pending;

    public TwitterAuthClient() {
        authConfig = Twitter.getInstance().getTwitterAuthConfig();
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (pending != null) {
            callback.failure(new TwitterException("Authorize already in progress"));
            return;
        }
        Intent intent = new Intent().setComponent(new ComponentName("com.twitter.android", "com.twitter.android.SingleSignOnActivity"))
                .putExtra("ck", authConfig.getConsumerKey()).putExtra("cs", authConfig.getConsumerSecret());
        // With no Twitter app installed, sign-in fails here. The library instead falls back to
        // signing in through a web page.
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            Twitter.getLogger().d("Twitter", "No Twitter app to sign in with");
            callback.failure(new TwitterException("Authorize failed."));
            return;
        }
        pending = callback;
        activity.startActivityForResult(intent, authConfig.getRequestCode());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != authConfig.getRequestCode() || pending == null) return;
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("tk") != null) {
            callback.success(new Result<>(new TwitterSession(data.getStringExtra("screen_name"))));
        } else {
            callback.failure(new TwitterException(resultCode == Activity.RESULT_CANCELED
                    ? "Authorization failed, request was canceled." : "Authorize failed."));
        }
    }
}
