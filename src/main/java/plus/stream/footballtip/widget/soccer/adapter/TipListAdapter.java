/*
 * Holds two RecyclerView adapters over match results drawn as StandingItemView rows. The outer one
 * shows a flat list of MatchResult, and the nested SectionAdapter shows MatchGroup sections, each
 * a header followed by its results. Both take their data through setItems, which accepts an
 * untyped Object, casts it to a collection of the expected element type and copies it into the
 * adapter's own list. SectionAdapter flattens groups into a position map that getItemViewType and
 * binding read, built the same way as in MatchListAdapter2.
 */
package plus.stream.footballtip.widget.soccer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import plus.stream.footballtip.widget.soccer.model.MatchGroup;
import plus.stream.footballtip.widget.soccer.model.MatchResult;
import plus.stream.footballtip.widget.soccer.model.Point;
import plus.stream.footballtip.widget.soccer.views.SoccMatchHeaderItem;
import plus.stream.footballtip.widget.soccer.views.StandingItemView;

public class TipListAdapter extends RecyclerView.Adapter {

    ArrayList<MatchResult> items;
    Context context;

    public TipListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder x, int pos) {
        bindViewHolder((TipItemViewHolder) x, pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int x) {
        return newViewHolder(viewGroup, x);
    }

    public TipItemViewHolder newViewHolder(ViewGroup viewGroup, int i) {
        // There is only one row type here, so the view type argument is ignored.
        StandingItemView smi = new StandingItemView(context);
        return new TipItemViewHolder(smi);
    }

    /**
     * The argument must be a Collection; a non-collection throws ClassCastException here, while an
     * element that is not a MatchResult fails only when its row is bound.
     */
    public void setItems(Object items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        this.items.addAll((Collection<? extends MatchResult>) items);
        notifyDataSetChanged();
    }

    public void bindViewHolder(TipItemViewHolder x, int pos) {
        x.bind(items.get(pos));
    }

    public static class TipItemViewHolder extends RecyclerView.ViewHolder {
        StandingItemView itemView;

        public TipItemViewHolder(StandingItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        public void bind(MatchResult match) {
            itemView.bind(match);
        }


    }




    /**
     * Each MatchGroup becomes a header row (view type 0, SoccMatchHeaderItem) followed by one
     * StandingItemView row per result (view type 1).
     */
    public static class SectionAdapter extends RecyclerView.Adapter {
        Context context;
        ArrayList<MatchGroup> items;
        /**
         * Maps each adapter position to Point(group index, result index).
         */
        Map<Integer, Point> positions = new HashMap<>();

        public SectionAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // Rebuilt on every count, so the map follows items even if the list changed without a
            // call to setItems.
            buildPositions();
            return positions.size();
        }

        @Override
        public int getItemViewType(int position) {
            return positions.get(position).y == -1 ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder x, int pos) {
            bindViewHolder((SectionViewHolder) x, pos);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int x) {
            return newViewHolder(viewGroup, x);
        }

        public SectionViewHolder newViewHolder(ViewGroup viewGroup, int i) {
            if (i == 0) {
                SoccMatchHeaderItem sml = new SoccMatchHeaderItem(context);
                return new SectionViewHolder(sml);
            }
            StandingItemView smi = new StandingItemView(context);
            return new SectionViewHolder(smi);
        }

        public void setItems(Object items) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            this.items.clear();
            this.items.addAll((Collection<? extends MatchGroup>) items);
            // Positions are rebuilt before notifying, so the map is ready before the RecyclerView
            // asks for view types.
            buildPositions();
            notifyDataSetChanged();
        }

        // maps each adapter position to (group index, result index); result index -1 marks a header
        void buildPositions() {
            positions.clear();
            // Example: groups with three results and one result give positions 0 to 3 for the
            // first (header, then three rows) and 4 to 5 for the second, six rows in all.
            int position = 0;
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    MatchGroup item = items.get(i);
                    // Every group takes a header position, even one whose results are null or
                    // empty.
                    positions.put(position, new Point(i, -1));

                    if (item.results != null) {
                        for (int j = 0; j < item.results.size(); j++) {
                            position += 1;
                            positions.put(position, new Point(i, j));
                        }
                    }
                    position += 1;
                }
            }


        }

        public void bindViewHolder(SectionViewHolder x, int pos) {
            x.bind(positions, pos, items, getItemViewType(pos));
        }


        /**
         * Keeps only the view it was built with and leaves the other field null, so the view type
         * passed to bind must match that view.
         */
        public static class SectionViewHolder extends RecyclerView.ViewHolder {
            SoccMatchHeaderItem headerView;
            StandingItemView itemView;

            public SectionViewHolder(View itemView) {
                super(itemView);
                if (itemView instanceof SoccMatchHeaderItem) {
                    headerView = (SoccMatchHeaderItem) itemView;
                } else if (itemView instanceof StandingItemView) {
                    this.itemView = (StandingItemView) itemView;
                }
            }

            public void bind(Map<Integer, Point> positions, int pos, ArrayList<MatchGroup> days, int viewType) {
                Point pt = positions.get(pos);
                // A group index past the end of the list gives the header null.
                MatchGroup day = pt.x < days.size() ? days.get(pt.x) : null;
                if (viewType == 0) {
                    headerView.bindGroup(day);
                    headerView.setDividerVisibility(pos == 0 ? View.GONE : View.VISIBLE);
                } else if (day != null
                        && day.results != null
                        && pt.y < day.results.size()) {
                    // A failure while binding one result is printed instead of being thrown out of
                    // the RecyclerView's bind pass.
                    try {

                        itemView.bind(day.results.get(pt.y));

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }


        }

    }
}
