// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication): signs in locally with the user the Google ID token names, keeps it on the device.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

public class FirebaseAuth {
    private final SharedPreferences store;

    private FirebaseAuth(Context context) {
        store = context.getSharedPreferences("com.google.firebase.auth", Context.MODE_PRIVATE);
    }

    /**
     * Each call makes a new object over the same preferences; Firebase returns one shared instance
     * per app.
     */
    public static FirebaseAuth getInstance() {
        return new FirebaseAuth(ActivityThread.currentApplication());
    }

    public FirebaseUser getCurrentUser() {
        String uid = store.getString("uid", null);
        return uid == null ? null : new FirebaseUser(uid, store.getString("email", null));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            // The ID token is a JWT: its middle part holds the account's subject and e-mail.
            JSONObject claims = new JSONObject(new String(Base64.decode(credential.idToken.split("\\.")[1],
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), "UTF-8"));
            store.edit().putString("uid", claims.getString("sub")).putString("email", claims.optString("email", null)).apply();
            return Tasks.forResult((AuthResult) new AuthResult() {
            });
        } catch (Exception e) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed or has expired.", e));
        }
    }
}
