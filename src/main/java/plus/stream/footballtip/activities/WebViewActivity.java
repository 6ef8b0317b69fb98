/*
 * Shows a web page in a WebView, loading either a Banner's value or a plain "url" extra; a banner
 * wins when both are given. Banner pages matching one of worldCupPaths get a title chosen from
 * each finished page's URL. Other banners show the banner name, and plain URLs show the page
 * title. Intent links with scheme=http open outside as http links, while other links load in
 * place. Back walks the page history except on the listed paths.
 */
package plus.stream.footballtip.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.soccer.gfb.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import plus.stream.footballtip.feed.Banner;
import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.widget.TextView;

public class WebViewActivity extends BaseActivity {
	private WebView webView;
	private String url;
	private Banner banner;
	private ProgressBar loading;
	private RelativeLayout webContainer;
	/**
	 * Set once in onCreate when the banner URL matches a listed path. It switches the title logic
	 * in onPageFinished.
	 */
	private boolean isWorldCupPage;

	private String[] worldCupPaths = new String[] { "worldcup/football/index",
			"worldcup/football/lich-su", "worldcup/football/bang-xep-hang",
			"worldcup/football/the-le" };


	/**
	 * This is a substring match, so a URL counts if it contains a path anywhere, e.g. with a host
	 * in front or a query string after.
	 */
	private boolean isWorldCupUrl(String url) {
		for (int i = 0; i < worldCupPaths.length; i++) {
			if (url.contains(worldCupPaths[i])) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onBalanceChanged(String balance) throws Exception {

		getCurrentUser().setThoc(balance);
	}

	@Override
	public void onBackPressed() {
		// Back leaves the activity when the URL is blank, when it is on a listed path or when
		// there is no history to go back to.
		String url = webView.getUrl();
		if (!TextFormatter.isBlank(url)) {
			if (!isWorldCupUrl(url)) {
				if (!TextFormatter.isBlank(url) && webView.canGoBack()) {
					webView.goBack();
					return;
				}
			}
		}
		super.onBackPressed();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_banner);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			bindFootballTipService();
			banner = extras.getParcelable("Banner");
			url = extras.getString("url");
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(
				android.support.v4.content.ContextCompat.getDrawable(this,
						R.drawable.bt_back));

		final TextView title = (TextView) toolbar
				.findViewById(R.id.toolbarTitle);

		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayShowTitleEnabled(false);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		webContainer = (RelativeLayout) findViewById(R.id.rlWebView);

		webView = (WebView) findViewById(R.id.webView);
		loading = (ProgressBar) findViewById(R.id.loading);

		if (loading.getIndeterminateDrawable() != null) {
			loading.getIndeterminateDrawable().setColorFilter(
					android.support.v4.content.ContextCompat.getColor(this,
							R.color.app_color),
					PorterDuff.Mode.SRC_IN);
		}

		if (banner != null) {
			// A banner with a null value leaves loadUrl empty. No listed path matches it, so the
			// banner name is used as the title.
			String loadUrl = "";
			if (banner.getValue() != null) {
				loadUrl = banner.getValue();
			}

			if (isWorldCupUrl(loadUrl)) {
				isWorldCupPage = true;
			} else {
				title.setText(banner.getName());
			}

			webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					Logger.log("send_ms_request", url);
					// On the listed pages, a du-doan URL shows YOUR PREDICTION with &is_predict=1
					// and DETAIL without it. Any other URL shows PREDICTION.
					if (isWorldCupPage) {
						if (url.contains("worldcup/football/du-doan")) {
							if (url.contains("&is_predict=1")) {
								title.setText("YOUR PREDICTION ");
							} else {
								title.setText("DETAIL");
							}

						} else {
							title.setText("PREDICTION");
						}
					}

					// After every finished page the spinner hides and the WebView is shown.
					loading.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.startsWith("intent://")
							&& url.contains("scheme=http")) {
						String decoded = Uri.decode(url);
						Pattern pattern = Pattern.compile("intent://(.*?)#");
						Matcher matcher = pattern.matcher(decoded);
						if (matcher.find()) {
							String link = matcher.group(1);
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://" + link));
							startActivity(intent);
							return true;
						} else {
							return false;
						}
					} else {
						// Every other URL is loaded in this view by hand, and true is returned so
						// the WebView does not load it again.
						view.loadUrl(url);
						return true;
					}
				}
			});
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebChromeClient(new WebChromeClient());
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.loadUrl(loadUrl);

		} else if (url != null) {
			// The plain-URL branch uses the same link handling, but the title comes from the
			// loaded page's title.
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					title.setText(view.getTitle());
					loading.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.startsWith("intent://")
							&& url.contains("scheme=http")) {
						String decoded = Uri.decode(url);
						Pattern pattern = Pattern.compile("intent://(.*?)#");
						Matcher matcher = pattern.matcher(decoded);
						if (matcher.find()) {
							String link = matcher.group(1);
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://" + link));
							startActivity(intent);
							return true;
						} else {
							return false;
						}
					} else {
						view.loadUrl(url);
						return true;
					}
				}
			});

			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebChromeClient(new WebChromeClient());
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// The WebView is detached from its container before being destroyed. Any exception is
			// only printed, so super.onDestroy still runs.
			if (webContainer != null && webView != null) {
				webContainer.removeView(webView);
				webView.removeAllViews();
				webView.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

}
