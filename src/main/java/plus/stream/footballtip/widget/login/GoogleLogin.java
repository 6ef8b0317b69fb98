/*
 * Signs a user in with a Google account, then trades that account's ID token for a Firebase
 * session. The constructor builds a sign-in client that asks for an ID token for the app's web
 * client id and for the email. signIn() opens the Google sign-in screen from the fragment with
 * request code 156, but only when Firebase has no current user. The host must pass its activity
 * results to onActivityResult here. That method reads the account from the returned intent and
 * hands it to firebaseAuthWithGoogle, whose outcome is only logged.
 */
package plus.stream.footballtip.widget.login;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.soccer.gfb.R;

import plus.stream.footballtip.util.Logger;

public class GoogleLogin {
    private FirebaseAuth firebaseAuth;
    private com.google.android.gms.auth.api.signin.GoogleSignInClient signInClient;
    private Fragment activity;

    @TargetApi(Build.VERSION_CODES.M)
    public GoogleLogin(Fragment fragment){
        activity = fragment;
        // requestIdToken is what makes acct.getIdToken() return a token later;
        // firebaseAuthWithGoogle builds the Firebase credential from that token.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(fragment.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // fragment.getActivity() is used here, so the fragment must already be attached to an
        // activity when this object is built.
        signInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(fragment.getActivity(), signInOptions);
        firebaseAuth = FirebaseAuth.getInstance();
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Logger.log("GPLUS", "firebaseAuthWithGoogle:" + acct.getId());
        com.google.firebase.auth.AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        // The completion listener is tied to the hosting activity rather than to this object.
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity.getActivity(), new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.AuthResult>() {
                    @Override
                    public void onComplete(Task<com.google.firebase.auth.AuthResult> task) {
                        if (task.isSuccessful()) {
                            Logger.log("GPLUS", "signInWithCredential:success");
                            FirebaseUser user = firebaseAuth.getCurrentUser();
                            updateUI(user);
                        } else {
                            Logger.log("GPLUS", "signInWithCredential:failure", task.getException());
                            updateUI(null);
                        }
                    }
                });
    }

    private void updateUI(FirebaseUser user){
        // A null user means the Firebase sign-in failed; in that case nothing is logged here.
        if (user == null) return;;
        String name = "id:" + user.getUid();
        String mail = "id:" + user.getEmail();
        Logger.log("GPLUS", "GPLUS: " + name + mail);
    }

    public void signIn() {
        // When Firebase already has a signed-in user, no intent is started and the call does
        // nothing.
        if (firebaseAuth.getCurrentUser() == null){
            Intent signInIntent = signInClient.getSignInIntent();
            // The screen is started from the fragment, so the result comes back to the fragment;
            // 156 must match the check in onActivityResult.
            activity.startActivityForResult(signInIntent, 156);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == 156){
            Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in was cancelled or failed; that case is
                // logged and Firebase is never contacted.
                GoogleSignInAccount account = task.getResult(com.google.android.gms.common.api.ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (com.google.android.gms.common.api.ApiException e) {
                Logger.log("GPLUS", "Google sign in failed", e);
            }
        }
    }

}
