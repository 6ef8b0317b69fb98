/*
 * Shows head-to-head fixture lists for a match under three tabs. setData stores the match and a
 * map of FixtureList keyed "overall", "home" and "away", and refreshGroups picks lists by the
 * selected tab and hands them to H2hGroupAdapter, which draws one titled card per list. Each card
 * nests an H2hMatchAdapter that shows fixtures five at a time behind a load-more panel. Once the
 * view is ready, a "h2h" detail message is sent for the match. refreshGroups does nothing until
 * both the tabs and the groups exist, so data and views may arrive in either order.
 */
package plus.stream.footballtip.widget.soccer.fragment;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout.OnTabSelectedListener;
import android.support.design.widget.TabLayout.Tab;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soccer.gfb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import plus.stream.footballtip.widget.TabLayout;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.soccer.data.SoccerMessageSender;
import plus.stream.footballtip.widget.soccer.model.FixtureList;
import plus.stream.footballtip.widget.soccer.model.MatchDetail;

@SuppressLint("ValidFragment")
public class H2hFragment extends DetailFragment {
    TabLayout tabs;
    RecyclerView recycler;
    H2hGroupAdapter groupAdapter;
    HashMap<String, FixtureList> groups;

    public H2hFragment(MatchDetail match) {
        super(match);
    }

    private void refreshGroups() {
        // tabs is assigned after groupAdapter in initViews, so a non-null tabs also means the
        // adapter exists.
        if (tabs != null && groups != null) {

            List<FixtureList> numbers = new ArrayList<>();
            // Overall shows each of the three lists that is present, in overall, home, away order.
            // Home shows the home list filtered with filterByHomeTeam on the match's away name,
            // and Away shows the away list filtered with filterByAwayTeam on the match's home
            // name. Missing lists are left out, and any other tab position gives an empty list.
            switch (tabs.getSelectedTabPosition()) {
                case 0:
                    FixtureList all = groups.get("overall");
                    FixtureList home = groups.get("home");
                    FixtureList away = groups.get("away");

                    if (all != null) {
                        numbers.add(all);
                    }
                    if (home != null) {
                        numbers.add(home);
                    }
                    if (away != null) {
                        numbers.add(away);
                    }
                    break;
                case 1:
                    home = groups.get("home");
                    FixtureList home2 = home != null ? home.filterByHomeTeam(match.awayName) : null;
                    if (home2 != null) {
                        numbers.add(home2);
                    }
                    break;
                case 2:
                    away = groups.get("away");
                    FixtureList away2 = away != null ? away.filterByAwayTeam(match.homeName) : null;
                    if (away2 != null) {
                        numbers.add(away2);
                    }
                    break;
            }

            groupAdapter.setGroups(numbers);
        }
    }

    /**
     * Replaces both the match and the groups, then redraws at once if the views exist; otherwise
     * nothing is drawn until a tab is selected.
     */
    public void setData(final MatchDetail match, final HashMap<String, FixtureList> groups) {
        super.setMatch(match);
        this.groups = groups;
        refreshGroups();
    }

    @Override
    int getLayoutId() {
        return R.layout.socc_detail_match_h2h;
    }

