/*
 * Shows one chip view for each entry of the static ChipConfig.chipValues. That list is read live
 * on every count and bind, so the adapter keeps no copy of the data. Whoever replaces chipValues
 * must then call reset, which redraws the whole list and scrolls back to the first chip. A tap
 * passes the chip's position to the IntCallback, and that position is also its index in
 * chipValues.
 */
package plus.stream.footballtip.widget.dice.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soccer.gfb.R;

import plus.stream.footballtip.services.FootballTipService;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.dice.c.IntCallback;
import plus.stream.footballtip.widget.dice.util.ChipConfig;

/**
 * The chips of the current round (ChipConfig.chipValues); a tap hands the chip's index to the
 * callback.
 */
public class BetChipAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private IntCallback callback;
    private RecyclerView recyclerView;

    public BetChipAdapter(FootballTipService service, IntCallback callback, RecyclerView recyclerView) {
        this.inflater = LayoutInflater.from(service);
        this.callback = callback;
        this.recyclerView = recyclerView;
    }

    // A new round may bring other chip values.
    public void reset() {
        notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty row of chips instead of throwing.
        return ChipConfig.chipValues == null ? 0 : ChipConfig.chipValues.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChipHolder(inflater.inflate(R.layout.dice_item_chip, parent, false));
    }

    /**
     * Assumes chipValues is non-null, which holds whenever getItemCount has reported rows. The
     * value is shortened by formatCompact with true.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ChipHolder) holder).chipText.setText(TextFormatter.formatCompact(ChipConfig.chipValues.get(position), true));
    }

    class ChipHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView chipText;

        ChipHolder(View view) {
            super(view);
            chipText = (TextView) view.findViewById(R.id.tvChip);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION occurs while a layout is pending or after the item is removed; such taps
            // are ignored, as are taps when no callback was given.
            if (getAdapterPosition() != RecyclerView.NO_POSITION && callback != null)
                callback.onIntUpdate(getAdapterPosition());
        }
    }
}
