/*
 * Sets up the Twitter SDK with the consumer key and secret read from resources, and runs its login
 * flow for one activity. The SDK is initialized in the constructor. login() creates the auth
 * client on first use, keeps it for later calls, and logs either the user name or the failure
 * message. The host must forward activity results to onActivityResult so that the client can
 * finish the flow.
 */
package plus.stream.footballtip.widget.login;

import android.app.Activity;
import android.content.Intent;

import com.soccer.gfb.R;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import plus.stream.footballtip.util.Logger;

public class TwitterLogin {
    TwitterAuthClient authClient;
    private String logTag = "gtwitter";
    private Activity activity;

    public TwitterLogin(Activity activity){
        this.activity = activity;
        setupTwitter();
    }

    private void setupTwitter(){
        TwitterConfig config = new TwitterConfig.Builder(activity)
                .logger(new com.twitter.sdk.android.core.DefaultLogger(3))
                .twitterAuthConfig(new TwitterAuthConfig(activity.getResources().getString(R.string.CONSUMER_KEY), activity.getResources().getString(R.string.CONSUMER_SECRET)))
                .debug(true)
                .build();
        // Initialization happens in the constructor, so it has always run before login() creates a
        // TwitterAuthClient.
        Twitter.initialize(config);
    }

    public void login(){
        if (authClient == null){
            authClient = new TwitterAuthClient();
        }
        authClient.authorize(activity, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession session = result.data;
                // A null session is logged with an empty user name.
                String message = (session != null) ? session.getUserName() : "";
                Logger.log(logTag, "Login worked:" + message);
            }

            @Override
            public void failure(TwitterException exception) {
                Logger.log(logTag, "Login failed :" + exception.getMessage());
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Results that arrive before the first login() call find no client and are ignored.
        if (authClient != null) {
            authClient.onActivityResult(requestCode, resultCode, data);
        }
    }
}
