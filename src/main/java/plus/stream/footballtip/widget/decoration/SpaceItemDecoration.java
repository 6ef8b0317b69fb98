/*
 * Adds a fixed gap between the items of a RecyclerView laid out by a LinearLayoutManager: on the
 * top edge in vertical lists and on the left edge in horizontal ones. Optional flags add the same
 * gap before the first item and after the last.
 */
package plus.stream.footballtip.widget.decoration;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final boolean includeStart;
    private final boolean includeEnd;

    public SpaceItemDecoration(int spacing) {
        this(spacing, false, false);
    }

    private SpaceItemDecoration(int spacing, boolean includeStart, boolean includeEnd) {
        this.spacing = spacing;
        this.includeStart = includeStart;
        this.includeEnd = includeEnd;
    }

    private int getItemCount(RecyclerView parent) {
        return parent.getAdapter().getItemCount();
    }

    /**
     * Throws IllegalStateException for any other layout manager, so attaching this decoration
     * elsewhere fails on the first offset query.
     */
    private int getOrientation(RecyclerView parent) {
        if(parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            return layoutManager.getOrientation();
        }

        throw new IllegalStateException("SpaceItemDecoration can only be used with a LinearLayoutManager.");
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Zero or negative spacing leaves all offsets as the superclass set them.
        if(spacing <= 0) {
            return;
        }

        // Groups as (includeStart && position < 1) || position >= 1: every item from position 1 on
        // gets the leading gap, and position 0 gets it only with includeStart. Through the public
        // constructor both flags are false, so a three-item vertical list gets spacing above items
        // 1 and 2 only.
        if(includeStart && parent.getChildLayoutPosition(view) < 1
                || parent.getChildLayoutPosition(view) >= 1) {

            if(getOrientation(parent) == LinearLayoutManager.VERTICAL) {
                outRect.top = spacing;
            } else {
                outRect.left = spacing;
            }
        }

        // The trailing gap uses the adapter position and goes only on the last item.
        if(includeEnd && parent.getChildAdapterPosition(view) == getItemCount(parent) - 1) {
            if(getOrientation(parent) == LinearLayoutManager.VERTICAL) {
                outRect.bottom = spacing;
            } else {
                outRect.right = spacing;
            }
        }
    }
}
