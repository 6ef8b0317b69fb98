/*
 * Tests the page-dot indicator under Robolectric. It builds an indicator from an attribute set,
 * binds it to a three-page pager, and checks the dot count, gravity and dot sizes. It then checks
 * which dot carries the selected drawable, before and after the pager moves. Dots are told apart
 * by the resource each background drawable was created from, not by pixels.
 */
package plus.stream.footballtip.widget.indicators;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.soccer.gfb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

import plus.stream.footballtip.AppHost;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CircleIndicatorTest {
    // The app connects at start; a live server keeps its socket out of retries that outlast this test.
    @Rule
    public final TestRule server = AppHost.serverRule();


    /**
     * Robolectric's drawable shadow records the resource id a drawable was inflated from, so
     * callers compare ids such as R.drawable.xml_bg_indicator directly.
     */
    private static int background(View dot) {
        return Shadows.shadowOf(dot.getBackground()).getCreatedFromResId();
    }

    /** One dot per page; the selected page's dot follows the pager, and the XML attributes are read by their index. */
    @Test
    public void dotsFollowThePagerAndAttributesApply() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sizes are given in px, so the layout params asserted below equal these numbers with no
        // density scaling: width 10, height 8, margin 3.
        CircleIndicator indicator = new CircleIndicator(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ci_width, "10px").addAttribute(R.attr.ci_height, "8px").addAttribute(R.attr.ci_margin, "3px")
                .addAttribute(R.attr.ci_gravity, "bottom").build());
        ViewPager pager = new ViewPager(activity);
        // A minimal adapter: three bare views, each added to the container and matched to its key
        // by identity. This is enough for the pager to report three pages to the indicator.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
        });
        indicator.setViewPager(pager);
        assertEquals(3, indicator.getChildCount());
        // Masking keeps only the vertical bits, so any horizontal gravity set alongside "bottom"
        // does not affect the check.
        assertEquals(Gravity.BOTTOM, indicator.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        // The middle dot is checked. The ci_margin value appears as its left margin.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) indicator.getChildAt(1).getLayoutParams();
        assertEquals(10, params.width);
        assertEquals(8, params.height);
        assertEquals(3, params.leftMargin);
        // The pager starts on page 0, so dot 0 has the selected drawable and the other dots have
        // the unselected one.
        assertEquals(R.drawable.xml_bg_indicator, background(indicator.getChildAt(0)));
        assertEquals(R.drawable.xml_bg_indicator_unselect, background(indicator.getChildAt(2)));

        // Moving the pager must move the selection: dot 0 goes back to unselected and dot 2
        // becomes selected.
        pager.setCurrentItem(2);
        assertEquals(R.drawable.xml_bg_indicator_unselect, background(indicator.getChildAt(0)));
        assertEquals(R.drawable.xml_bg_indicator, background(indicator.getChildAt(2)));
    }
}
