/*
 * Plots the last ten sessions' dice results as dots joined by lines, with the total of the three
 * dice in the upper half and each die's value in the lower half, split by a grid line across the
 * middle. setData replaces the rows and invalidates the view, so onDraw redraws every series whose
 * show flag is set. drawSeries maps each value into its half, skips rows whose first die is 0, and
 * joins each dot to the previous one it drew.
 */
package plus.stream.footballtip.widget.dice.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Chart of the last ten sessions: the dice total (3 to 18) in the upper half and each die (1 to 6)
 * in the lower half. Rows of zeros are sessions not played yet and are skipped.
 */
public class StatisticsSession extends View {

    public boolean showTotal = true;
    public boolean showDice1 = true;
    public boolean showDice2 = true;
    public boolean showDice3 = true;

    /**
     * Each row holds three die values. The ten default rows are all zeros, so nothing is plotted
     * until setData is called.
     */
    private int[][] data = new int[10][3];
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint gridPaint = new Paint();

    public StatisticsSession(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(4f);
        gridPaint.setColor(Color.parseColor("#55ffffff"));
    }

    public void setData(int[][] data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = getHeight() / 2f;
        canvas.drawLine(0, half, getWidth(), half, gridPaint);
        if (showTotal)
            drawSeries(canvas, -1, Color.parseColor("#77ff48"), 3, 18, 0, half);
        if (showDice1)
            drawSeries(canvas, 0, Color.parseColor("#ffff00"), 1, 6, half, half);
        if (showDice2)
            drawSeries(canvas, 1, Color.parseColor("#fd02ff"), 1, 6, half, half);
        if (showDice3)
            drawSeries(canvas, 2, Color.parseColor("#14f1ec"), 1, 6, half, half);
    }

    // column -1 is the sum of the three dice
    private void drawSeries(Canvas canvas, int column, int color, int min, int max, float top, float height) {
        linePaint.setColor(color);
        // Each row gets one equal column, and its dot sits at the column centre. For example, a
        // width of 500 gives step 50, so row 0 is at x 25 and row 9 at x 475.
        float step = getWidth() / (float) data.length;
        float lastX = -1, lastY = -1;
        for (int i = 0; i < data.length; i++) {
            int[] row = data[i];
            // lastX and lastY are kept across a skipped row, so the line bridges the gap from the
            // last played session to the next one.
            if (row[0] == 0)
                continue;
            int value = column < 0 ? row[0] + row[1] + row[2] : row[column];
            float x = step * i + step / 2;
            // Values are scaled into the half with 8 pixels spare at top and bottom. For the total
            // with top 0 and height 200, a 3 gives 200 - 8 - 0 = 192 and an 18 gives 200 - 8 - 15
            // * 184 / 15 = 8.
            float y = top + height - 8 - (value - min) * (height - 16) / (max - min);
            canvas.drawCircle(x, y, 6f, linePaint);
            if (lastX >= 0)
                canvas.drawLine(lastX, lastY, x, y, linePaint);
            lastX = x;
            lastY = y;
        }
    }
}
