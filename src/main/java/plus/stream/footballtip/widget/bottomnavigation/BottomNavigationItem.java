/*
 * Builds a single bottom navigation tab: the constructor maps a tab id to an icon and a title,
 * stores the id as both the view tag and tabId, inflates the item layout into itself and starts
 * inactive. setActive switches the icon tint, title color and scale between the two states, and
 * AHBottomBar.selectTab finds items by that Integer tag.
 */
package plus.stream.footballtip.widget.bottomnavigation;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.soccer.gfb.R;

import java.io.Serializable;

import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.dice.util.DiceUiUtil;

public class BottomNavigationItem extends LinearLayout implements Serializable {

  private TextView titleView;
  private AppCompatImageView iconView;
  private int activeColor, inactiveColor;
  public int tabId;

  public BottomNavigationItem(Context context, int id) {
    super(context);
    int icon = 0, title = 0;
    // id is the tab number, also stored as the view's tag
    switch (id) {
      // Only ids 0, 2, 3 and 5 get an icon and a title; any other id leaves both at 0, which names
      // no resource.
      case 0:
        icon = R.drawable.ic_home_grey;
        title = R.string.bottom_navigation_home;
        break;
      case 2:
        icon = R.drawable.ic_live_grey;
        title = R.string.bottom_navigation_all;
        break;
      case 3:
        icon = R.drawable.ic_prediction_grey;
        title = R.string.bottom_navigation_predict;
        break;
      case 5:
        icon = R.drawable.ic_chatroom_grey;
        title = R.string.bottom_navigation_chatroom;
        break;
      default:
        break;
    }
    setTag(id);
    tabId = id;
    setupView(icon, getResources().getString(title));
  }

  private void setupView(int icon, String title) {
    // attachToRoot is true, so the returned view is this item and the lookups below search its new
    // children.
    View view = LayoutInflater.from(getContext()).inflate(R.layout.ah_bottom_item, this, true);
    titleView = (TextView) view.findViewById(R.id.tvName);
    iconView = (AppCompatImageView) view.findViewById(R.id.iconView);
    activeColor = DiceUiUtil.getColor(getContext(), R.color.app_color);
    inactiveColor = DiceUiUtil.getColor(getContext(), R.color.default_tv_color);
    titleView.setText(title);
    iconView.setImageResource(icon);
    setActive(false);
  }

  /**
   * true uses activeColor and 1.1x scale for both icon and title, false uses inactiveColor and 1x;
   * nothing here changes any other item.
   */
  public void setActive(boolean active) {
    int color = inactiveColor;
    float scale = 1;
    if (active) {
      color = activeColor;
      scale = 1.1F;
    }
    iconView.setColorFilter(color);
    titleView.setColorText(color);
    titleView.setScaleX(scale);
    titleView.setScaleY(scale);
    iconView.setScaleX(scale);
    iconView.setScaleY(scale);
  }
}
