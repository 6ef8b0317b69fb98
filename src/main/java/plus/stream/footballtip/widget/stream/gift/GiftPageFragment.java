/*
 * Shows one page of gifts as a grid, with 8 columns in landscape and 4 in portrait, and divider
 * lines on both axes. The page's list and orientation travel in the fragment arguments set by
 * newInstance, so the fragment must be created through it. Cells and images are sized from the
 * screen width and images load through Fresco at reduced size. A click on a real gift goes to the
 * listener given to setClickListener, while items with id -99 show neither image nor price.
 */
package plus.stream.footballtip.widget.stream.gift;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.soccer.gfb.R;

import java.util.ArrayList;

import plus.stream.footballtip.feed.GiftItem;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.widget.TextView;

public class GiftPageFragment extends Fragment {

    private ArrayList<GiftItem> gifts;
    private GiftAdapter adapter;
    private GiftClickListener clickListener;
    private int spanCount;

    /**
     * Arguments are kept by the system when it recreates the fragment, unlike plain fields.
     */
    public static GiftPageFragment newInstance(ArrayList<GiftItem> gifts, boolean isViewerInLandscapeMode) {
        GiftPageFragment giftPageFragment = new GiftPageFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("List", gifts);
        args.putBoolean("isLandscape", isViewerInLandscapeMode);
        giftPageFragment.setArguments(args);

        return giftPageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        assert getArguments() != null;
        this.gifts = getArguments().getParcelableArrayList("List");
        View view = inflater.inflate(R.layout.recycleview_choose_gift, container, false);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv);


        Drawable drawableLeft = ContextCompat.getDrawable(getContext(), R.drawable.xml_divider_choosegift);


        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(drawableLeft);
        rv.addItemDecoration(dividerItemDecoration);

        DividerItemDecoration dividerItemDecorationHorizontal = new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
        dividerItemDecorationHorizontal.setDrawable(drawableLeft);
        rv.addItemDecoration(dividerItemDecorationHorizontal);

        // Landscape uses twice as many columns as portrait.
        this.spanCount = getArguments().getBoolean("isLandscape") ? 8 : 4;

        GridLayoutManager glm = new GridLayoutManager(getContext(), spanCount);
        this.adapter = new GiftAdapter();
        rv.setLayoutManager(glm);
        rv.setAdapter(this.adapter);

        return view;
    }


    public void setClickListener(GiftClickListener listener) {
        this.clickListener = listener;
    }

    public interface GiftClickListener {
        void onGiftClick(View view, GiftItem gift);
    }

    private class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder> {

        @Override
        public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_choose_gift_item, parent, false);
            // Each cell is at least one column wide and square: a 1080 pixel screen gives 270 in
            // portrait and 135 in landscape.
            view.setMinimumWidth(AppUtils.screenWidth / spanCount);
            view.setMinimumHeight(AppUtils.screenWidth / spanCount);
            return new GiftViewHolder(view);
        }

        @Override
        public void onBindViewHolder(GiftAdapter.GiftViewHolder holder, int position) {
            if (gifts.get(position).getImageUrl() != null) {
                Logger.log("Request Image From Rv", gifts.get(position).getImageUrl());
                // The image is half a column: 1080 / (4 * 2) = 135 pixels in portrait and 1080 /
                // 16 = 67 in landscape after integer division, and the decode is resized to that.
                int minusFactor = spanCount;
                minusFactor *= 2;
                com.facebook.imagepipeline.request.ImageRequest requestImage = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(gifts.get(position).getImageUrl()))
                        .setResizeOptions(new ResizeOptions(AppUtils.screenWidth / minusFactor, AppUtils.screenWidth / minusFactor))
                        .setRequestPriority(com.facebook.imagepipeline.common.Priority.LOW)
                        .build();

                // Passing the old controller lets Fresco reuse it for the recycled view.
                com.facebook.drawee.controller.AbstractDraweeController controller = ((com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                        .setOldController(holder.image.getController()))
                        .setImageRequest(requestImage)
                        .build();

                holder.image.setController(controller);
            }

            holder.nameText.setText(gifts.get(position).getName());

            holder.priceText.setText(TextFormatter.formatInt(gifts.get(position).getPrice()));

            // Placeholder items fill up the last page
            if (gifts.get(position).getId() == -99) {
                holder.priceContainer.setVisibility(View.GONE);
                holder.image.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return gifts.size();
        }

        class GiftViewHolder extends RecyclerView.ViewHolder {
            LinearLayout priceContainer;
            SimpleDraweeView image;
            TextView priceText;
            TextView nameText;

            public GiftViewHolder(View itemView) {
                super(itemView);
                this.priceContainer = (LinearLayout) itemView.findViewById(R.id.llPrice);
                this.image = (SimpleDraweeView) itemView.findViewById(R.id.iv);
                this.priceText = (TextView) itemView.findViewById(R.id.tvPrice);
                this.nameText = (TextView) itemView.findViewById(R.id.tvName);

                // Same half-column size as the decoded request, fixed by equal minimum and maximum
                // bounds.
                int minusFactor = spanCount;
                minusFactor *= 2;
                this.image.setMinimumWidth(AppUtils.screenWidth / minusFactor);
                this.image.setMaxWidth(AppUtils.screenWidth / minusFactor);
                this.image.setMinimumHeight(AppUtils.screenWidth / minusFactor);
                this.image.setMaxHeight(AppUtils.screenWidth / minusFactor);

                itemView.setOnClickListener((View view) -> onItemClick(itemView, view));
            }

            private void onItemClick(View target, View itemView) {
                // Ignored when there is no listener, while the holder has no adapter position, or
                // for a placeholder. The clicked cell view is passed on so the receiver can
                // highlight it.
                if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION && gifts.get(getAdapterPosition()).getId() != -99) {
                    clickListener.onGiftClick(target, gifts.get(getAdapterPosition()));
                }
            }

        }
    }
}
