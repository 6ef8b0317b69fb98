/*
 * Loads the policy url from AppConfig into a web view in initViews; a plain WebViewClient keeps
 * link taps inside the view instead of handing them to a browser.
 */
package plus.stream.footballtip.fragment;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soccer.gfb.R;

import plus.stream.footballtip.service.AppConfig;

/**
 * The terms of use (policy page of the config) in a web view.
 */
public class TermsFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_terms;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.policy_title);
    }

    @Override
    protected void initViews() {
        WebView webView = rootView.findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(AppConfig.getPolicy());
    }

    /**
     * Sends no requests, so there is no reply to handle.
     */
    @Override
    public void onResponse(String response, int tag) {
    }
}
