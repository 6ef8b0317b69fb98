package plus.stream.footballtip.widget.soccer.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager that sizes its own height to the measured height of the tallest page it holds, so
 * it wraps content instead of filling the parent.
 */
public class ContentWrappingViewPager extends ViewPager {

	private int measureWidth = 0;
	private boolean pagingEnabled = true;
public ContentWrappingViewPager(Context context) {
		super(context);
	}

	public ContentWrappingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void wrapContentHeight() {
		try {
			int ph = 0;
			if (getChildCount() > getCurrentItem()) {
				View v = getChildAt(getCurrentItem());
				// Uses the width spec cached by the last onMeasure; before any measure pass it is
				// zero.
				v.measure(measureWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

				ph = v.getMeasuredHeight();
				ph = ph > 0 ? ph : 0;
			}
			// Stores a packed MeasureSpec value into params.height, not a plain pixel count.
			int h = MeasureSpec.makeMeasureSpec(ph, MeasureSpec.UNSPECIFIED);
			ViewGroup.LayoutParams params = getLayoutParams();

			params.height = h;
			setLayoutParams(params);
		} catch (Exception exception) {
            exception.printStackTrace();
        }
    }

	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Cached so wrapContentHeight can later measure the child with the same width spec the
		// parent last gave.
		measureWidth = widthMeasureSpec;

		int ph = 0;
		// Child order does not follow the item index, so the tallest retained page sets the height.
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);

			v.measure(measureWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

			int ch = v.getMeasuredHeight();
			ph = ch > ph ? ch : ph;
		}
		// EXACTLY forces the pager to that height; with no child it is zero.
		int h = MeasureSpec.makeMeasureSpec(ph, MeasureSpec.EXACTLY);

		super.onMeasure(widthMeasureSpec, h);
	}
}
