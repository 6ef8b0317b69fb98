/*
 * Shows a feed item's reactions as a row of overlapping icons followed by the formatted total
 * count. setReactions maps each nonzero top reaction to the Reaction with the same type, keeps
 * those that have an icon, and requests layout. onLayout then places the icons and text, and
 * onDraw paints them. Nothing is drawn while the icon list is empty or no count text has been set.
 */
package plus.stream.footballtip.widget.reaction;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.soccer.gfb.R;

import java.util.ArrayList;

import plus.stream.footballtip.feed.ReactionSummary2;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.TextFormatter;

/**
 * Widget này là để hiển thị cách biểu cảm của chuỗi feed
 */

public class ReactionSummary extends FrameLayout
{
    /**
     * Empty means nothing is drawn or laid out. setReactions clears it on every call.
     */
    private ArrayList<ReactionIcon> items = new ArrayList<>();
    private Paint bitmapPaint = new Paint();
    private Paint textPaint = new Paint();
    private RectF textBounds = new RectF();
    private Rect textRect = new Rect();
    private String summary;

    /**
     * Linear search that returns the first reaction with the given type, or null when none
     * matches.
     */
    private Reaction findItem(int type, ArrayList<Reaction> fullList)
    {
        for (int i = 0; i < fullList.size(); i++)
        {
            if (fullList.get(i).getType() == type) return fullList.get(i);
        }
        return null;
    }

    /**
     * Skipped in the layout preview. setWillNotDraw(false) is needed because a FrameLayout
     * otherwise skips its own onDraw.
     */
    private void initPaints(Context context)
    {
        if (isInEditMode())
            return;

        bitmapPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
        bitmapPaint.setAntiAlias(true);

        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(AppUtils.loadTypeface(context, R.font.myriapro_family));
        textPaint.setTextSize(AppUtils.dpToPixels(11));
        textPaint.setColor(Color.parseColor("#8e8e8e"));
        textPaint.setTextAlign(Paint.Align.LEFT);
        setWillNotDraw(false);
    }

    public ReactionSummary(Context context)
    {
        super(context);
        initPaints(context);
    }

    public ReactionSummary(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaints(context);
    }

    public ReactionSummary(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * Always clears the icons first. With no list, no summary or a zero total, it only requests
     * layout, which leaves nothing to draw. Otherwise each nonzero top reaction whose type matches
     * a reaction with an icon adds one icon, in summary order. The count text is the overall
     * total, not the sum of the shown entries.
     */
    public void setReactions(ArrayList<Reaction> fullList, ReactionSummary2 reactionSummaries)
    {
        items.clear();
        if (fullList == null || reactionSummaries == null || reactionSummaries.getTotal() == 0)
        {
            requestLayout();
            return;
        }
        Reaction item;
        for (ReactionSummary2.ReactionCount summaryItem : reactionSummaries.getTopReactions())
        {
            if (summaryItem.getTotal() == 0)
                continue;
            item = findItem(summaryItem.getType(), fullList);
            if (item != null && item.getIcon() != null)
            {
                ReactionIcon reactionIcon = new ReactionIcon(item.getIcon());
                items.add(reactionIcon);
            }
        }
        summary = TextFormatter.formatInt(reactionSummaries.getTotal());
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (items == null)
        {
            return;
        }
        if (items.size() == 0)
        {
            return;
        }
        if (summary == null)
        {
            return;
        }
        int i;
        ReactionIcon reactionIcon;
        // Draws from last to first, so each earlier icon paints over the one to its right.
        for (i = items.size() - 1; i >= 0; i--)
        {
            reactionIcon = items.get(i);
            canvas.drawBitmap(reactionIcon.getBitmap(), null, reactionIcon.getBounds(), bitmapPaint);
        }
        canvas.drawText(summary, textBounds.left, textBounds.bottom, textPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        if (isInEditMode())
            return;
        if (items == null)
        {
            return;
        }
        if (items.size() == 0)
        {
            return;
        }
        if (summary == null)
        {
            return;
        }
        // Icons are square and full height, and each one starts two thirds of the height after the
        // previous one, so each overlaps the previous by a third. For example, height 30 gives h23
        // of 20 and icons at 0-30, 20-50 and 40-70. ssTop is 0 and ssBottom is the height rounded
        // down to an even number.
        int i;
        int height = bottom - top;
        int h23 = height - height / 3;
        int h2 = height / 2;
        int ssTop = h2 - h2;
        int ssBottom = h2 + h2;
        ReactionIcon reactionIcon;
        for (i = 0; i < items.size(); i++)
        {
            reactionIcon = items.get(i);
            int start = i * h23;
            reactionIcon.getBounds().set(start, ssTop, start + height, ssBottom);
        }
        textPaint.getTextBounds(summary, 0, summary.length(), textRect);
        reactionIcon = items.get(items.size() - 1);
        // The count starts 2dp to the right of the last icon and is vertically centered on h2.
        textBounds.left = reactionIcon.getBounds().right + AppUtils.dpToPixels(2);
        textBounds.right = textBounds.left + textRect.width();
        textBounds.top = h2 - textRect.height() / 2;
        textBounds.bottom = h2 + textRect.height() / 2;
    }
}
