/*
 * Moves the pager one page forward every three seconds and wraps from the last page to the first.
 * The scroll task reposts itself on a main-thread handler; startAutoScroll schedules it and
 * stopAutoScroll removes it. dispatchTouchEvent sees every touch before the pager. A press stops
 * scrolling and remembers that the touch did it, so a lift or cancel restarts it. In border mode
 * 2, each move decides whether the parent may take over the gesture.
 */
package plus.stream.footballtip.widget.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that moves to the next page at a fixed interval, wrapping to the first after the
 * last. A touch pauses the scrolling until the finger is lifted.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final long INTERVAL = 3000;
    /**
     * At the first and last page a swipe past the border is left to the parent.
     */
    private static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

    /**
     * The main looper runs the task on the UI thread, where setCurrentItem has to run.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoScroll;
    private boolean stoppedByTouch;
    private int slideBorderMode;
    private float downX;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // The page count is read on every run. With 0 or 1 pages the pager stays put, but the
            // task still reposts itself.
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 1) {
                // Wrapping example: with 5 pages and page 4 shown, (4 + 1) % 5 moves to page 0.
                setCurrentItem((getCurrentItem() + 1) % count, true);
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Removing any pending task first keeps repeated starts from stacking several tasks.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, INTERVAL);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            // Only a running scroll is marked as stopped by touch, so a lift never starts
            // scrolling that was off before the press.
            if (autoScroll) {
                stoppedByTouch = true;
                stopAutoScroll();
            }
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
            stoppedByTouch = false;
            startAutoScroll();
        } else if (action == MotionEvent.ACTION_MOVE && slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT
                && getAdapter() != null && getParent() != null) {
            float dx = ev.getX() - downX;
            // A positive dx is a finger dragging right, toward an earlier page. Dragging right on
            // page 0, or left on the last page, lets the parent intercept; every other move keeps
            // the gesture in the pager.
            boolean pastBorder = (getCurrentItem() == 0 && dx > 0)
                    || (getCurrentItem() == getAdapter().getCount() - 1 && dx < 0);
            getParent().requestDisallowInterceptTouchEvent(!pastBorder);
        }
        return super.dispatchTouchEvent(ev);
    }
}
