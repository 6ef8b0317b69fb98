package plus.stream.footballtip.activities;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.soccer.gfb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.feed.Banner;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.service.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Set by each test from the guest sign-in.
     */
    private User user;

    @Rule
    public final TestRule server = AppHost.serverRule();

    @Test
    public void urlPageLoadsWithScriptsAndSendsAppLinksToTheBrowser() {
        user = AppHost.loginAsGuest().getCurrentUser();
        String faq = AppConfig.getFaq();
        WebViewActivity page = AppHost.launch(WebViewActivity.class, new Intent().putExtra("GLF_User", user).putExtra("url", faq));
        WebView web = page.findViewById(R.id.webView);
        assertEquals(faq, Shadows.shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://example.org/match/7#Intent;scheme=http;end"));
        assertEquals("http://example.org/match/7", Shadows.shadowOf(page).getNextStartedActivity().getDataString());
        // A link within the FAQ page is also intercepted, but it is loaded into the same WebView
        // and not handed on.
        assertTrue(client.shouldOverrideUrlLoading(web, faq + "#more"));
        assertEquals(faq + "#more", Shadows.shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void bannerPageShowsTheBannerName() {
        user = AppHost.loginAsGuest().getCurrentUser();
        String page = AppHost.server.getBaseUrl() + "pages/fanpage";
        // With a Banner and no url extra, the page loads the banner's link, and the toolbar shows
        // the banner's name.
        WebViewActivity web = AppHost.launch(WebViewActivity.class, new Intent().putExtra("GLF_User", user)
                .putExtra("Banner", new Banner("", page, "Fan page", "webview")));
        assertEquals(page, Shadows.shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Fan page", ((TextView) web.findViewById(R.id.toolbarTitle)).getText().toString());
    }
}
