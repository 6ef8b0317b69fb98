// Stand-in for com.twitter.sdk.android.core.Twitter (Twitter Kit): holds the configuration that Twitter.initialize gets.
package com.twitter.sdk.android.core;

public class Twitter {
    private static Twitter instance;
    private final TwitterConfig config;

    private Twitter(TwitterConfig config) {
        this.config = config;
    }

    public static void initialize(TwitterConfig config) {
        // A later call replaces the instance and its config, whereas the library keeps the first
        // one.
        instance = new Twitter(config);
    }

    public static Twitter getInstance() {
        if (instance == null) throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        return instance;
    }

    public static Logger getLogger() {
        return instance != null && instance.config.logger != null ? instance.config.logger : new DefaultLogger(4);
    }

    public TwitterAuthConfig getTwitterAuthConfig() {
        return config.twitterAuthConfig;
    }
}
