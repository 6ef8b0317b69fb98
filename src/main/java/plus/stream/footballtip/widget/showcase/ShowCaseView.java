/*
 * Draws a one-shot tutorial overlay over an activity or a given container: a dark layer with an
 * oval hole cut around a target view, a dashed outline, an arrow bitmap and a tip text. A view is
 * built with create and the fluent setters. show then waits for the target to be laid out, adds
 * the view after a delay and fades it in. A touch release, the back key or onComplete fades it
 * out, removes it and notifies the listener. Shown keys are stored as false in a private
 * preference file, and isPending reads them back.
 */
package plus.stream.footballtip.widget.showcase;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.soccer.gfb.R;

import plus.stream.footballtip.activities.BaseActivity;
import plus.stream.footballtip.callback.ActionCallback;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.Logger;

public class ShowCaseView extends View implements View.OnTouchListener, ActionCallback {

    Bitmap overlayBitmap;
    Paint textPaint;
    Rect textBounds;
    Bitmap arrowBitmap;
    Rect arrowRect;
    Paint strokePaint;
    RectF highlightRect;
    // text position, computed together with the arrow rect
    float textX = 0;
    float textY = 0;
    /**
     * Pixel gaps: spacingSmall separates the arrow from the highlight, and spacingLarge mostly
     * separates the text from the arrow.
     */
    final int spacingLarge = 40;
    final int spacingSmall = 20;
    int arrowLeft = 0;
    int arrowTop = 0;
    int arrowRight = 0;
    int arrowBottom = 0;
    private BaseActivity activity;
    private String text;
    /**
     * Selects the layout in drawTip. Values 1 and 2 put an up arrow below the target, 3 a left
     * arrow to its right, 4 a right arrow to its left, and 5 a down arrow above it. Other values
     * match no case.
     */
    private int arrowPosition;
    /**
     * Stretches the highlight horizontally only; the oval's height stays targetRadius.
     */
    private float radiusScale = 1.5f;
    private View target;
    private int overlayColor;
    /**
     * Milliseconds between the target being ready and the view being added and faded in.
     */
    private int showDelay = 100;
    private boolean dismissed = false;
    private int animDuration = 300;
    private ShowCaseListener listener;
    /**
     * When false, show skips the tip and reports it as dismissed straight away.
     */
    private boolean showEnabled = true;
    private Canvas overlayCanvas;
    private Paint clearPaint;
    private Paint tempPaint;
    private int highlightColor = Color.rgb(180, 207, 16);
    /**
     * Target geometry in window coordinates, filled by measureTarget on the first draw.
     */
    private float targetRadius;
    private float targetCenterX, targetCenterY;
    private ObjectAnimator dismissAnimator;
    private String prefKey;
    private ViewGroup container;
    private float extraPadding = 0;
    private Handler handler = new Handler();


    /**
     * Only create builds instances; the text starts empty and the overlay colour comes from a
     * resource.
     */
    private ShowCaseView(Context context) {
        super(context);
        text = "";
        overlayColor = AppUtils.getColor(getContext(), R.color.black_opacity_70);
    }

    /**
     * Only the first optional ViewGroup is kept as the parent; with none, the activity's decor
     * view is used for both adding and removing. Being clickable makes the overlay consume
     * touches.
     */
    public static ShowCaseView create(BaseActivity activity, String text, ViewGroup... viewGroups) {
        ShowCaseView mShowCaseView = new ShowCaseView(activity);
        mShowCaseView.activity = activity;
        mShowCaseView.text = text;
        mShowCaseView.setClickable(true);
        if (viewGroups != null && viewGroups.length > 0) {
            mShowCaseView.container = viewGroups[0];
        }
        return mShowCaseView;
    }