    @Override
    void initViews() {
        recycler = (RecyclerView) rootView.findViewById(R.id.recycle);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        groupAdapter = new H2hGroupAdapter();
        recycler.setAdapter(groupAdapter);

        tabs = (TabLayout) rootView.findViewById(R.id.tabLayout);

        Tab overallTab = tabs.newTab().setText("Overall");
        Tab homeTab = tabs.newTab().setText("Home");
        Tab awayTab = tabs.newTab().setText("Away");

        // The listener is added before the tabs and before Overall is selected, so the initial
        // selection is handled by the same refresh as later tab changes.
        tabs.addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                refreshGroups();
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }

        });

        tabs.addTab(overallTab);
        tabs.addTab(homeTab);
        tabs.addTab(awayTab);
        overallTab.select();
    }

    @Override
    void onViewReady() {
        SoccerMessageSender.sendMatchDetail(match.matchId, "h2h");
    }

    /**
     * Lists one FixtureList's fixtures in pages of five: page counts from 0, and the visible count
     * is page*5+5, capped at the list size.
     */
    private class H2hMatchAdapter extends RecyclerView.Adapter {
        FixtureList group;
        LayoutInflater inflater;
        int page;
        /**
         * Result icons are off for the "overall" list and on for any other list.
         */
        boolean showResultIcons;

        @Override
        public int getItemCount() {
            // Example: with 12 fixtures, page 0 shows 5 and page 1 shows 10, while page 2 computes
            // 15 and is capped to 12; a null fixtures list shows nothing.
            int count = page * 5 + 5;
            if (group.fixtures == null) {
                count = 0;
            } else if (count > group.fixtures.size()) {
                count = group.fixtures.size();
            }
            return count;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder x, int pos) {
            bindViewHolder((MatchRowHolder) x, pos);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int x) {
            return newViewHolder(viewGroup, x);
        }

        public MatchRowHolder newViewHolder(ViewGroup viewGroup, int i) {
            if (inflater == null) {
                inflater = LayoutInflater.from(H2hFragment.this.getContext());
            }
            View view = inflater.inflate(R.layout.socc_detail_match_h2h_item_detail, viewGroup, false);
            return new MatchRowHolder(view);
        }

        public void setGroup(FixtureList group) {
            this.group = group;
            // A new group restarts at the first page.
            page = 0;
            showResultIcons = !"overall".equals(group.title);
            notifyDataSetChanged();
        }

        public void bindViewHolder(MatchRowHolder x, int pos) {
            x.bind(group.fixtures.get(pos));
        }

        public void loadNextPage() {
            page += 1;
            notifyDataSetChanged();
        }

        public boolean hasMore() {
            // True while fixtures remain beyond the visible count; with 12 fixtures it is true on
            // pages 0 and 1 and false from page 2 on.
            return group != null
                    && group.fixtures != null
                    && group.fixtures.size() != 0
                    && group.fixtures.size() > page * 5 + 5;
        }

        public class MatchRowHolder extends RecyclerView.ViewHolder {
            private TextView timeView;
            private TextView scoreView;
            private TextView homeView;
            private TextView awayView;
            private AppCompatImageView resultIcon;

            public MatchRowHolder(View itemView) {
                super(itemView);
                timeView = itemView.findViewById(R.id.tvTime);
                scoreView = itemView.findViewById(R.id.tvScore);
                homeView = itemView.findViewById(R.id.tvHome);
                awayView = itemView.findViewById(R.id.tvAway);
                resultIcon = itemView.findViewById(R.id.imgWinLoose);
            }

            public void bind(FixtureList.Fixture match) {
                if (match == null) {
                    return;
                }

                timeView.setText(match.getDateLabel());
                scoreView.setText(match.score);
                homeView.setText(match.homeTeam);
                awayView.setText(match.awayTeam);
                resultIcon.setVisibility(showResultIcons ? View.VISIBLE : View.GONE);

                // Typefaces are reset first because holders are reused; then the side that
                // compareScores reports as higher is bolded, and a tie leaves both normal.
                homeView.setTypeface(null, Typeface.NORMAL);
                awayView.setTypeface(null, Typeface.NORMAL);

                int i = match.compareScores();
                if (i > 0) {
                    homeView.setTypeface(null, Typeface.BOLD);
                } else if (i < 0) {
                    awayView.setTypeface(null, Typeface.BOLD);
                }

                if (showResultIcons) {
                    // The icon is chosen from the list's title together with the detail match's
                    // away and home names.
                    resultIcon.setImageResource(match.getResultIcon(group.title,
                            H2hFragment.this.match.awayName, H2hFragment.this.match.homeName));
                }
            }
        }
    }

    /**
     * Shows one card per FixtureList; setGroups keeps the given list by reference.
     */
    private class H2hGroupAdapter extends RecyclerView.Adapter {

        List<FixtureList> groups;
        LayoutInflater inflater;

        @Override
        public int getItemCount() {
            return groups == null ? 0 : groups.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder x, int pos) {
            bindViewHolder((GroupViewHolder) x, pos);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int x) {
            return newViewHolder(viewGroup, x);
        }

        public GroupViewHolder newViewHolder(ViewGroup viewGroup, int i) {
            if (inflater == null) {
                inflater = LayoutInflater.from(H2hFragment.this.getContext());
            }
            View view = inflater.inflate(R.layout.socc_detail_match_h2h_item, viewGroup, false);
            return new GroupViewHolder(view);
        }

        public void setGroups(List<FixtureList> groups) {
            this.groups = groups;
            notifyDataSetChanged();
        }

        public void bindViewHolder(GroupViewHolder x, int pos) {
            x.bind(groups.get(pos));
        }

        public class GroupViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;

            private RecyclerView matchList;
            private View loadMoreView;

            /**
             * Created once per holder and reused when the holder is rebound to another list, since
             * setGroup resets its page.
             */
            private H2hMatchAdapter matchAdapter;

            public GroupViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tvName);
                matchList = itemView.findViewById(R.id.recycle);
                matchList.setLayoutManager(new LinearLayoutManager(getContext()));
                loadMoreView = itemView.findViewById(R.id.panelLoadMore);
            }

            public void bind(FixtureList group) {
                if (group == null) {
                    return;
                }

                // The listener is replaced on each bind; a click loads one more page when there is
                // one and hides the panel once the last page is shown.
                loadMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (matchAdapter.hasMore()) {
                            matchAdapter.loadNextPage();
                            if (!matchAdapter.hasMore()) {
                                loadMoreView.setVisibility(View.GONE);
                            }
                        }

                    }
                });


                // The home list is titled with the away team name and the away list with the home
                // team name; any other title shows "H2H".
                String title = "H2H";
                if ("home".equals(group.title)) {
                    title = match.awayName;
                } else if ("away".equals(group.title)) {
                    title = match.homeName;
                }

                titleView.setText(title);
                if (matchAdapter == null) {
                    matchAdapter = new H2hMatchAdapter();
                }
                matchList.setAdapter(matchAdapter);

                matchAdapter.setGroup(group);
                // The panel is shown only when the list is longer than the first page.
                loadMoreView.setVisibility(matchAdapter.hasMore() ? View.VISIBLE : View.GONE);

            }
        }
    }
}
