/*
 * Shows a list of strings as tappable rows and reports each tap, by adapter position, to an
 * OnItemClickListener. When more than five items are given, the first layout of each newly created
 * row sets the hosting RecyclerView's height to five row heights, so five rows stay visible and
 * the rest scroll. A divider line separates rows and is hidden under the last one.
 */
package plus.stream.footballtip.adapter;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.soccer.gfb.R;

import java.util.ArrayList;

import plus.stream.footballtip.widget.TextView;

public class ChoiceAdapter extends RecyclerView.Adapter<ChoiceAdapter.ChoiceViewHolder> {
    class ChoiceViewHolder extends RecyclerView.ViewHolder{
        TextView textView;
        View line;
        LinearLayout rowLayout;

        public ChoiceViewHolder(View itemView) {
            super(itemView);

            rowLayout = (LinearLayout)itemView.findViewById(R.id.ll_row);
            // The listener removes itself on its first call, so the resize runs once per created
            // holder and only after the row has been measured. Reading getHeight directly in the
            // constructor would give 0, because the inflated row has not been laid out yet.
            rowLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // removeOnGlobalLayoutListener exists from API 16; older platforms
                            // only offer the older method name.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                rowLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                rowLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }

                            if (expanded) {
                                // The cast needs the RecyclerView's layout params to be
                                // LinearLayout.LayoutParams, so its parent must be a LinearLayout.
                                // For example, a row measured at 48 px sets the list to 240 px.
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                                params.height = (int) (rowLayout.getHeight() * 5);
                                recyclerView.setLayoutParams(params);
                            }
                        }
                    });

            textView = (TextView)itemView.findViewById(R.id.tv);
            line = itemView.findViewById(R.id.line);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(int pos);
    }

    private OnItemClickListener listener;
    private ArrayList<String> items;
    /**
     * This is decided once, in the constructor: 6 items give true and 5 give false. Later changes
     * to the list do not recompute it.
     */
    private boolean expanded = false;
    private RecyclerView recyclerView;

    public ChoiceAdapter(RecyclerView recyclerView, ArrayList<String> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.recyclerView = recyclerView;

        if (items.size() > 5)
            expanded = true;
    }

    /**
     * The position is read when the tap happens, not when the row was bound, so it stays right
     * after items move. Taps that land while the position is NO_POSITION are dropped.
     */
    private void onRowClick(ChoiceViewHolder holder, View view) {
        if (this.listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
            listener.onItemClick(holder.getAdapterPosition());
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public ChoiceViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_list_one_choice_item, parent, false);
        return new ChoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChoiceViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void bindHolder(ChoiceViewHolder holder, int position) {
        holder.line.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
        holder.textView.setText(items.get(position));
        // Each bind installs a new click handler, which replaces the one left by the row's
        // previous item when the holder is recycled.
        holder.rowLayout.setOnClickListener(view -> onRowClick(holder, view));
    }
}
