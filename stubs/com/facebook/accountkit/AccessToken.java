// Stand-in for com.facebook.accountkit.AccessToken (Facebook Account Kit): the session of one sign-in.
package com.facebook.accountkit;

public final class AccessToken {
    private final String accountId;

    public AccessToken(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }
}
