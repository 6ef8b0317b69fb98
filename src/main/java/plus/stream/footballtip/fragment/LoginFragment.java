/*
 * Runs the login screen, with a device-ID login, Facebook, Google and Twitter sign-in buttons, and
 * a policy check box. The device-ID and Facebook paths require the policy box to be ticked and go
 * through a canLogin flag that blocks repeat taps for two seconds. Both of these paths finish by
 * calling performLogin on LoginActivity. The Facebook callback manager is created in onCreateView,
 * and onActivityResult forwards results to it and to the Google and Twitter helpers once they
 * exist. The fragment registers itself with its BaseActivity host on attach and unregisters on
 * detach.
 */
package plus.stream.footballtip.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.soccer.gfb.R;

import java.util.Arrays;

import plus.stream.footballtip.activities.BaseActivity;
import plus.stream.footballtip.activities.LoginActivity;
import plus.stream.footballtip.util.CrashReporter;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.network.Request;
import plus.stream.footballtip.service.PermissionUtil;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.login.GoogleLogin;
import plus.stream.footballtip.widget.login.LoginCallback;
import plus.stream.footballtip.widget.login.TwitterLogin;

public class LoginFragment extends Fragment implements View.OnClickListener, Request.ResponseCallback, LoginCallback {

    private String facebookToken = null;
    /**
     * Starts true; the imgAccept toggle in onClick flips it.
     */
    private boolean agreedPolicy = true;
    /**
     * Set to false when a login starts, and back to true after two seconds or on a Facebook cancel
     * or error.
     */
    private boolean canLogin = true;
    private CallbackManager callbackManager;
    private AppCompatImageView acceptImage;

    private GoogleLogin gplusLogin;
    private TwitterLogin twitterLogin;

    private Context context;

