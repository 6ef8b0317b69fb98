/*
 * Shows a web page from the URL passed to newInstance in a WebView with JavaScript enabled. Link
 * navigation stays inside the view, and a tinted progress spinner is hidden once a page finishes
 * loading. handleBackPressed lets the host step back through the page history before leaving the
 * screen.
 */
package plus.stream.footballtip.fragment;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.soccer.gfb.R;

public class UserFbProfileFragment extends BaseFragment {
    private WebView webView;

    public static UserFbProfileFragment newInstance(String url) {
        UserFbProfileFragment fragment = new UserFbProfileFragment();
        Bundle args = new Bundle();
        args.putString("String", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_fb_profile;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.profile_fb_info);
    }

    /**
     * Returns false when the view is not yet created. Otherwise it asks the WebView to go back one
     * page if it can, and reports canGoBack as read right after that request.
     */
    public boolean handleBackPressed() {
        if (webView == null) return false;
        if (webView.canGoBack()) {
            webView.goBack();
        }

        return webView.canGoBack();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void initViews() {
        final ProgressBar progressBar = rootView.findViewById(R.id.loading);
        // Tints the spinner with the app's red color; SRC_IN keeps the drawable's shape and
        // replaces only its color.
        if (progressBar.getIndeterminateDrawable() != null)
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.red_color), PorterDuff.Mode.SRC_IN );
        webView = rootView.findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                // A back key sent to the page moves it back in its own history. When there is
                // nothing to go back to, returning false leaves the key to the normal handling.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    WebView webview = view;
                    if (webview.canGoBack()) {
                        webview.goBack();
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The new URL is loaded in this same view, so links do not open an outside
                // browser.
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The WebView becomes visible only when a page has finished, at the same moment
                // the spinner is hidden.
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Reads the URL stored under the "String" key by newInstance.
        webView.loadUrl(getArguments().getString("String"));
    }

    @Override
    public void onResponse(String response, int code) {

    }
}
