package plus.stream.footballtip.widget.login;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.i;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.g.g;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.o;
import com.google.firebase.auth.t;
import com.soccer.gfb.R;

import plus.stream.footballtip.util.Logger;

/**
 * Google sign-in whose account token is exchanged for a Firebase credential. Results come back
 * through onActivityResult with request code 156.
 */
public class GoogleLogin {
    private FirebaseAuth firebaseAuth;
    private com.google.android.gms.auth.api.signin.c_2 signInClient;
    private i activity;

    @TargetApi(Build.VERSION_CODES.M)
    public GoogleLogin(i fragment){
        activity = fragment;
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.a_2(GoogleSignInOptions.f)
                .a(fragment.a(R.string.default_web_client_id))
                .b()
                .d();
        signInClient = com.google.android.gms.auth.api.signin.a_2.a(fragment.o(), signInOptions);
        firebaseAuth = FirebaseAuth.getInstance();
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Logger.log("GPLUS", "firebaseAuthWithGoogle:" + acct.a());
        // The second argument is null because only the ID token from the account is passed on.
        com.google.firebase.auth.b_2 credential = t.a(acct.b(), null);
        firebaseAuth.a(credential)
                .a(activity.o(), new com.google.android.gms.g.c_2<com.google.firebase.auth.c_2>() {
                    @Override
                    public void a(g<com.google.firebase.auth.c_2> task) {
                        if (task.b()) {
                            Logger.log("GPLUS", "signInWithCredential:success");
                            o user = firebaseAuth.a();
                            updateUI(user);
                        } else {
                            Logger.log("GPLUS", "signInWithCredential:failure", task.e());
                            updateUI(null);
                        }
                    }
                });
    }

    private void updateUI(o user){
        // A failed sign-in passes null here, so nothing is logged for it.
        if (user == null) return;;
        String name = "id:" + user.a();
        // Both values get the "id:" prefix, so the log reads like "id:<uid>id:<mail>".
        String mail = "id:" + user.g();
        Logger.log("GPLUS", "GPLUS: " + name + mail);
    }

    public void signIn() {
        // Only opens the picker when Firebase has no current user; an already signed-in user gets
        // no callback.
        if (firebaseAuth.a() == null){
            Intent signInIntent = signInClient.a();
            // 156 must match the check in onActivityResult, or the result is dropped.
            activity.startActivityForResult(signInIntent, 156);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == 156){
            g<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.a_2.a(data);
            try {
                // A failed or cancelled pick throws here and is only logged, so callers hear
                // nothing of it.
                GoogleSignInAccount account = task.a(com.google.android.gms.common.api.b_2.class);
                firebaseAuthWithGoogle(account);
            } catch (com.google.android.gms.common.api.b_2 e) {
                Logger.log("GPLUS", "Google sign in failed", e);
            }
        }
    }

}
