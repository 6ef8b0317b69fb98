/*
 * Draws a square wheel of equal slices from a list of WheelItem and spins it with a view rotation
 * animation. onMeasure fixes the square size, inner diameter, icon size and center. onDraw
 * rebuilds the paints and, for each item, draws an optional arc, text along the slice's arc and
 * the item's icon, starting from the top at -90 degrees. spinToIndex resets the rotation to 0 and
 * animates to an angle built from rounds, the target index and half a slice over the set duration.
 * At the end it clears isSpinning and reports the index to the listener.
 */
package plus.stream.footballtip.widget.luckywheel.views;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.soccer.gfb.R;

import java.util.List;

import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.widget.luckywheel.item.WheelItem;

public class PielView extends View {

    public interface PieRotateListener {
        void onRotateEnd(int pos);
    }

    /**
     * setData stores the caller's list by reference, so changes to that list show at the next
     * draw.
     */
    private List<WheelItem> items;
    private RectF bounds = new RectF();
    private Paint arcPaint;
    private Paint circlePaint;
    private Paint textPaint;
    private Paint textStrokePaint;
    private int offset, centerPoint;
    private int wheelDiameter;
    /**
     * Canvas angles run clockwise from three o'clock, so -90 starts the first slice at the top.
     */
    private float startAngle = -90;
    private int selectedIndex;
    public boolean isSpinning = false;
    private boolean drawArcs = true;
    /**
     * These defaults apply until setRound and setTime are called; new values take effect at the
     * next spinToIndex.
     */
    private int rounds = 4;
    private long duration = 5000;
    private int backgroundColor = Color.RED;
    private int textColor = Color.WHITE;
    private Drawable centerImage;
    private int iconSize;
    private PieRotateListener rotateListener;
    private WheelItem emptyItem = new WheelItem("", R.drawable.lucky_bg);

    public PielView(Context context) {
        super(context);
    }

    public PielView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called on every onDraw. bounds is rebuilt from the latest offset and wheelDiameter so it
     * follows each measure pass.
     */
    private void initPaints() {
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setDither(true);

        textPaint = new Paint();
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        textPaint.setColor(Color.parseColor("#fff4b8"));
        textPaint.setTypeface(Typeface.create(AppUtils.loadTypeface(getContext(), R.font.myriapro_family), Typeface.BOLD));
        textPaint.setTextSize(textSize);

        textStrokePaint = new Paint();
        textStrokePaint.setAntiAlias(true);
        textStrokePaint.setTypeface(Typeface.create(AppUtils.loadTypeface(getContext(), R.font.myriapro_family), Typeface.BOLD));
        textStrokePaint.setColor(Color.RED);
        textStrokePaint.setTextSize(textSize);
        textStrokePaint.setStrokeWidth(1);
        textStrokePaint.setStyle(Paint.Style.STROKE);
        textStrokePaint.setShadowLayer(10, 10, 10, Color.RED);

        bounds = new RectF(offset, offset, offset + wheelDiameter, offset + wheelDiameter);
    }

    /**
     * Lays each newline-separated line along the slice's arc on bounds. hOffset is half the
     * slice's arc length minus half the text width, which centers the line. With d=600 and 8
     * items, PI*600/8/2 is about 117.8, so 60 px of text gets hOffset 87. vOffset moves the text
     * inward by yGap, which is 62 for d=600. With several lines, the first moves up by height/1.5
     * and the later lines move down by half the height.
     */
    private void drawText(Canvas canvas, float startAngle, float sweepAngle, String text) {
        Path path = new Path();
        path.addArc(bounds, startAngle, sweepAngle);

        final String[] strings = text.split("\n");
        int yGap = (int) (wheelDiameter / 2 / 4.8f);
        int p = 0;
        for (String string : strings) {
            Rect textBounds = new Rect();
            textPaint.getTextBounds(string, 0, string.length(), textBounds);
            int hOffset = (int) (Math.PI * wheelDiameter / items.size() / 2
                    - (double) (textBounds.width() / 2));
            int vOffset = yGap;
            if (strings.length == 1)
                vOffset = yGap;
            else if (p == 0)
                vOffset = (int) (vOffset - textBounds.height() / 1.5f);
            else
                vOffset = vOffset + textBounds.height() / 2;

            canvas.drawTextOnPath(string, path, hOffset, vOffset, textPaint);
            canvas.drawTextOnPath(string, path, hOffset, vOffset, textStrokePaint);
            p++;
        }
    }

