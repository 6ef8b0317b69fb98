/*
 * Hosts bottom navigation tabs as equal-weight children and tracks which one is current. setItems
 * replaces all children and wires each item's click to changeSelection. changeSelection tells the
 * TabSelectionListener about the newly chosen tab, then about the tab it replaces, and only then
 * records the new one. selectTab picks a tab by its Integer tag, marks it active and clicks it, so
 * the same listener path runs as for a user tap.
 */
package plus.stream.footballtip.widget.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

public class AHBottomBar extends LinearLayout {

  private BottomNavigationItem currentItem;

  public AHBottomBar(Context context) {
    super(context);
  }

  public AHBottomBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AHBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * A click on the current item returns early with no callbacks. onTabSelected runs before
   * onTabUnselected, and currentItem changes only afterwards, so getCurItem inside either callback
   * still gives the previous item.
   */
  private void changeSelection(TabSelectionListener listener, View view) {
    BottomNavigationItem itemView = (BottomNavigationItem) view;
    if (itemView == currentItem) {
      return;
    }
    if (listener != null) {
      listener.onTabSelected(itemView);
    }

    if (listener != null && currentItem != null) {
      listener.onTabUnselected(currentItem);
    }

    currentItem = itemView;
  }

  public void selectTab(int tabId) {
    for (int i = 0, length = getChildCount(); i < length; i++) {
      View view = getChildAt(i);
      if (view != null && view.getTag() != null
          && view.getTag() instanceof Integer
          && tabId == (int) view.getTag() && view instanceof BottomNavigationItem) {
        BottomNavigationItem item = ((BottomNavigationItem) view);
        item.setActive(true);
        item.callOnClick();
      }
    }
  }

  public void setItems(List<BottomNavigationItem> items, TabSelectionListener listener) {
    if (items == null) {
      return;
    }
    removeAllViews();
    // The weight sum equals the item count and each child has weight 1 with zero width, so 4 items
    // get a quarter of the width each.
    setWeightSum(items.size());
    for (BottomNavigationItem item : items) {
      View view = item;
      LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
      params.weight = 1;
      // A null entry becomes a blank View with no click listener that still fills its slot.
      if (view == null) {
        view = new View(getContext());
        view.setLayoutParams(params);
      } else {
        item.setOnClickListener(view1 -> changeSelection(listener, view1));
        item.setLayoutParams(params);
      }
      super.addView(view);
    }
  }

  public BottomNavigationItem getCurItem() {
    return currentItem;
  }

  public interface TabSelectionListener {

    void onTabSelected(BottomNavigationItem view);

    void onTabUnselected(BottomNavigationItem view);
  }
}
