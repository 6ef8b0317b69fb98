/*
 * Statistics page of the match detail pager: a RecyclerView shows one row per PercentStat, with
 * both teams' values and a pair of progress bars. Once the view is ready, it asks
 * SoccerMessageSender for the match's "statistic" data. The parent DetailMatchFragment later
 * passes the result into updateStats, which swaps the adapter's list and sets the empty message.
 */
package plus.stream.footballtip.widget.soccer.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.soccer.gfb.R;

import java.util.ArrayList;

import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.soccer.data.SoccerMessageSender;
import plus.stream.footballtip.widget.soccer.model.MatchDetail;
import plus.stream.footballtip.widget.soccer.model.PercentStat;

@SuppressLint("ValidFragment")
public class MatchStatsFragment extends DetailFragment {

    /**
     * Created in initViews and null before then, which is why updateStats checks it.
     */
    StatsAdapter adapter;
    TextView emptyView;

    public MatchStatsFragment(MatchDetail match) {
        super(match);
    }

    /**
     * Stores the match through the base setMatch, then replaces the list if the adapter exists.
     * For an FT match the empty message text is cleared. Otherwise the message shows only when
     * stats is null or empty; for example, a list of 12 stats hides it.
     */
    public void updateStats(MatchDetail match, ArrayList<PercentStat> stats) {
        super.setMatch(match);
        if (adapter != null) {
            adapter.setStats(stats);
        }

        if (emptyView != null) {
            if (match.getMatchStatus() == MatchDetail.MatchStatus.FT) {
                emptyView.setText("");
            } else {
                emptyView.setVisibility(stats == null || stats.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }

    }

    @Override
    int getLayoutId() {
        return R.layout.socc_detail_match_stats_fragment;
    }

    @Override
    void initViews() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new StatsAdapter(getContext());
        recyclerView.setAdapter(adapter);
        emptyView = (TextView) rootView.findViewById(R.id.tvMsgDefault);
        // The default message stays until updateStats decides whether it shows.
        emptyView.setText("The match is not ready");
        emptyView.setColorText(0);
    }

    @Override
    void onViewReady() {
        // Requests this match's statistics; the reply comes back through the parent's "statistic"
        // event into updateStats.
        SoccerMessageSender.sendMatchDetail(match.matchId, "statistic");
    }

    public static class StatsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        LayoutInflater inflater;
        Context context;
        ArrayList<PercentStat> stats;

        public StatsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // A null list, which is the state before the first setStats, counts as zero rows.
            return stats == null ? 0 : stats.size();
        }

        public StatsViewHolder createItemView(ViewGroup parent, int viewType) {
            // The inflater is created once, from the stored context, when the first row is made.
            if (inflater == null) {
                inflater = LayoutInflater.from(context);
            }
            return new StatsViewHolder(inflater.inflate(R.layout.socc_detail_match_stats_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindStat((StatsViewHolder) holder, position);
        }

        public void setStats(ArrayList<PercentStat> stats) {
            // The list reference is kept as given, and the whole list is then redrawn.
            this.stats = stats;
            notifyDataSetChanged();
        }

        public void bindStat(StatsViewHolder holder, int position) {
            holder.bind(stats.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createItemView(viewGroup, i);
        }

        public static class StatsViewHolder extends RecyclerView.ViewHolder {

            TextView teamAView;
            TextView teamBView;
            TextView titleView;
            ProgressBar teamAProgress;
            ProgressBar teamBProgress;

            public StatsViewHolder(View itemView) {
                super(itemView);
                teamAView = (TextView) itemView.findViewById(R.id.tvProcessTeamA);
                teamBView = (TextView) itemView.findViewById(R.id.tvProcessTeamB);
                titleView = (TextView) itemView.findViewById(R.id.tvTitle);
                teamAProgress = (ProgressBar) itemView.findViewById(R.id.progressTeamA);
                teamBProgress = (ProgressBar) itemView.findViewById(R.id.progressTeamB);
            }

            public void bind(PercentStat stat) {
                teamAView.setText(stat.homeValue);
                teamBView.setText(stat.awayValue);
                titleView.setText(stat.label);
                // The values shown as text are raw strings; these integer forms drive the two
                // bars.
                int percentA = stat.getHomeValue();
                int percentB = stat.getAwayValue();

                // Both bars share max = home + away. The larger side draws primary progress and
                // the smaller draws secondary. For example, 60 and 40 give max 100, bar A progress
                // 60 and bar B secondary 40. Equal values put both on secondary.
                int total = percentA + percentB;
                teamAProgress.setMax(total);
                teamBProgress.setMax(teamAProgress.getMax());

                if (percentA > percentB) {
                    teamAProgress.setProgress(percentA);
                    teamBProgress.setProgress(0);
                    teamAProgress.setSecondaryProgress(0);
                    teamBProgress.setSecondaryProgress(percentB);
                } else if (percentA == percentB) {
                    teamAProgress.setProgress(0);
                    teamBProgress.setProgress(0);
                    teamAProgress.setSecondaryProgress(percentA);
                    teamBProgress.setSecondaryProgress(percentB);
                } else {
                    teamAProgress.setProgress(0);
                    teamBProgress.setProgress(percentB);
                    teamAProgress.setSecondaryProgress(percentA);
                    teamBProgress.setSecondaryProgress(0);
                }
            }
        }
    }
}
