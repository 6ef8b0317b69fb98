// Stand-in for com.google.firebase.auth.GoogleAuthProvider (Firebase Authentication).
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        // Drops accessToken, which the library's credential keeps.
        return new AuthCredential(idToken);
    }
}
