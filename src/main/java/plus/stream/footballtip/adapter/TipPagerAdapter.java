/*
 * Supplies the tip pager with a BuyTipFragment at position 0 and a HistoryFragment at any other
 * position, both built once for the given user in the constructor. getCount reads
 * AppUtils.taiXiuEnabled on every call, returning 2 when it is set and 1 otherwise, so the history
 * tab exists only under that flag. Titles follow the same position split.
 */
package plus.stream.footballtip.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.soccer.gfb.R;

import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.fragment.BuyTipFragment;
import plus.stream.footballtip.fragment.HistoryFragment;
import plus.stream.footballtip.feed.User;

public class TipPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;

    private BuyTipFragment tipFragment;
    private HistoryFragment historyFragment;

    public TipPagerAdapter(Context context, FragmentManager fragmentManager, User user) {
        super(fragmentManager);
        this.context = context;
        tipFragment = BuyTipFragment.newInstance(user);
        historyFragment = HistoryFragment.newInstance(user);
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? tipFragment : historyFragment;
    }

    @Override
    public int getCount() {
        return AppUtils.taiXiuEnabled ? 2 :1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ?
                context.getString(R.string.TabTipBongDaTitle) :
                context.getString(R.string.TabLichSuNhanTipTitle);
    }
}