    /**
     * Allocates the off-screen bitmap once, sized to the first canvas with a nonzero size, and
     * measures the target at that moment, so later moves of the target are not picked up. A
     * zero-sized canvas requests another draw and returns.
     */
    private void drawOverlay(Canvas canvas) {

        if (overlayCanvas == null) {
            if (canvas.getWidth() > 0 && canvas.getHeight() > 0) {
                measureTarget();
                overlayBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
                overlayCanvas = new Canvas(overlayBitmap);
            } else {
                Logger.log("ShowCaseView", "Canvas width height be hon 0");
                invalidate();
                return;
            }
        }

        //clear canvas
        overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        //draw overlay
        overlayCanvas.drawColor(overlayColor);
        // CLEAR mode makes the oval erase overlay pixels, leaving a see-through hole over the
        // target; the dashed stroke is then drawn on top.
        clearPaint.setColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setAntiAlias(true);

        Paint stroke = getPaintStroke();

        // The oval is centred on the target, with width targetRadius*radiusScale and height
        // targetRadius. For example, radius 100 and scale 1.5 give a 150 by 100 oval. It is cached
        // like the bitmap.
        if (highlightRect == null) {
            highlightRect = new RectF(targetCenterX - (targetRadius / 2 * radiusScale),
                    targetCenterY - (targetRadius / 2),
                    targetCenterX + (targetRadius / 2 * radiusScale),
                    targetCenterY + (targetRadius / 2));
        }
        overlayCanvas.drawOval(highlightRect, clearPaint);
        overlayCanvas.drawOval(highlightRect, stroke);

        // The hole is cut in the private bitmap, and only the composed result is drawn onto the
        // view canvas.
        canvas.drawBitmap(overlayBitmap, 0, 0, new Paint());

    }

    /**
     * A key never marked counts as pending, since the default is true.
     */
    public static boolean isPending(Activity activity, String CaseKey) {
        SharedPreferences preferences = activity.getSharedPreferences("ShowCase", Context.MODE_PRIVATE);
        return preferences.getBoolean(CaseKey, true);
    }

