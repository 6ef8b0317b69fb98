/*
 * Shows the prediction leaderboard for a week, month or year period, chosen with three tab
 * TextViews. initView wires the tabs and the RecyclerView, then selects the week tab, which
 * restyles the tabs and starts a non-cached request. The response body goes to
 * ResponseParser.parseRanking, which calls onParsed with tag "predict_ranking"; that replaces
 * rankings and refreshes the inner RankingAdapter. canRequest blocks both tab switches and new
 * requests while a request is pending. Each row shows a cup for the top ranks, can open a profile,
 * and marks the signed-in user's row with dividers.
 */
package plus.stream.footballtip.widget.predict;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soccer.gfb.R;

import java.util.ArrayList;
import java.util.List;

import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.network.Request;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.widget.Avatar;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.predict.model.RankedUser;
import plus.stream.footballtip.widget.predict.parser.ResponseParser;
import plus.stream.footballtip.widget.tracking.EventLogger;

public class PredictRankingFragment extends BaseFragment implements View.OnClickListener, EventLogger {
    /**
     * Set in initView and compared against each row's userId in bind, so it must be set before any
     * row binds.
     */
    User currentUser;
    TextView weekTab;
    TextView monthTab;
    TextView yearTab;

    /**
     * Replaced as a whole by onParsed; the adapter reads this field directly, so the list is empty
     * (zero rows) while it is still null.
     */
    List<RankedUser> rankings;
    RankingAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Order is week, month, year, matching the selectedTab indices 0, 1 and 2 used by onClick and
     * loadRanking.
     */
    List<TextView> tabs = new ArrayList<>();

    /**
     * Starts at -1 so the first selectTab(0) from initView is not mistaken for a repeat tap.
     */
    int selectedTab = -1;
    /**
     * Cleared when a request starts and set again when its response arrives; while it is false,
     * selectTab and loadRanking return early.
     */
    boolean canRequest = true;

    /**
     * Receives the body of every ranking response, not just failed ones. It reopens requests
     * before parsing, so tabs respond again once onParsed has run.
     */
    private void onLoadFailed(String rsp, int rc) {
        canRequest = true;

        ResponseParser.parseRanking(this, rsp);
    }

    private void loadRanking() {
        if (!canRequest) {
            return;
        }

        canRequest = false;

        // Index 0 maps to "week", 1 to "month", and any other value, including 2, to "year"; for
        // example, selectedTab 1 requests the month ranking.
        new Request.RequestBuilder(getContext(), this::onLoadFailed).setCacheEnabled(false).build()
                .execute(AppUtils.getPredictRankingUrl(selectedTab == 0 ? "week" : selectedTab == 1 ? "month" : "year"));
    }

    private void selectTab(int index) {
        // Taps are dropped while a request is pending or when that tab is already selected. In the
        // pending case selectedTab and the tab styling stay unchanged.
        if (!canRequest || this.selectedTab == index) {
            return;
        }

        this.selectedTab = index;

        // Bolds the chosen tab and passes 2 to setColorText, while the other tabs get a normal
        // typeface and 0.
        for (int i = 0; i < this.tabs.size(); i++) {
            TextView t = this.tabs.get(i);

            if (i == index) {
                t.setTypeface(null, android.graphics.Typeface.BOLD);
                t.setColorText(2);
            } else {
                t.setTypeface(null, android.graphics.Typeface.NORMAL);
                t.setColorText(0);
            }
        }

        loadRanking();
    }

    /**
     * No reload here; data loads only through tab selection.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        int i;
        // Maps the clicked view id to a tab index; any other id is ignored.
        switch (view.getId()) {
            case R.id.tvMonth:
                i = 1;
                break;
            case R.id.tvWeek:
                i = 0;
                break;

            case R.id.tvYear:
                i = 2;
                break;

            default:
                return;
        }

        selectTab(i);
    }

    @Override
    public void onParsed(String tag, Object... params) {
        if (params == null || params.length <= 0) {
            return;
        }

        switch (tag) {
            case "predict_ranking":
                // params[0] is the list from parseRanking, which may be empty or cut short after a
                // parse error; an empty list clears the rows.
                this.rankings = (List<RankedUser>) params[0];

                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.predict_ranking_fragment;
    }

    @Override
    void initView() {
        this.currentUser = Navigator.getCurrentUser();
        this.weekTab = (TextView) rootView.findViewById(R.id.tvWeek);
        this.monthTab = (TextView) rootView.findViewById(R.id.tvMonth);
        this.yearTab = (TextView) rootView.findViewById(R.id.tvYear);

        this.weekTab.setOnClickListener(this);
        this.monthTab.setOnClickListener(this);
        this.yearTab.setOnClickListener(this);

        // The insertion order must match the tab indices used by onClick and loadRanking.
        this.tabs.add(this.weekTab);
        this.tabs.add(this.monthTab);
        this.tabs.add(this.yearTab);

        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recycle);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        this.recyclerView.setLayoutManager(mLayoutManager);

        this.adapter = new RankingAdapter();
        this.recyclerView.setAdapter(this.adapter);

        // Starts the first load; canRequest is still true at this point and selectedTab is -1, so
        // the call is not skipped.
        selectTab(0);
    }

    /**
     * A raw-typed adapter that reads the outer rankings field on every call, so replacing that
     * field and notifying is enough to refresh it.
     */
    private class RankingAdapter extends RecyclerView.Adapter {
        LayoutInflater inflater;

