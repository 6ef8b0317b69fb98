/*
 * Stateless Android helpers for the dice screens: converting dp to pixels, looking up drawables
 * and colours, loading a bundled HTML page into a WebView, and loading a resized image through
 * Fresco. Each method works only on the context or view it is given.
 */
package plus.stream.footballtip.widget.dice.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import plus.stream.footballtip.util.TextFormatter;

public class DiceUiUtil {

    /**
     * Scales dp by the display density of the context's resources. For example, 16dp on a
     * density-2.0 screen gives 32px. The result is a float, and rounding is left to the caller.
     */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * A missing resource id or a failed load is caught, and the method returns null, so callers
     * must check for null. A null theme is passed, so theme attributes are not resolved.
     */
    public static Drawable getDrawable(Context context, int resId) {
        try {
            return ResourcesCompat.getDrawable(context.getResources(), resId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void loadAssetPage(Context context, WebView webView, String name) {
        try {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDefaultFontSize(16);
            webView.getSettings().setDefaultTextEncodingName("utf-8");

            webView.loadUrl("file:///android_asset/" + name + ".html");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Once the page has loaded, the body text colour is forced to white by running
                    // a javascript: URL in the same view.
                    view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"white\");");

                    super.onPageFinished(view, url);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void loadImage(String imgUrl, SimpleDraweeView simpleDraweeView, int size)
    {
        // A null view or a blank URL leaves the view untouched.
        if (simpleDraweeView == null || TextFormatter.isBlank(imgUrl))
            return;

        // -1 means "no size given" and falls back to 100, so the image is decoded at about 100x100
        // pixels instead of full resolution.
        if (size == -1)
            size = 100;

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imgUrl))
                .setResizeOptions(new ResizeOptions(size, size))
                .build();

        simpleDraweeView.setController(
                Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .build());
    }

    public static int getColor(Context context, int resId)
    {
        return ContextCompat.getColor(context, resId);
    }

}
