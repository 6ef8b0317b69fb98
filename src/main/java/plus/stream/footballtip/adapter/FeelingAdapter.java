/*
 * Lists people with their reactions: each row shows an avatar, a name and an emotion icon taken
 * from a FeelingItem, with a divider hidden under the last row. The list starts empty and is
 * filled only through setItems, which copies the given list and refreshes all rows. No click
 * handling is attached to the rows.
 */
package plus.stream.footballtip.adapter;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soccer.gfb.R;

import java.util.ArrayList;

import plus.stream.footballtip.feed.FeelingItem;
import plus.stream.footballtip.widget.Avatar;
import plus.stream.footballtip.widget.TextView;

public class FeelingAdapter extends RecyclerView.Adapter<FeelingAdapter.FeelingViewHolder> {
    class FeelingViewHolder extends RecyclerView.ViewHolder{

        Avatar avatar;
        AppCompatImageView emotionImage;
        TextView nameText;
        View divider;

        public FeelingViewHolder(View itemView) {
            super(itemView);

            divider = itemView.findViewById(R.id.line);
            nameText = (TextView)itemView.findViewById(R.id.tvName);
            emotionImage = (AppCompatImageView)itemView.findViewById(R.id.ivEmotion);
            avatar= (Avatar) itemView.findViewById(R.id.vAvatar);
        }
    }

    /**
     * The list starts empty, so getItemCount returns 0 until setItems is called.
     */
    private ArrayList<FeelingItem> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    public FeelingViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_feeling_item, parent, false);
        return new FeelingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FeelingViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public FeelingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setItems(ArrayList<FeelingItem> list) {
        // The previous contents are dropped before the copy, so the adapter shows only the latest
        // list, and notifyDataSetChanged rebinds every visible row.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void bindHolder(FeelingViewHolder holder, int position) {
        FeelingItem item = items.get(position);
        holder.avatar.loadImageOptions(item.getAvatarUrl(), item.isVip(), item.getAvatarStyle());
        holder.nameText.setText(item.getName());
        holder.emotionImage.setImageResource(item.getEmotionRes());
        // With 3 items, rows 0 and 1 show the divider and row 2 hides it. The visibility is set on
        // every bind because holders are recycled.
        holder.divider.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
    }

}
