// Stand-in for com.facebook.accountkit.AccountKitError (Facebook Account Kit): why a sign-in or account request failed.
package com.facebook.accountkit;

public final class AccountKitError {
    private final String message;

    public AccountKitError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AccountKitError: " + message;
    }
}
