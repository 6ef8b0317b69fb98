/*
 * Gathers static UI helpers: unit conversion, soft keyboard control, toasts, Fresco image loading,
 * screen and status-bar measures, and the overlay window type. It extends ApiUrls, so the URL
 * builders are reachable through this class too. Screen size flows through shared AppUtils fields:
 * readScreenSize stores it, and loadImage reads the width for its resize target, so readScreenSize
 * should run first. The keyboard helpers wrap their work in try/catch and only print failures.
 */
package plus.stream.footballtip.support;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import plus.stream.footballtip.FootballtipApp;
import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.widget.EditText;

public class UiUtils extends ApiUrls {
    /**
     * Public cache of up to 30 string entries; the least recently used entry is evicted when it is
     * full.
     */
    public static final android.support.v4.util.LruCache<String, String> responseCache = new android.support.v4.util.LruCache<>(30);
    /**
     * Holds at most 5 typefaces by key.
     */
    private static android.support.v4.util.LruCache<String, Typeface> typefaceCache = new android.support.v4.util.LruCache<>(5);

    public static Typeface loadTypeface(Context context, int resId) {
        return android.support.v4.content.res.ResourcesCompat.getFont(context, resId);
    }

    public static void hideKeyboard(Activity activity) {
        hideKeyboard(activity, true);
    }

    /**
     * Converts using the given context's metrics and keeps the fraction, unlike dpToPixels.
     */
    public static float dipToPx(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Works on the TextView's own Paint object, setting its size to the view's text size before
     * measuring.
     */
    public static float measureTextWidth(TextView textView, String text) {
        Paint paint = textView.getPaint();
        paint.setTextSize(textView.getTextSize());
        return paint.measureText(text);
    }

    /**
     * Uses the system density and truncates the result. For example, 10 dp at density 2.75 gives
     * 27.5, which is returned as 27.
     */
    public static int dpToPixels(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Clamps any result under one pixel up to 1, so 0 dp or a negative dp still yields 1.
     */
    public static int dpToPixelsAtLeastOne(DisplayMetrics displayMetrics, int dp) {
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        if (pixels < 1)
            pixels = 1;
        return (int) pixels;
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        if (activity != null && editText != null) {
            try {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Focus is requested first because the input method shows the keyboard for the
                // focused view. A null manager ends in the catch block.
                editText.requestFocus();
                assert imm != null;
                imm.showSoftInput(editText, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showKeyboardWithFlags(Activity activity, EditText editText, int flags) {
        if (activity != null && editText != null) {
            try {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                editText.requestFocus();
                assert imm != null;
                imm.showSoftInput(editText, flags);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when no view has focus. When clearFocus is true, focus is also removed from
     * that view after the keyboard is hidden; the one-argument overload passes true.
     */
    public static void hideKeyboard(Activity activity, boolean clearFocus) {
        if (activity != null) {
            try {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (activity.getCurrentFocus() != null) {
                    assert imm != null;
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                    if (clearFocus) {
                        activity.getCurrentFocus().clearFocus();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Initialises the SDK once with the application context; later calls only log.
     */
    public static void initFacebook(Context context) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context.getApplicationContext());
        } else {
            Logger.log("TAG", "FacebookSDK initialized : true");
        }
    }

    public static void showToast(Context context, String text) {
        // The application context must be a FootballtipApp, or the cast throws. While its paused
        // flag is set, the toast is skipped.
        if (null != context && !((FootballtipApp) context.getApplicationContext()).paused) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the pixel height and width into AppUtils for later use by loadImage. An error from
     * the window manager leaves the stored values unchanged.
     */
    public static void readScreenSize(WindowManager windowManager) {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            AppUtils.screenHeight = displayMetrics.heightPixels;
            AppUtils.screenWidth = displayMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A blank url leaves the view untouched. Otherwise the image is requested at high priority
     * with a resize target of screen width by 200 pixels. The old controller is passed on so
     * Fresco can reuse it.
     */
    public static void loadImage(SimpleDraweeView view, String url) {
        if (!TextFormatter.isBlank(url)) {
            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
            ImageRequest request = imageRequestBuilder.setResizeOptions(new ResizeOptions(AppUtils.screenWidth, 200))
                    .setRequestPriority(Priority.HIGH)
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(view.getController()).build();
            view.setController(controller);
        }
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            // 25 is a raw pixel fallback. It is used when there is no context or when the
            // status_bar_height dimen is missing, in which case getIdentifier returns 0.
            return 25;
        }
        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } else {
            statusBarHeight = 25;
        }
        return statusBarHeight;
    }

    public static int spToPx(Context context, float sp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adds 0.5 before truncating so the result is rounded. For example, 15 sp at scaledDensity
        // 1.5 gives 22.5, plus 0.5 is 23.
        return (int) (sp * scale + 0.5f);
    }

    public static int getColor(Context context, int color) {
        return android.support.v4.content.ContextCompat.getColor(context, color);
    }

    /**
     * A fixed string that the home page URL sends as its version parameter.
     */
    public static String getVersionName() {
        return "1.0.8";
    }

    public static void toggleKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            assert inputMethodManager != null;
            // SHOW_FORCED makes this a toggle: the keyboard is shown if hidden and hidden if
            // shown. A null activity ends in the catch block.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void toggleKeyboardIfAccepting(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            assert inputMethodManager != null;
            // Toggles only while a view is accepting text, passing HIDE_IMPLICIT_ONLY in the first
            // flag position.
            if (inputMethodManager.isAcceptingText()) {
                inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getOverlayWindowType() {
        // From Android O on, app overlays must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            return WindowManager.LayoutParams.TYPE_PHONE;
        }
    }
}