    /**
     * Null or empty keys are ignored, so such tips are never recorded; apply writes
     * asynchronously.
     */
    public static void markShown(Activity activity, String CaseKey) {
        if (CaseKey == null || CaseKey.equals("")) {
            return;
        }
        SharedPreferences preferences = activity.getSharedPreferences("ShowCase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(CaseKey, false);
        editor.apply();
    }

    /**
     * The text paint, text bounds and arrow layout are computed on the first draw only and cached
     * in fields; the text is measured at 14dp.
     */
    private void drawTip(Canvas canvas) {

        if (textPaint == null) {
            textBounds = new Rect();
            textPaint = new Paint();
            textPaint.setColor(highlightColor);
            // The SRC_IN filter tints the arrow bitmap to highlightColor, because the same paint
            // draws both arrow and text.
            textPaint.setColorFilter(new PorterDuffColorFilter(highlightColor, PorterDuff.Mode.SRC_IN));
            textPaint.setTextSize(AppUtils.dpToPixels(14));
            textPaint.setFakeBoldText(true);
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
        }

        //find x, y for text, arrow
        if (arrowRect == null || arrowBitmap == null) {

            // Worked example for case 1: centre (300, 400), radius 100 and an 80x40 arrow give
            // arrowRight 320, arrowLeft 240, arrowTop 470 and arrowBottom 510. Text 200 wide then
            // starts at x 200, with its baseline at 550 plus half the text height.
            switch (arrowPosition) {

                case 1:
                case 2:
                    arrowBitmap = loadArrow(R.drawable.tut_arrow_up);
                    arrowRight = (int) (targetCenterX + spacingSmall);
                    arrowLeft = arrowRight - arrowBitmap.getWidth();
                    arrowTop = (int) (targetCenterY + spacingSmall + targetRadius / 2);
                    arrowBottom = arrowTop + arrowBitmap.getHeight();

                    // Position 1 centres the text on the target, and position 2 centres it on the
                    // arrow's left edge.
                    if (arrowPosition == 1) {
                        textX = targetCenterX
                                - textBounds.width() / 2;
                        textY = arrowBottom
                                + spacingLarge
                                + textBounds.height() / 2;
                    } else if (arrowPosition == 2) {
                        textX = arrowLeft
                                - textBounds.width() / 2;
                        textY = arrowBottom
                                + spacingLarge
                                + textBounds.height() / 2;

                    } else {
                        textY = arrowBottom
                                + spacingLarge
                                + textBounds.height() / 2;
                    }
                    break;

                case 3:
                    arrowBitmap = loadArrow(R.drawable.tut_arrow_left);
                    // The left arrow starts past the oval's side edge, which is
                    // targetRadius/2*radiusScale from the centre; the text is centred on the
                    // arrow's right end, below it.
                    arrowLeft = (int) (targetCenterX + spacingSmall + (targetRadius / 2 * radiusScale));
                    arrowRight = arrowLeft + arrowBitmap.getWidth();
                    arrowTop = (int) targetCenterY - spacingSmall;
                    arrowBottom = arrowTop + arrowBitmap.getHeight();
                    textX = arrowRight - textBounds.width() / 2;
                    textY = arrowBottom
                            + spacingLarge
                            + textBounds.height() / 2;


                    break;

                case 4:
                    arrowBitmap = loadArrow(R.drawable.tut_arrow_right);
                    // The right arrow ends spacingSmall left of the oval; the text is centred on
                    // the arrow's left end, with its baseline spacingLarge above the arrow.
                    arrowRight = (int) (targetCenterX - (targetRadius / 2) * radiusScale - spacingSmall);
                    arrowLeft = arrowRight - arrowBitmap.getWidth();
                    arrowBottom = (int) (targetCenterY + spacingSmall);
                    arrowTop = arrowBottom - arrowBitmap.getHeight();
                    textX = arrowLeft
                            - textBounds.width() / 2;
                    textY = arrowTop
                            - spacingLarge;
                    break;

                case 5:
                    // The down arrow ends spacingSmall above the oval's top; the text starts
                    // spacingLarge right of the arrow, near its top.
                    arrowBitmap = loadArrow(R.drawable.tut_arrow_down);
                    arrowLeft = (int) (targetCenterX - spacingSmall);
                    arrowRight = arrowLeft + arrowBitmap.getWidth();
                    arrowBottom = (int) (targetCenterY - (targetRadius / 2) - spacingSmall);
                    arrowTop = arrowBottom - arrowBitmap.getHeight();
                    textX = arrowRight
                            + spacingLarge;
                    textY = arrowTop
                            + textBounds.height() / 2;
                    break;
            }

            // A non-null arrowRect stops this layout from running again on later draws.
            arrowRect = new Rect(arrowLeft, arrowTop, arrowRight, arrowBottom);
        }
        canvas.drawBitmap(arrowBitmap, null, arrowRect, textPaint);
        canvas.drawText(text, textX, textY, textPaint);
    }

    /**
     * These are window coordinates, so they line up with the overlay only when its parent starts
     * at the window origin, as the decor view does. targetRadius is the smaller side plus
     * extraPadding; for example, a 200x80 target with padding 20 gives 100.
     */
    private void measureTarget() {
        int width = target.getMeasuredWidth();
        int height = target.getMeasuredHeight();
        int[] location = {0, 0};
        target.getLocationInWindow(location);

        // Halves use integer division, so a width of 101 adds 50.
        targetCenterX = location[0] + width / 2;
        targetCenterY = location[1] + height / 2;
        targetRadius = (width > height) ? height : width;
        targetRadius += extraPadding;
    }

    /**
     * Built once and reused: a 3px dashed outline with 20px dashes, 7px gaps and phase 7.
     */
    private Paint getPaintStroke() {

        if (strokePaint != null) {
            return strokePaint;
        }

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(3);
        strokePaint.setColor(highlightColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setPathEffect(new DashPathEffect(new float[]{20, 7}, 7));

        return strokePaint;
    }

    /**
     * The key is recorded before the activity check, so a tip counts as shown as soon as adding
     * begins. The view starts INVISIBLE and becomes visible when the 0-to-1 alpha fade starts.
     */
    private void showWithAnimation() {

        markShown(activity, prefKey);
        if (activity == null) {
            return;
        }

        ViewGroup viewGroup;
        if (container == null) {
            viewGroup = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            viewGroup = container;
        }

        // Adding the view leads to layout and drawing, and the first onDraw measures the target.
        viewGroup.addView(this);
        setVisibility(INVISIBLE);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        objectAnimator.setDuration(animDuration);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
        objectAnimator.start();
    }

    /**
     * The arrow width is a fifth of the screen's shorter side, and the height keeps the source
     * aspect ratio. For example, a 1080x1920 screen gives width 216, and a 100x50 source becomes
     * 216x108.
     */
    Bitmap loadArrow(int id) {
        Bitmap source = BitmapFactory.decodeResource(getContext().getResources(), id);
        int baseWidth = ((AppUtils.screenWidth > AppUtils.screenHeight ? AppUtils.screenHeight : AppUtils.screenWidth) / 5);
        int baseHeight = baseWidth * source.getHeight() / source.getWidth();
        return Bitmap.createScaledBitmap(source, baseWidth, baseHeight, false);
    }

    public ShowCaseView setRadiusScale(float radiusScale) {
        this.radiusScale = radiusScale;
        return this;
    }

    public ShowCaseView setTarget(View target) {
        this.target = target;
        return this;
    }

    public ShowCaseView setPrefKey(String key) {
        this.prefKey = key;
        return this;
    }

    /**
     * Completion from ActionCallback dismisses the tip with the same fade as a touch.
     */
    @Override
    public void onComplete() {
        dismissWithAnimation();
    }

    public ShowCaseView setExtraPadding(float padding) {
        this.extraPadding = padding;
        return this;
    }

    public ShowCaseView setArrowPosition(int position) {
        this.arrowPosition = position;
        return this;
    }

    /**
     * Reports only the flag set by setDismissed; fading out does not change it.
     */
    @Override
    public boolean isDismissed() {
        return dismissed;
    }

    public ShowCaseView setDismissed() {
        this.dismissed = true;
        return this;
    }

    /**
     * A disabled tip reports dismissal at once so a queue moves on. The paints are created here
     * because drawOverlay uses clearPaint without creating it. With a null target the view is
     * never added.
     */
    public void show() {

        if (!showEnabled) {
            if (listener != null) {
                listener.onShowCaseDismissed();
            }
            return;

        }

        if (activity != null) {
            activity.addBackHandler(this);
        }

        clearPaint = new Paint();
        tempPaint = new Paint();

        if (target != null) {
            // A zero size means the target is not laid out yet, so adding waits for the next
            // global layout; the listener removes itself, so it runs once.
            if (target.getWidth() == 0 || target.getHeight() == 0) {
                target.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                invalidate();

                                // Delayed adds go through the shared handler, so dismissal and
                                // removeImmediately can cancel them.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showWithAnimation();
                                    }
                                }, showDelay);

                                target.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });

            } else {
                invalidate();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWithAnimation();
                    }
                }, showDelay);

            }
        }

        setOnTouchListener(this);
    }

    /**
     * Releasing the back key fades the tip out and consumes the event; other keys pass on as
     * usual.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        if (action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            dismissWithAnimation();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * The back handler is removed on each call. A second call while the fade is running returns
     * early, so the listener fires once per fade.
     */
    public void dismissWithAnimation() {
        if (activity != null) {
            activity.removeBackHandler(this);
        }

        if (dismissAnimator != null && dismissAnimator.isRunning()) {
            return;

        }

        dismissAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        dismissAnimator.setDuration(animDuration);
        dismissAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Dropping pending callbacks stops a delayed showWithAnimation from adding the
                // view again after removal.
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }

                setVisibility(INVISIBLE);
                ViewGroup viewGroup;
                if (container == null) {
                    viewGroup = (ViewGroup) activity.getWindow().getDecorView();
                } else {
                    viewGroup = container;
                }
                // The parent is chosen as in showWithAnimation, so removal uses the group the view
                // was added to.
                viewGroup.removeView(ShowCaseView.this);
                // The listener is told only after removal, so a queue shows the next tip with this
                // one gone.
                if (listener != null) {
                    listener.onShowCaseDismissed();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        dismissAnimator.start();
    }

    /**
     * Removes the view without a fade and without notifying the listener. It needs the activity
     * set by create.
     */
    public void removeImmediately() {

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        setVisibility(INVISIBLE);
        activity.removeBackHandler(this);
        (container == null ? (ViewGroup) activity.getWindow().getDecorView() : container).removeView(ShowCaseView.this);

    }

    /**
     * Nothing is drawn until a target is set; the overlay comes first so the arrow and text sit
     * above the dark layer.
     */
    @Override
    protected void onDraw(Canvas canvas) {// draw shadow layer
        if (target != null) {
            drawOverlay(canvas);
            drawTip(canvas);
        }

        super.onDraw(canvas);
    }

    /**
     * Only a touch release dismisses; other actions return false and go on to the view's own
     * handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            dismissWithAnimation();
            return true;

        }
        return false;
    }

    public void setShowCaseViewListener(ShowCaseListener listener) {
        this.listener = listener;
    }
}
