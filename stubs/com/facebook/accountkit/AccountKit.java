// Stand-in for com.facebook.accountkit.AccountKit (Facebook Account Kit, a phone sign-in service shut down in 2020): the account signed in on this device.
package com.facebook.accountkit;

public final class AccountKit {
    private static Account currentAccount;

    private AccountKit() {
    }

    /** Called by the sign-in screen once the user has given a phone number; returns the new session's token. */
    public static AccessToken signIn(PhoneNumber phoneNumber) {
        AccessToken token = new AccessToken(java.util.UUID.randomUUID().toString());
        currentAccount = new Account(phoneNumber);
        return token;
    }

    public static void getCurrentAccount(AccountKitCallback<Account> callback) {
        if (currentAccount != null) {
            callback.onSuccess(currentAccount);
        } else {
            callback.onError(new AccountKitError("No access token: cannot retrieve account"));
        }
    }
}
