/*
 * Draws the round game menu and turns taps into center or face clicks. onDraw paints the center
 * circle and, when expanded, spaces the faces evenly on a ring, storing each face's bounds on the
 * face itself. onTouchEvent reads those stored bounds, so a face can be hit only after a draw in
 * the expanded state. The view owns the expanded flag and flips it itself before telling the
 * listener. The Loto face is dimmed by the opacity set from outside.
 */
package plus.stream.footballtip.widget.dice.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import plus.stream.footballtip.widget.dice.d.DiceFace;

/**
 * Round game menu: a center button that opens and closes a ring of game faces. Faces without an
 * image keep their place in the ring but are neither drawn nor tappable.
 */
public class PieGameView extends View {

    public interface OnItemClickListener {
        void onCenterClick();

        void onItemClick(DiceFace diceFace);
    }

    private List<DiceFace> faces = new ArrayList<>();
    private OnItemClickListener listener;
    private boolean expanded = false;
    private float lotoOpacity = 1f;
    private Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public PieGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerPaint.setColor(Color.parseColor("#E65100"));
    }

    public void setData(List<DiceFace> faces) {
        // The list is kept by reference, so later changes to it show on the next draw.
        this.faces = faces;
        invalidate();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOpacityLotoOnline(float opacity) {
        this.lotoOpacity = opacity;
        invalidate();
    }

    public void setOpacityLotoOnline(boolean isLogined) {
        // Logged in shows Loto fully, otherwise at half opacity.
        setOpacityLotoOnline(isLogined ? 1f : 0.5f);
    }

    private float centerRadius() {
        float half = Math.min(getWidth(), getHeight()) / 2f;
        // Collapsed, the circle fills the view; expanded, it shrinks to a third, e.g. 360 px wide
        // gives 180 then 60.
        return expanded ? half / 3 : half;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, centerRadius(), centerPaint);
        if (!expanded || faces == null || faces.isEmpty())
            return;
        int faceSize = (int) centerRadius();
        // Face centers are placed so the faces touch the edge: at 360 px with faceSize 60, ring is
        // 150, so the first of four faces centers at (180, 30) with bounds 150,0,210,60.
        float ring = Math.min(cx, cy) - faceSize / 2f;
        for (int i = 0; i < faces.size(); i++) {
            DiceFace face = faces.get(i);
            // The ring starts at 12 o'clock and runs clockwise.
            double angle = -Math.PI / 2 + 2 * Math.PI * i / faces.size();
            int x = (int) (cx + ring * Math.cos(angle));
            int y = (int) (cy + ring * Math.sin(angle));
            face.bounds = new Rect(x - faceSize / 2, y - faceSize / 2, x + faceSize / 2, y + faceSize / 2);
            // A resId of -1 means no image; bounds are still stored, but the touch check skips
            // such faces.
            Bitmap bitmap = face.resId == -1 ? null : face.getBitmap(getResources(), faceSize);
            if (bitmap == null)
                continue;
            // Loto's alpha follows lotoOpacity, e.g. 0.5 gives 127, and its background circle gets
            // half that, 63.
            int alpha = "Loto".equals(face.name) ? (int) (255 * lotoOpacity) : 255;
            // setColor also sets the alpha, so setAlpha must come after it.
            facePaint.setColor(face.color);
            facePaint.setAlpha(alpha / 2);
            canvas.drawCircle(x, y, faceSize / 2f, facePaint);
            bitmapPaint.setAlpha(alpha);
            canvas.drawBitmap(bitmap, null, face.bounds, bitmapPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only on release; returning true for every event keeps the view receiving the
        // gesture through ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
            // Compares squares to avoid a square root; when collapsed, the center circle covers
            // the whole view.
            if (dx * dx + dy * dy <= centerRadius() * centerRadius()) {
                expanded = !expanded;
                invalidate();
                if (listener != null)
                    listener.onCenterClick();
            } else if (expanded && faces != null) {
                // The first face in list order whose bounds hold the tap wins, and the menu
                // collapses before the listener hears of it.
                for (DiceFace face : faces) {
                    if (face.resId != -1 && face.bounds != null && face.bounds.contains((int) event.getX(), (int) event.getY())) {
                        expanded = false;
                        invalidate();
                        if (listener != null)
                            listener.onItemClick(face);
                        break;
                    }
                }
            }
        }
        return true;
    }
}
