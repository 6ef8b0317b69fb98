/*
 * Draws one small View per ViewPager page inside this LinearLayout and marks the current page by
 * swapping each dot's background between a selected and an unselected drawable. Sizes, margins,
 * drawables, orientation and gravity come from XML attributes when given, and applyDefaults then
 * fills any value still unset. setViewPager must be called once the pager has an adapter: it
 * rebuilds the dots and attaches one listener. That listener's onPageSelected moves the selected
 * drawable from the dot at lastPosition to the dot for the new page.
 */
package plus.stream.footballtip.widget.indicators;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.soccer.gfb.R;

/**
 * indicator for ViewPager, Circle
 */

public class CircleIndicator extends LinearLayout{

    /**
     * The value -1 marks width, height and margin as unset, and applyDefaults replaces any
     * negative value with a dp default.
     */
    private int itemMargin = -1;
    private int itemWidth = -1;
    private int itemHeight = -1;
    private int selectedDrawable = R.drawable.xml_bg_indicator;
    private int unselectedDrawable = R.drawable.xml_bg_indicator_unselect;

    private ViewPager pager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Index of the dot the listener last drew as selected, or -1 when there is none yet.
     * setViewPager resets it so that an index left from an earlier pager is not unselected on the
     * new dots.
     */
    private int lastPosition = -1;

    /**
     * Each constructor creates the listener once, so setViewPager can remove and re-add the same
     * instance.
     */
    public CircleIndicator(Context context) {
        super(context);
        pageChangeListener = createPageChangeListener();
        init(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageChangeListener = createPageChangeListener();
        init(context, attrs);
    }

    public CircleIndicator(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        pageChangeListener = createPageChangeListener();
        init(context, attrs);
    }

    /**
     * Runs after readAttributes. At density 2.0, dpToPx(6) gives 12 px and dpToPx(5) gives 10 px.
     * An unselected drawable of 0 falls back to the selected one, so both states then look alike.
     */
    private void applyDefaults() {
        itemWidth = itemWidth < 0 ? dpToPx(6) : itemWidth;
        itemHeight = itemHeight < 0 ? dpToPx(6) : itemHeight;
        itemMargin = itemMargin < 0 ? dpToPx(5) : itemMargin;
        selectedDrawable =  selectedDrawable == 0 ? R.drawable.xml_bg_indicator : selectedDrawable;
        unselectedDrawable = unselectedDrawable == 0 ? selectedDrawable :  unselectedDrawable;
    }

    /**
     * addView comes first so the dot gets LinearLayout.LayoutParams with the given width and
     * height, which the cast below relies on. Left and right margins are set even in vertical
     * orientation.
     */
    private void addDot(int drawable) {
        View dot = new View(getContext());
        dot.setBackgroundResource(drawable);
        addView(dot, itemWidth, itemHeight);
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) dot.getLayoutParams();
        lParams.leftMargin = itemMargin;
        lParams.rightMargin = itemMargin;
        dot.setLayoutParams(lParams);
    }

    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        applyDefaults();
    }

    /**
     * Needs pager and its adapter to be set. It clears earlier dots so a repeated call does not
     * stack them, and a count of zero leaves the layout empty.
     */
    private void createDots(){
        removeAllViews();
        int count = pager.getAdapter().getCount();
        if (count <= 0) return;
        int currentItem = pager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            addDot(currentItem == i ? selectedDrawable : unselectedDrawable);
        }
    }

    /**
     * With no attributes, the field initialisers and applyDefaults supply the sizes and drawables,
     * and orientation and gravity stay as LinearLayout sets them.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) return;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);
        itemWidth = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_width, -1);
        itemHeight = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_height, -1);
        itemMargin = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_margin, -1);
        selectedDrawable = typedArray.getResourceId(R.styleable.CircleIndicator_ci_drawable, R.drawable.xml_bg_indicator);
        // Falls back to the field's current value, which is the unselected resource from the
        // initialiser.
        unselectedDrawable = typedArray.getResourceId(R.styleable.CircleIndicator_ci_drawable_unselected, unselectedDrawable);
        // Any value other than VERTICAL, including the -1 default, gives a horizontal row.
        int orientation = typedArray.getInt(R.styleable.CircleIndicator_ci_orientation, -1);
        setOrientation(orientation == VERTICAL ? VERTICAL : HORIZONTAL);
        int gravity = typedArray.getInt(R.styleable.CircleIndicator_ci_gravity, -1);
        // A missing gravity (-1) centres the dots.
        gravity = gravity < 0 ? Gravity.CENTER : gravity;
        setGravity(gravity);
        typedArray.recycle();
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel, so 5 dp at density 1.5 gives 7.5
     * + 0.5 = 8 px.
     */
    public int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A null pager, or one without an adapter, is stored but gets no dots and no listener.
     * Removing the listener before adding it keeps it registered once when the same pager is set
     * again. The direct onPageSelected call then marks the current page.
     */
    public void setViewPager(ViewPager viewPager){
        this.pager = viewPager;
        if(pager != null && pager.getAdapter() != null){
            lastPosition = -1;
            createDots();
            this.pager.removeOnPageChangeListener(pageChangeListener);
            this.pager.addOnPageChangeListener(pageChangeListener);
            pageChangeListener.onPageSelected(this.pager.getCurrentItem());
        }
    }

    private ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reads the pager field, so the check follows whichever pager was set last.
                if (pager.getAdapter() == null || pager.getAdapter().getCount() <= 0) {
                    return;
                }

                // getChildAt returns null for a position past the child count, and such positions
                // are skipped.
                if (lastPosition >= 0) {
                    View currentDot = getChildAt(lastPosition);
                    if (currentDot != null) {
                        currentDot.setBackgroundResource(unselectedDrawable);
                    }
                }

                View selectedDot = getChildAt(position);
                if (selectedDot != null) {
                    selectedDot.setBackgroundResource(selectedDrawable);
                }
                lastPosition = position;
            }
        };
    }
}
