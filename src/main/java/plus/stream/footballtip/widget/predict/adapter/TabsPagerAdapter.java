/*
 * Supplies the predict screen's three tabs: the match list, the rankings and the rules. getItem
 * creates the fragment for a position when the pager asks for it. getCount fixes the number of
 * tabs at three, and getPageTitle gives the tab labels.
 */
package plus.stream.footballtip.widget.predict.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.HashMap;
import java.util.Map;

import plus.stream.footballtip.widget.predict.BaseFragment;
import plus.stream.footballtip.widget.predict.MatchListFragment;
import plus.stream.footballtip.widget.predict.PredictRankingFragment;
import plus.stream.footballtip.widget.predict.PredictRuleFragment;

public class TabsPagerAdapter extends FragmentStatePagerAdapter {
    private Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();
    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments.get(position) != null){
            return fragments.get(position);
        }
        BaseFragment fragment = null;
        switch (position){
            case 0:
                fragment = new MatchListFragment();
                break;
            case 1:
                fragment = new PredictRankingFragment();
                break;
            case 2:
                fragment = new PredictRuleFragment();
                break;
        }
        // Positions outside 0..2 return null; getCount() keeps the pager within that range.
        return fragment;
    }

    @Override
    public int getCount() {
        // This count matches the three cases in getItem.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0)
            return "Prediction";
        if (position == 1)
            return "Rankings";
        // Any position other than 0 or 1 gets the "Rules" title.
        return "Rules";
    }
}
