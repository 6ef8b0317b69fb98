/*
 * Shows a day-grouped list of matches in a RecyclerView, where each non-null NewsItem becomes a
 * header row followed by one row per match. getItemCount rebuilds the positions map from days, and
 * getItemViewType and the view holders read that map, so it must be current before any row is
 * typed or bound. setMatches replaces the data. updateMatchTip finds one stored match by league
 * and match id, then either opens a purchase dialog for it or copies new tip data into it, and
 * afterwards refreshes the list and any open detail dialog.
 */
package plus.stream.footballtip.widget.soccer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.widget.soccer.dialog.BuyTipDialog;
import plus.stream.footballtip.widget.soccer.dialog.MatchDetailDialog;
import plus.stream.footballtip.widget.soccer.model.MatchDetail;
import plus.stream.footballtip.widget.soccer.model.NewsItem;
import plus.stream.footballtip.widget.soccer.model.Point;
import plus.stream.footballtip.widget.soccer.views.SoccMatchHeaderItem;
import plus.stream.footballtip.widget.soccer.views.SoccMatchItem;

public class MatchListAdapter2 extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<NewsItem> days;
    private Date date;
    /**
     * Maps each adapter position to Point(day index, match index) and is rebuilt on every
     * getItemCount call.
     */
    Map<Integer, Point> positions = new HashMap<>();

    public MatchListAdapter2(Context context, Date date) {
        this.context = context;
        this.date = date;
    }

    @Override
    public int getItemCount() {
        // maps each adapter position to (day index, match index); match index -1 marks a header
        positions.clear();
        if (days != null) {
            // Example: day 0 with two matches and day 1 with none give header (0,-1) at 0, matches
            // (0,0) and (0,1) at 1 and 2, and header (1,-1) at 3, so the count is 4.
            int position = 0;
            for (int i = 0; i < days.size(); i++) {
                NewsItem item = days.get(i);
                // A null day takes no position, but later days keep their original list index in
                // x, because i still advances.
                if (item != null) {
                    positions.put(position, new Point(i, -1));
                    if (item.matches != null) {
                        for (int j = 0; j < item.matches.size(); j++) {
                            position += 1;
                            positions.put(position, new Point(i, j));
                        }
                    }
                    position += 1;
                }
            }
        }

        return positions.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        // View type 0 is a header and 1 is a match row; newViewHolder builds its view from the
        // same numbers.
        return positions.get(position).y == -1 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder x, int pos) {
        bindViewHolder((MatchViewHolder) x, pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int x) {
        return newViewHolder(viewGroup, x);
    }

    public MatchViewHolder newViewHolder(ViewGroup viewGroup, int i) {
        if (i == 0) {
            SoccMatchHeaderItem sml = new SoccMatchHeaderItem(context);
            return new MatchViewHolder(sml);
        }
        SoccMatchItem smi = new SoccMatchItem(context, this);
        return new MatchViewHolder(smi);
    }

    public void bindViewHolder(MatchViewHolder x, int pos) {
        x.bind(positions, date, pos, days, getItemViewType(pos));
    }

    /**
     * Holds either a header view or a match view, depending on the view it was built with, and the
     * other field stays null, so bind must get the view type that created this holder.
     */
    public static class MatchViewHolder extends RecyclerView.ViewHolder {
        SoccMatchHeaderItem headerView;
        SoccMatchItem itemView;

        public MatchViewHolder(View itemView) {
            super(itemView);
            if (itemView instanceof SoccMatchHeaderItem) {
                headerView = (SoccMatchHeaderItem) itemView;
            } else if (itemView instanceof SoccMatchItem) {
                this.itemView = (SoccMatchItem) itemView;
            }
        }

        public void bind(Map<Integer, Point> positions, Date date, int pos, ArrayList<NewsItem> days, int viewType) {
            Point pt = positions.get(pos);
            // A day index past the end of days yields null, which the header branch still receives
            // and the match branch skips.
            NewsItem day = pt.x < days.size() ? days.get(pt.x) : null;
            if (viewType == 0) {
                headerView.bindMatch(day, date);
                // The first row hides its divider, so no line sits above the top header.
                headerView.setDividerVisibility(pos == 0 ? View.GONE : View.VISIBLE);
            } else if (day != null
                    && day.matches != null
                    && pt.y < day.matches.size()) {
                itemView.bind(day.matches.get(pt.y), day.leagueName, day.leagueId);
                // Hides the separator under a day's last match unless that day is the last in the
                // list; with two days of two matches each, (0,1) gets GONE and (1,1) VISIBLE.
                int lineVisibility = pt.y == day.matches.size() - 1 && pt.x != days.size() - 1 ? View.GONE : View.VISIBLE;
                itemView.setLineVisibility(lineVisibility);

            }
            if (pos == days.size() - 1) {
                Logger.log("SoccMain", "start process main render done " + System.currentTimeMillis());
            }
        }


    }


    /**
     * Finds the match whose leagueId matches the day's leagueId and whose matchId matches, then
     * opens a purchase dialog for it or copies fresh tip data into it, and refreshes any detail
     * dialog that is open.
     */
    public void updateMatchTip(Object args, boolean iap) {
        try {
            if (days == null) {
                return;
            }
            String leagueId;
            String matchId;
            MatchDetail updatedTips = null;
            // args is either a MatchDetail carrying new tip data, or an Object[] whose entries 2
            // and 3 give the match and league ids as strings.
            if (args instanceof MatchDetail) {
                updatedTips = (MatchDetail) args;
                leagueId = updatedTips.leagueId;
                matchId = updatedTips.matchId;
            } else {
                Object[] arg1 = (Object[]) args;
                matchId = "" + arg1[2];
                leagueId = "" + arg1[3];
                // Only a four-element array whose first entry reads "0", compared ignoring case,
                // continues; anything else returns without touching the list.
                if (arg1 == null
                        || arg1.length != 4
                        || !"0".equalsIgnoreCase("" + arg1[0])) {
                    return;
                }
            }


            for (int i = 0; i < days.size(); i++) {
                NewsItem item = days.get(i);
                // Throws a NullPointerException on a null leagueId; the outer catch swallows it and
                // the update is dropped.
                if (item != null
                        && item.leagueId.equalsIgnoreCase(leagueId)
                        && item.matches != null) {

                    for (int j = 0; j < item.matches.size(); j++) {
                        MatchDetail match = item.matches.get(j);
                        // Match ids are compared ignoring case, and only the first match found is
                        // handled, because the method returns after it.
                        if (!matchId.equalsIgnoreCase(match.matchId)) {
                            continue;
                        }
                        // open the purchase dialog for this tip
                        if (iap) {
                            // Without a selection nothing is shown; with one, the selection is
                            // flagged highlighted before the dialog is built from the match.
                            if (match.hasSelection()) {
                                match.selection.highlighted = true;
                                BuyTipDialog.newInstance("TIP", match, item.leagueName)
                                        .show(Navigator.getFragmentManager(), "");
                            }
                        } else {
                            // In the array form updatedTips stays null, so a non-purchase update
                            // only refreshes the views.
                            if (updatedTips != null) {
                                updatedTips.copyTo(match);
                            }
                        }

                        // The open detail dialog is handed the stored match object, so it sees any
                        // data just copied in.
                        MatchDetailDialog cd = MatchDetailDialog.getCurrent();
                        if (cd != null && cd.isShowing()) {
                            cd.updateMatch(match);
                        }
                        notifyDataSetChanged();
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, including a failed cast of args to Object[], is printed and the
            // update is dropped.
            ex.printStackTrace();
        }
    }

    /**
     * Copies the given days into the adapter's own list, so later changes to the caller's list do
     * not reach the adapter until setMatches runs again.
     */
    public void setMatches(ArrayList<NewsItem> days, Date date) {
        this.date = date;
        if (this.days == null) {
            this.days = new ArrayList<>();
        }
        this.days.clear();
        this.days.addAll(days);
        notifyDataSetChanged();
    }

}
