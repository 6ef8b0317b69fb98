/*
 * Shows the prediction rules page in a WebView. A plain WebViewClient keeps link navigation inside
 * the view, and the transparent background lets the layout show through.
 */
package plus.stream.footballtip.widget.predict;

import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soccer.gfb.R;

public class PredictRuleFragment extends BaseFragment {
    @Override
    int getLayoutId() {
        return R.layout.predict_rule_fragment;
    }

    @Override
    void initView() {
        WebView webView = (WebView) this.rootView.findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("https://site.example/the-le-du-doan.html");
        webView.setBackgroundColor(Color.TRANSPARENT);
    }
}
