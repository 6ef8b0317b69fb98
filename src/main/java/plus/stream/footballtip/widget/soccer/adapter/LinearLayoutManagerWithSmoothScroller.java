/*
 * Provides a LinearLayoutManager whose smooth scrolls bring the target item to the start edge of
 * the list, not merely into view. smoothScrollToPosition builds a fresh inner LinearSmoothScroller
 * for each request, and that scroller asks the outer manager which direction to move.
 */
package plus.stream.footballtip.widget.soccer.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

    public LinearLayoutManagerWithSmoothScroller(Context context) {
        // Defaults to a vertical list that is not reversed.
        super(context, LinearLayoutManager.VERTICAL, false);
    }

    public LinearLayoutManagerWithSmoothScroller(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new StartSnapSmoothScroller(recyclerView.getContext());
        // The target position is set before the scroller is started.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private class StartSnapSmoothScroller extends LinearSmoothScroller {

        public StartSnapSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Delegating to the outer manager tells the scroller which way to travel toward a
            // position that is not laid out yet, taking orientation and reverse layout into
            // account.
            return LinearLayoutManagerWithSmoothScroller.this.computeScrollVectorForPosition(targetPosition);
        }

        // snaps the target item to the start of the list
        @Override
        protected int getVerticalSnapPreference() {
            return -1;
        }
    }
}
