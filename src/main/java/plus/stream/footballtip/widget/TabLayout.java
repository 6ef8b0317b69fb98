/*
 * Support-library TabLayout that post-processes each tab as it is added. It finds the tab's view,
 * hands it to an optional listener, and then makes every AppCompatTextView inside it bold with 3
 * px of extra line spacing.
 */
package plus.stream.footballtip.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Customized TabLayout to change font of tabs
 */
public class TabLayout extends android.support.design.widget.TabLayout {

    private TabLayoutListener listener;

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);

        // Change tab font
        ViewGroup childTabLayout = (ViewGroup)getChildAt(0);
        // Assumes the first child is the strip holding one view per tab, indexed by tab position.
        ViewGroup tabView = (ViewGroup) childTabLayout.getChildAt(tab.getPosition());
        // The listener runs before the styling loop, so any typeface it sets on the tab's text
        // views is replaced by bold. Tabs added before setTabLayoutListener are never reported to
        // it.
        if (listener != null){
            listener.onTabCustomized(tabView, tab.getPosition());
        }
        int tabChildCount = tabView.getChildCount();
        for (int i = 0; i < tabChildCount; i++) {
            View tabViewChild = tabView.getChildAt(i);
            if (tabViewChild instanceof AppCompatTextView) {
                ((AppCompatTextView) tabViewChild).setTypeface(null, Typeface.BOLD);
                ((AppCompatTextView) tabViewChild).setLineSpacing(3, 1f);
            }
        }
    }

    public void setTabLayoutListener(TabLayoutListener listener){
        this.listener = listener;
    }

    public interface TabLayoutListener{
        void onTabCustomized(ViewGroup tabView, int position);
    }
}
