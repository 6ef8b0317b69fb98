/*
 * Summary page of the match detail pager: it lists the match's cards and goals, sorted by minute,
 * between a top row and a bottom row, and fills two odds rows looked up by type numbers. setMatch
 * rebuilds the panel each time it runs. It gets its match from the "Match" argument in initViews,
 * or later from the parent DetailMatchFragment, and it does nothing until initViews has found the
 * panel. onViewReady asks SoccerMessageSender for the "summary" data.
 */
package plus.stream.footballtip.widget.soccer.fragment;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soccer.gfb.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.soccer.data.SoccerMessageSender;
import plus.stream.footballtip.widget.soccer.model.MatchDetail;
import plus.stream.footballtip.widget.soccer.views.MatchItemView;

@SuppressLint("ValidFragment")
public class MatchSummaryFragment extends DetailFragment {

    private ViewGroup panel;
    private TextView ahHomeView;
    private TextView ahLineView;
    private TextView ahAwayView;
    private TextView ouHomeView;
    private TextView ouLineView;
    private TextView ouAwayView;

    @SuppressLint("ValidFragment")
    public MatchSummaryFragment(MatchDetail match) {
        super(match);
    }

    /**
     * When an odds entry is missing for a type, that row keeps whatever text it already had.
     */
    private void bindOdds(MatchDetail match) {
        if (match == null) {
            return;
        }
        MatchDetail.Odds ah = match.findOddsByType(1);
        MatchDetail.Odds ou = match.findOddsByType(2);
        if (ah != null) {
            ahHomeView.setText(ah.homeOdds);
            ahLineView.setText(ah.line);
            ahAwayView.setText(ah.awayOdds);
        }

        if (ou != null) {
            ouHomeView.setText(ou.homeOdds);
            ouLineView.setText(ou.line);
            ouAwayView.setText(ou.awayOdds);
        }
    }

    @SuppressLint("InflateParams")
    private void buildEvents(MatchDetail match) {
        if (match == null) {
            return;
        }
        // Cards are added before goals. Collections.sort is stable, so a card and a goal with the
        // same minute keep the card first.
        ArrayList<MatchDetail.MatchEvent> events = new ArrayList<>();
        if (match.cards != null && match.cards.size() > 0) {
            events.addAll(match.cards);
        }

        if (match.goals != null && match.goals.size() > 0) {
            events.addAll(match.goals);
        }
        View bottom;
        // With no events, a plain message view takes the place of the bottom row, and no top row
        // is added.
        if (events.size() == 0) {
            TextView textView = new TextView(getContext());
            textView.setColorText(0);
            textView.setText("The match is not ready");
            bottom = textView;
        } else {
            Collections.sort(events, new Comparator<MatchDetail.MatchEvent>() {
                // Minutes such as "45+2'" are compared as numbers (45.2); otherwise as text
                public int compareEvents(MatchDetail.MatchEvent o1, MatchDetail.MatchEvent o2) {
                    float t1;
                    float t2;
                    try {
                        t1 = Float.parseFloat(o1.minute.trim().replace("'", "").replace("+", "."));
                        t2 = Float.parseFloat(o2.minute.trim().replace("'", "").replace("+", "."));
                        return Float.compare(t1, t2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return o1.minute.compareTo(o2.minute);
                    }
                }

                @Override
                public int compare(MatchDetail.MatchEvent lhs, MatchDetail.MatchEvent rhs) {
                    return compareEvents(lhs, rhs);
                }
            });
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Both rows are inflated without a parent, so they get their layout params when added
            // to the panel.
            View topView = inflater.inflate(R.layout.socc_detail_match_item_top, null, false);
            bottom = inflater.inflate(R.layout.socc_detail_match_item_bottom, null, false);
            panel.addView(topView);
            for (int i = 0; i < events.size(); i++) {
                MatchDetail.MatchEvent event = events.get(i);
                // Only goals and cards get a row; any other event type in the lists is skipped.
                if (event instanceof MatchDetail.Goal || event instanceof MatchDetail.Card) {
                    MatchItemView matchItemView = new MatchItemView(getContext());
                    matchItemView.bindData(event);
                    panel.addView(matchItemView);
                }
            }
        }
        // The bottom view, either the message or the bottom row, goes in after all event rows.
        panel.addView(bottom);
    }

    @Override
    public void setMatch(MatchDetail match) {
        if (panel == null)
            return;
        // Clearing first means repeated calls replace the event rows instead of appending to them.
        panel.removeAllViews();
        buildEvents(match);
        bindOdds(match);
        // The last child's divider line is hidden only when that child is an event row.
        int count = panel.getChildCount();
        if (count > 0) {
            View bottom = panel.getChildAt(count - 1);
            if (bottom instanceof MatchItemView) {
                ((MatchItemView) bottom).hideLine();
            }
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.socc_detail_match_summary;
    }

    @Override
    void initViews() {
        panel = (ViewGroup) rootView.findViewById(R.id.panelContent);
        ahHomeView = (TextView) rootView.findViewById(R.id.tv_ah_home);
        ahLineView = (TextView) rootView.findViewById(R.id.tv_ah_k);
        ahAwayView = (TextView) rootView.findViewById(R.id.tv_ah_away);
        ouHomeView = (TextView) rootView.findViewById(R.id.tv_ou_home);
        ouLineView = (TextView) rootView.findViewById(R.id.tv_ou_k);
        ouAwayView = (TextView) rootView.findViewById(R.id.tv_ou_away);
        try {
            // Builds the panel from the match stored in the arguments, which
            // DetailMatchFragment.updateSummary supplies when the tab has none; exceptions here
            // are only printed.
            setMatch(getArguments() != null ? (MatchDetail) getArguments().getSerializable("Match") : null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    void onViewReady() {
        // Requests this match's summary; the reply comes back through the parent's "summary" event
        // into setMatch.
        SoccerMessageSender.sendMatchDetail(match.matchId, "summary");
    }
}