    /**
     * Moves startFrom to the middle of the slice using integer division. With 7 items, 360/7 is
     * 51, and half of that is 25. The icon center sits at wheelDiameter/3.15 from the center. The
     * bitmap is rotated about its own center by item*sweep + sweep/2, an angle that does not
     * include the -90 start.
     */
    private void drawIcon(Canvas canvas, float startFrom, int item, Bitmap image) {
        startFrom += 360 / items.size() / 2;
        final float iconAngle = (float) (startFrom * Math.PI / 180);

        int imgWidth = iconSize;
        int x = (int) (centerPoint + (wheelDiameter / 3.15f) * Math.cos(iconAngle));
        int y = (int) (centerPoint + (wheelDiameter / 3.15f) * Math.sin(iconAngle));

        Rect dst = new Rect(x - imgWidth / 2, y - imgWidth / 2, x + imgWidth / 2, y + imgWidth / 2);
        Matrix matrix = new Matrix();
        float px = dst.exactCenterX();
        float py = dst.exactCenterY();

        final int sweepAngle = 360 / items.size();
        matrix.postTranslate(-imgWidth / 2, -imgWidth / 2);
        matrix.postRotate(item * sweepAngle + sweepAngle / 2);
        matrix.postTranslate(px, py);

        canvas.drawBitmap(image, matrix, null);
        matrix.reset();
    }

    private void drawBackground(Canvas canvas, int color) {
        // Color.WHITE is -1 as an int, so the white set by LuckyWheelView draws no background
        // circle. Any other color fills a circle of radius min/2.
        if (color == -1)
            return;

        circlePaint = new Paint();
        circlePaint.setColor(color);
        canvas.drawCircle(centerPoint, centerPoint, centerPoint, circlePaint);
    }

    private void drawCenterImage(Canvas canvas, Drawable image) {
        if (image == null)
            return;

        // The image is scaled to a fixed 90x90 px and centered on the measured size.
        Bitmap bitmap = Bitmap.createScaledBitmap(BitmapUtils.drawableToBitmap(image), 90, 90, false);
        canvas.drawBitmap(bitmap, getMeasuredWidth() / 2 - bitmap.getWidth() / 2,
                getMeasuredHeight() / 2 - bitmap.getHeight() / 2, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until setData has been called with items; slice angles divide by the count.
        if (items == null || items.isEmpty())
            return;

        drawBackground(canvas, backgroundColor);
        initPaints();

        float angle = startAngle;
        // Integer division. With 7 items, each slice is 51 degrees, the slices cover 357 degrees,
        // and a 3-degree gap remains before the top.
        float sweep = 360 / items.size();
        for (int j = 0; j < items.size(); j++) {
            // Draw arcs
            WheelItem item = items.get(j);
            if (drawArcs) {
                arcPaint.setColor(item.sliceColor);
                canvas.drawArc(bounds, angle, sweep, true, arcPaint);
            }

            // Draw text
            drawText(canvas, angle, sweep, "" + item.toString());

            // Draw icon
            if (item.icon == null)
                item.loadIcon(this, iconSize);
            if (item.icon != null)
                drawIcon(canvas, angle, j, item.icon);

            angle += sweep;
        }

        drawCenterImage(canvas, centerImage);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces a square of the smaller side. For example, min 600 with no left padding gives
        // offset 10, diameter 580, iconSize 38 and centerPoint 300.
        int min = Math.min(getMeasuredWidth(), getMeasuredHeight());

        offset = getPaddingLeft() == 0 ? 10 : getPaddingLeft();
        wheelDiameter = min - offset * 2;
        iconSize = wheelDiameter / 15;
        centerPoint = min / 2;

        setMeasuredDimension(min, min);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false consumes no touches, so the wheel cannot be dragged and touches go to
        // the parent.
        return false;
    }

    public void setData(List<WheelItem> mItems) {
        this.items = mItems;
        invalidate();
    }

    public void setDrawArc(boolean show) {
        this.drawArcs = show;
    }

    public void setRound(int round) {
        this.rounds = round;
    }

    public void setTime(long duration) {
        this.duration = duration;
    }

    public void setPieRotateListener(PieRotateListener listener) {
        this.rotateListener = listener;
    }

    public void setPieBackgroundColor(int color) {
        this.backgroundColor = color;
        invalidate();
    }

    public void setPieCenterImage(Drawable image) {
        this.centerImage = image;
        invalidate();
    }

    public void spinToIndex(int index) {
        // A call made while spinning is dropped, including its index.
        if (isSpinning)
            return;
        this.selectedIndex = index;
        // Resetting to 0 makes the target angle absolute. For example, with 8 items (sweep 45),
        // rounds 4 and index 2, the target is 135 and the delay is 22, so rotation is
        // 1440+360-135+22 = 1687.
        setRotation(0);

        float delayAngle = 360 / items.size() / 2;
        float angle = rounds * 360 + 360 - getAngleOfIndexTarget() + delayAngle;

        animate().setInterpolator(new DecelerateInterpolator())
                .setDuration(duration)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        PielView.this.isSpinning = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        PielView.this.isSpinning = false;
                        if (rotateListener != null)
                            rotateListener.onRotateEnd(selectedIndex);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .rotation(angle)
                .start();
    }

    private float getAngleOfIndexTarget() {
        // The end angle of the selected slice, measured from the first slice's start. For example,
        // with index 2 and sweep 45, it is 135.
        final int sweepAngle = 360 / items.size();
        return selectedIndex * sweepAngle + sweepAngle;
    }
}