    /**
     * The Handler is bound to the calling thread, which is the main thread when called from
     * onClick, and resets canLogin after 2000 ms; taps inside that window are ignored.
     */
    private void enableLoginAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                canLogin = true;
            }
        }, 2000);
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    private void attemptLogin() {
        if (!agreedPolicy) {
            AppUtils.showToast(getActivity(), getString(R.string.must_agreed_policy));
            return;
        }

        // While canLogin is false, or when the host is not LoginActivity, a tap does nothing.
        if (canLogin) {
            if (getActivity() != null && getActivity() instanceof LoginActivity) {
                String deviceId = null;
                TelephonyManager t = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                if (t != null) {
                    // The telephony device ID needs READ_PHONE_STATE, which onClick requests
                    // first. When it is null the secure Android ID is used instead, and if both
                    // are null the login stops silently.
                    deviceId = t.getDeviceId();
                }

                if (deviceId == null) {
                    deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                }

                if (deviceId == null) {
                    return;
                }

                ((LoginActivity) getActivity()).performLogin(deviceId, true);
                // performLogin gets true on this device-ID path and false on the Facebook path,
                // where it receives the access token.
                canLogin = false;
                enableLoginAfterDelay();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The callback manager has to exist before a Facebook login starts, because
        // onActivityResult hands it the login result.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                canLogin = true;
            }

            @Override
            public void onError(FacebookException error) {
                CrashReporter.logException(error);
                canLogin = true;
            }

            @Override
            public void onSuccess(LoginResult result) {
                // Success does not reset canLogin; the delayed reset started by the button tap
                // does that.
                facebookToken = result.getAccessToken().getToken();

                if (getActivity() != null && getActivity() instanceof LoginActivity) {
                    ((LoginActivity) getActivity()).performLogin(facebookToken, false);
                }
            }
        });

        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each helper is null until first used; the Google and Twitter helpers are created lazily
        // on their button taps.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if (gplusLogin != null) {
            gplusLogin.onActivityResult(requestCode, resultCode, data);
        }

        if (twitterLogin != null) {
            twitterLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 105 matches the request made in onClick. A denied or empty result does
        // nothing, leaving the user to tap again.
        if (requestCode == 105 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            attemptLogin();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        // The host must be a BaseActivity; the listener added here is removed in onDetach.
        assert getActivity() != null;
        ((BaseActivity) getActivity()).addActivityResultListener((LoginCallback) this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatImageButton btnLogin = view.findViewById(R.id.btLoginNow);
        btnLogin.setOnClickListener(this);

        AppCompatImageButton btFacebook = view.findViewById(R.id.btLoginFacebook);
        btFacebook.setOnClickListener(this);

        AppCompatImageButton btGoogle = view.findViewById(R.id.btLoginGplus);
        btGoogle.setOnClickListener(this);

        AppCompatImageButton btTwitter = view.findViewById(R.id.btLoginTwiter);
        btTwitter.setOnClickListener(this);

        acceptImage = view.findViewById(R.id.imgAccept);
        acceptImage.setOnClickListener(this);

        TextView tvPolicy = view.findViewById(R.id.tvPolicy);
        String policyLabel = getString(R.string.agreePolicy);
        String policy = getString(R.string.policy);
        // The index comes from the label before replacement. For example, the label Agree to []
        // gives l = 9, and the policy text is colored from 9 to 9 plus its length. A label without
        // [ gives -1, and setSpan then throws.
        int l = policyLabel.indexOf("[");
        SpannableString spannableString = new SpannableString(policyLabel.replace("[]", policy));

        int color = ContextCompat.getColor(getContext(), R.color.policy_color);
        spannableString.setSpan(new ForegroundColorSpan(color), l, l + policy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPolicy.setText(spannableString);
        tvPolicy.setOnClickListener(this);
    }

    @Override
    public void onDetach() {
        assert getActivity() != null;
        ((BaseActivity) getActivity()).removeActivityResultListener(this);
        super.onDetach();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btLoginNow: {
                if (!PermissionUtil.hasPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                    // Without READ_PHONE_STATE, the permission is requested, and attemptLogin runs
                    // later from onRequestPermissionsResult if it is granted.
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 105);
                    return;
                }

                attemptLogin();
                break;
            }

            case R.id.tvPolicy: {
                Bundle extras = new Bundle();
                extras.putBoolean("needCheckUser", false);

                Navigator.openLeftMenu(6, extras);
                break;
            }

            case R.id.btLoginFacebook: {
                if (!agreedPolicy) {
                    AppUtils.showToast(getActivity(), getString(R.string.must_agreed_policy));
                    return;
                }

                if (canLogin) {
                    // Facebook is initialized with the context stored in onAttach, then any
                    // existing session is logged out so the login starts without one.
                    AppUtils.initFacebook(context);
                    LoginManager.getInstance().logOut();
                    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
                    canLogin = false;
                    enableLoginAfterDelay();
                }
                break;
            }

            case R.id.btLoginGplus: {
                if (gplusLogin == null) {
                    gplusLogin = new GoogleLogin(this);
                }

                gplusLogin.signIn();
                break;
            }

            case R.id.btLoginTwiter: {
                if (twitterLogin == null) {
                    twitterLogin = new TwitterLogin(getActivity());
                }

                twitterLogin.login();
                break;
            }

            case R.id.imgAccept: {
                Object tag = acceptImage.getTag();
                // String concatenation turns a null tag into null text, so an untagged image
                // counts as unchecked and the first tap marks it checked.
                if (("" + tag).equalsIgnoreCase("check")) {
                    acceptImage.setImageResource(R.drawable.bt_login_uncheck);
                    acceptImage.setTag("uncheck");
                    agreedPolicy = false;
                } else {
                    acceptImage.setImageResource(R.drawable.bt_login_check);
                    acceptImage.setTag("check");
                    agreedPolicy = true;
                }
                break;
            }
        }

    }

    @Override
    public void onResponse(String response, int requestId) {

    }

}
