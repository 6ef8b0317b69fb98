package plus.stream.footballtip.widget.login;

import android.app.Activity;
import android.content.Intent;

import com.soccer.gfb.R;
import com.twitter.sdk.android.core.identity.h;
import com.twitter.sdk.android.core.j;
import com.twitter.sdk.android.core.m;
import com.twitter.sdk.android.core.p;
import com.twitter.sdk.android.core.s;
import com.twitter.sdk.android.core.v;
import com.twitter.sdk.android.core.x;

import plus.stream.footballtip.util.Logger;

/**
 * Starts Twitter sign-in for an activity and forwards its activity result to the auth client.
 * Built from the activity, so it should live no longer than that activity.
 */
public class TwitterLogin {
    h authClient;
    private String logTag = "gtwitter";
    private Activity activity;

    public TwitterLogin(Activity activity){
        this.activity = activity;
        setupTwitter();
    }

    private void setupTwitter(){
        s config = new s.a_2(activity)
                .a(new com.twitter.sdk.android.core.c_2(3))
                .a(new p(activity.getResources().getString(R.string.CONSUMER_KEY), activity.getResources().getString(R.string.CONSUMER_SECRET)))
                .a(true)
                .a();
        // Runs on every construction, so each new instance sets up the Twitter SDK again with the
        // same key and secret.
        m.a(config);
    }

    public void login(){
        // Created lazily so onActivityResult before the first login is a no-op instead of a crash.
        if (authClient == null){
            authClient = new h();
        }
        authClient.a(activity, new com.twitter.sdk.android.core.b_2<x>() {
            @Override
            public void a(j<x> result) {
                x session = result.a;
                // A result may carry no session; an empty string keeps the log line from showing
                // "null".
                String message = (session != null) ? session.c() : "";
                Logger.log(logTag, "Login worked:" + message);
            }

            @Override
            public void a(v exception) {
                Logger.log(logTag, "Login failed :" + exception.getMessage());
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Results arriving before login() was ever called are ignored.
        if (authClient != null) {
            authClient.a(requestCode, resultCode, data);
        }
    }
}
