// Stand-in for com.twitter.sdk.android.core.TwitterConfig (Twitter Kit).
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {
    public static class Builder {
        private Logger logger;
        private TwitterAuthConfig twitterAuthConfig;

        public Builder(Context context) {
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            this.twitterAuthConfig = authConfig;
            return this;
        }

        /**
         * The flag is discarded, as is the context given to the Builder constructor. The library
         * keeps both in the built config.
         */
        public Builder debug(boolean debug) {
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(logger, twitterAuthConfig);
        }
    }

    final Logger logger;
    final TwitterAuthConfig twitterAuthConfig;

    private TwitterConfig(Logger logger, TwitterAuthConfig twitterAuthConfig) {
        this.logger = logger;
        this.twitterAuthConfig = twitterAuthConfig;
    }
}