        @Override
        public int getItemCount() {
            return rankings == null ? 0 : rankings.size();
        }

        /**
         * The inflater is created on the first holder and reused for the rest.
         */
        public RankingAdapter.RankingViewHolder createHolder(ViewGroup container, int viewType) {
            if (this.inflater == null) {
                this.inflater = LayoutInflater.from(getContext());
            }

            View v = this.inflater.inflate(R.layout.predict_ranking_item, container, false);
            return new RankingViewHolder(v);
        }

        public void bindItem(RankingViewHolder holder, int i) {
            holder.bind(rankings.get(i));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
            return createHolder(container, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            bindItem((RankingViewHolder) holder, i);
        }

        public class RankingViewHolder extends RecyclerView.ViewHolder {
            View dividerTop;
            View dividerBottom;
            TextView nameText;
            TextView pointText;
            TextView rankText;
            AppCompatImageView cupImage;
            Avatar avatar;

            public RankingViewHolder(View v) {
                super(v);

                this.avatar = (Avatar) v.findViewById(R.id.vAvatar);
                this.rankText = (TextView) v.findViewById(R.id.tvStt);
                this.nameText = (TextView) v.findViewById(R.id.tvName);
                this.pointText = (TextView) v.findViewById(R.id.tvTotalPoint);
                this.cupImage = (AppCompatImageView) v.findViewById(R.id.imgCup);
                this.dividerTop = v.findViewById(R.id.vDividerTop);
                this.dividerBottom = v.findViewById(R.id.vDividerBottom);
            }

            /**
             * Does nothing unless AppUtils.showTipterOpenHis is set. The RankedUser goes into the
             * Bundle as a Parcelable under "GLF_Viewer"; the clicked view is not used.
             */
            private void openProfile(final RankedUser t, View unsafeV) {
                if(!AppUtils.showTipterOpenHis) {
                    return;
                }

                final Bundle bundle = new Bundle();
                bundle.putParcelable("GLF_Viewer", t);

                Navigator.openLeftMenu(19, bundle);
            }

            @SuppressLint("SetTextI18n")
            public void bind(final RankedUser t) {
                // Any rank below 4, including 0 when "top" was missing, shows a cup instead of the
                // number. Ranks 2 and 3 get their own drawable and every other such rank uses
                // top1, so rank 0 shows the top1 cup.
                if (t.rank < 4) {
                    this.cupImage.setVisibility(View.VISIBLE);
                    this.rankText.setVisibility(View.GONE);

                    int iconId = R.drawable.predict_ranking_top1;

                    switch (t.rank) {
                        case 2:
                            iconId = R.drawable.predict_ranking_top2;
                            break;
                        case 3:
                            iconId = R.drawable.predict_ranking_top3;
                            break;
                    }

                    this.cupImage.setImageResource(iconId);
                } else {
                    this.cupImage.setVisibility(View.GONE);
                    this.rankText.setVisibility(View.VISIBLE);
                }

                // The rank text is set even when the cup hides it. Both branches above reset
                // visibility because holders are reused across rows.
                this.rankText.setText("" + t.rank);
                this.nameText.setText(t.displayName);
                this.pointText.setText("" + t.totalPoint);
                this.avatar.loadImage(t.avatarUrl);

                // The avatar and name open the profile; openProfile does nothing while
                // AppUtils.showTipterOpenHis is false.
                View.OnClickListener listener = v -> openProfile(t, v);

                this.avatar.setOnClickListener(listener);
                this.nameText.setOnClickListener(listener);

                // Highlight the row of the signed-in user
                if (currentUser.getUserId().equalsIgnoreCase(t.userId)) {
                    this.dividerTop.setVisibility(View.VISIBLE);
                    this.dividerBottom.setVisibility(View.VISIBLE);
                } else {
                    // The else branch clears dividers that a reused holder may still show from the
                    // user's own row.
                    this.dividerTop.setVisibility(View.GONE);
                    this.dividerBottom.setVisibility(View.GONE);
                }
            }
        }
    }
}
