/*
 * Builds the fixed left navigation menu from a static list of label and icon resource pairs.
 * bindEntry hides rows whose feature flag is off, gives them zero height, and tags each visible
 * row with its entry. One shared click listener reads that tag and either opens a screen directly
 * or hands a menu number to Navigator.openLeftMenu. The row height is loaded lazily from a
 * dimension resource and kept in the adapter.
 */
package plus.stream.footballtip.adapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soccer.gfb.R;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Map;
import java.util.Map.Entry;

import plus.stream.footballtip.activities.BaseActivity;
import plus.stream.footballtip.service.AppConfig;
import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.widget.TextView;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    /**
     * Static and filled once by the static block. Each entry pairs a label string id (the key)
     * with an icon drawable id (the value), and list order is row order.
     */
    private static ArrayList<Map.Entry<Integer, Integer>> menuItems;
    private LayoutInflater inflater;
    private BaseActivity activity;
    /**
     * Shared by all rows. The row's tag, set in bindEntry, holds its entry, and the key picks the
     * action. Buy coin, fan page and FAQ open their target directly and return. Account, send
     * coin, setting, policy and feedback map to the numbers 1, 3, 5, 6 and 7, which are passed to
     * openLeftMenu. Unknown keys, or a view without an entry tag, do nothing.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null && (tag instanceof Entry)) {
                int menuType;
                switch ((Integer) ((Entry) tag).getKey()) {
                    case R.string.nav_account:
                        menuType = 1;
                        break;
                    case R.string.nav_buycoin:
                        Navigator.openBuyCoin(new Bundle());
                        return;
                    case R.string.nav_fanpage:
                        MenuAdapter.this.activity.logAnalyticsEvent("LeftMenu_FanPage");
                        Navigator.openWebView(new Bundle(), AppConfig.getFanpage());
                        return;
                    case R.string.nav_faq:
                        MenuAdapter.this.activity.logAnalyticsEvent("LeftMenu_FAQ");
                        Navigator.openWebView(new Bundle(), AppConfig.getFaq());
                        return;
                    case R.string.nav_feedback:
                        menuType = 7;
                        break;
                    case R.string.nav_policy:
                        menuType = 6;
                        break;
                    case R.string.nav_sendcoin:
                        menuType = 3;
                        break;
                    case R.string.nav_setting:
                        menuType = 5;
                        break;
                    default:
                        return;
                }
                Navigator.openLeftMenu(menuType, new Bundle());
            }
        }
    };
    /**
     * Row height in pixels, loaded from R.dimen.item_menu on the first visible bind and then
     * reused. Zero means it has not been loaded yet.
     */
    private int menuHeight;

    public class MenuViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView icon;
        TextView label;

        public MenuViewHolder(View itemView) {
            super(itemView);
            this.icon = (AppCompatImageView) itemView.findViewById(R.id.imgMenu);
            this.label = (TextView) itemView.findViewById(R.id.tvMenu);
        }

        @SuppressLint({"SetTextI18n"})
        public void bindEntry(Entry<Integer, Integer> item) {
            int height = 0;
            this.itemView.setVisibility(0);
            switch (item.getKey()) {
                case R.string.nav_buycoin:
                    if (!(AppUtils.buyCoinEnabled || AppUtils.iapEnabled)) {
                        this.itemView.setVisibility(8);
                    }
                    break;
                case R.string.nav_fanpage:
                    if (!AppUtils.fanPageEnabled) {
                        this.itemView.setVisibility(8);
                    }
                    break;
                case R.string.nav_faq:
                    if (!AppUtils.faqEnabled) {
                        this.itemView.setVisibility(8);
                    }
                    break;
                case R.string.nav_policy:
                    if (!AppUtils.policyEnabled) {
                        this.itemView.setVisibility(8);
                    }
                    break;
                case R.string.nav_sendcoin:
                    if (!AppUtils.sendCoinEnabled) {
                        this.itemView.setVisibility(8);
                    }
                    break;
                default:
                    break;
            }
            // Hidden rows also get height 0, so they take no space. For example, with faqEnabled
            // false the FAQ row collapses while the rows around it keep menuHeight.
            RecyclerView.LayoutParams layoutParam = (RecyclerView.LayoutParams) this.itemView.getLayoutParams();
            if (this.itemView.getVisibility() == 0) {
                if (MenuAdapter.this.menuHeight == 0) {
                    MenuAdapter.this.menuHeight = (int) MenuAdapter.this.activity.getResources().getDimension(R.dimen.item_menu);
                }
                height = MenuAdapter.this.menuHeight;
            }
            layoutParam.height = height;
            this.itemView.setLayoutParams(layoutParam);
            this.label.setText("" + MenuAdapter.this.activity.getString(item.getKey()));
            this.icon.setImageResource(item.getValue());
            // menuClickListener reads this tag to decide what the tap does.
            this.itemView.setTag(item);
            this.itemView.setOnClickListener(MenuAdapter.this.menuClickListener);
        }
    }

    static {
        menuItems = new ArrayList();
        menuItems.add(new SimpleEntry(Integer.valueOf(R.string.nav_account), Integer.valueOf(R.drawable.ic_profile)));
        menuItems.add(new SimpleEntry(Integer.valueOf(R.string.nav_buycoin), Integer.valueOf(R.drawable.ic_getcoin)));
        menuItems.add(new SimpleEntry(Integer.valueOf(R.string.nav_sendcoin), Integer.valueOf(R.drawable.ic_sendcoin)));
        menuItems.add(new SimpleEntry(Integer.valueOf(R.string.nav_setting), Integer.valueOf(R.drawable.ic_setting)));
        menuItems.add(new SimpleEntry(Integer.valueOf(R.string.nav_faq), Integer.valueOf(R.drawable.ic_faq)));
        menuItems.add(new SimpleEntry(Integer.valueOf(R.string.nav_policy), Integer.valueOf(R.drawable.ic_communit_ypolicy)));
        menuItems.add(new SimpleEntry(Integer.valueOf(R.string.nav_feedback), Integer.valueOf(R.drawable.ic_feedback)));
        menuItems.add(new SimpleEntry(Integer.valueOf(R.string.nav_fanpage), Integer.valueOf(R.drawable.ic_fanpage)));
    }

    public MenuAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        if (menuItems == null) {
            return 0;
        }
        return menuItems.size();
    }


    public MenuViewHolder createMenuViewHolder(ViewGroup viewGroup, int i) {
        // The inflater is created once from the activity and reused for every row.
        if (this.inflater == null) {
            this.inflater = LayoutInflater.from(this.activity);
        }
        return new MenuViewHolder(this.inflater.inflate(R.layout.item_menu, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(MenuViewHolder viewHolder, int i) {
        bindMenuItem(viewHolder, i);
    }

    public void bindMenuItem(MenuViewHolder viewHolder, int i) {
        viewHolder.bindEntry(menuItems.get(i));
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createMenuViewHolder(viewGroup, i);
    }
}
