/*
 * Feeds a RecyclerView with a flat list of rows built from Report objects, where each report gives
 * one header row followed by one row per match. setMatches copies the reports, requests a redraw,
 * and tells the listener which row holds the first report dated today or earlier. getItemCount
 * rebuilds positionMap on every call, and both getItemViewType and bind read that map. The map
 * must therefore be built for the current data before rows are typed or bound. Header rows use
 * SoccMatchHeaderItem and match rows use SoccMatchItem.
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

import plus.stream.footballtip.util.DateUtils;
import plus.stream.footballtip.widget.soccer.model.MatchDetail;
import plus.stream.footballtip.widget.soccer.model.Point;
import plus.stream.footballtip.widget.soccer.model.Report;
import plus.stream.footballtip.widget.soccer.views.SoccMatchHeaderItem;
import plus.stream.footballtip.widget.soccer.views.SoccMatchItem;

public class MatchListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Becomes true once setMatches finds a report dated today or earlier, and is reset at the
     * start of each scan.
     */
    boolean todayFound = false;
    Map<Integer, Point> positionMap = new HashMap<>();
    private OnPositionListener listener;

    public MatchListAdapter(Context context, OnPositionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    // maps every row to (report index, match index); match index -1 marks a header row
    @Override
    public int getItemCount() {
        positionMap.clear();
        if (matches != null) {
            // For report A with two matches and report B with none, the rows are 0 (0,-1), 1
            // (0,0), 2 (0,1) and 3 (1,-1), so the count is 4.
            int position = 0;
            for (int i = 0; i < matches.size(); i++) {
                Report item = matches.get(i);
                // A null report adds no rows and leaves position unchanged.
                if (item != null) {
                    positionMap.put(position, new Point(i, -1));
                    if (item.matches != null) {
                        for (int j = 0; j < item.matches.size(); j++) {
                            position++;
                            positionMap.put(position, new Point(i, j));
                        }
                    }
                    position++;
                }
            }
        }
        return positionMap.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public MatchViewHolder createMatchViewHolder(ViewGroup parent, int viewType) {

        // View type 0 is a header and any other type a match, matching the values from
        // getItemViewType.
        if (viewType == 0) {
            return new MatchViewHolder(new SoccMatchHeaderItem(context));
        } else {
            return new MatchViewHolder(new SoccMatchItem(context));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MatchViewHolder) holder, position);
    }

    public class MatchViewHolder extends RecyclerView.ViewHolder {

        SoccMatchHeaderItem headerView;
        SoccMatchItem matchView;

        public MatchViewHolder(View itemView) {
            super(itemView);
            if (itemView instanceof SoccMatchHeaderItem) {
                headerView = (SoccMatchHeaderItem) itemView;
            } else if (itemView instanceof SoccMatchItem) {
                matchView = (SoccMatchItem) itemView;
            }
        }

        public void bind(Map<Integer, Point> positionMap, ArrayList<Report> matches, int viewType, int position) {
            Point pos = positionMap.get(position);
            // A report index past the end of the list gives a null report, which a header row
            // still receives.
            Report item = pos.x < matches.size() ? matches.get(pos.x) : null;
            if (viewType == 0) {
                headerView.bindMatchDate(item);
                // The divider above a header is hidden only on the very first row.
                headerView.setDividerVisibility(position == 0 ? View.GONE : View.VISIBLE);
            } else if (item.matches != null && pos.y < item.matches.size()) {
                matchView.markFinished();
                matchView.bind(item.matches.get(pos.y), item.roundName, "-1");
                // The line is hidden under the last match of a report, where the next header shows
                // its own divider, but kept under the last match of the final report.
                if (pos.y == item.matches.size() - 1 && pos.x != matches.size() - 1) {
                    matchView.setLineVisibility(View.GONE);
                } else {
                    matchView.setLineVisibility(View.VISIBLE);
                }
            }
        }
    }

    private ArrayList<Report> matches;

    public void setMatches(ArrayList<Report> list) {
        if (matches == null) {
            matches = new ArrayList<>();
        }
        matches.clear();
        matches.addAll(list);
        // notifyDataSetChanged() asks for the rows to be redrawn; the map itself is rebuilt when
        // the row count is next read.
        notifyDataSetChanged();

        todayFound = false;
        int position = 0;
        for (int i = 0; i < matches.size(); i++) {
            Report item = matches.get(i);
            // Only the first report that is not in the future triggers the listener, and position
            // then equals that report's header row. For example, one future report with three
            // matches puts the next report's header at row 4.
            if (isNotFuture(item.date) && !todayFound) {
                todayFound = true;
                if (listener != null) {
                    listener.onPositionReached(position);
                }
            }
            ArrayList<MatchDetail> matchesz = item.matches;
            // Row counting must match the map built in getItemCount(): one header plus each match. A null
            // report throws here but is skipped there.
            position += (matchesz == null ? 0 : matchesz.size()) + 1;
        }
    }

    public void bindViewHolder(final MatchViewHolder holder, final int position) {
        holder.bind(positionMap, matches, getItemViewType(position), position);
    }

    /**
     * Compares today's date with the given date, both parsed as yyyy-MM-dd; a date that cannot be
     * parsed makes the result false.
     */
    boolean isNotFuture(String title) {
        boolean valid = false;
        try {
            Date today = DateUtils.parseDate(DateUtils.getCurrentDate(), "yyyy-MM-dd");
            Date titleDate = DateUtils.parseDate(title, "yyyy-MM-dd");
            int kq = today.compareTo(titleDate);
            valid = kq >= 0;
        } catch (Exception ex) {

        }
        return valid;
    }

    public interface OnPositionListener {
        public void onPositionReached(int position);
    }

    @Override
    public int getItemViewType(int position) {
        return positionMap.get(position).y == -1 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMatchViewHolder(parent, viewType);
    }
}
