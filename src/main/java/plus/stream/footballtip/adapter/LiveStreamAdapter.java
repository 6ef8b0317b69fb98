/*
 * Shows live rooms as cards with the presenter's avatar and name, a viewer count, a title, a cover
 * image and a VIP or normal badge. Tapping a card passes the LiveRoom at the tapped position to
 * MainActivity.checkPermissionAndRun, and only when the hosting activity is a MainActivity. The
 * list given to the constructor is kept by reference, so the caller's later changes show after the
 * adapter is notified. Cover images are requested from Fresco at a bounded size and high priority.
 */
package plus.stream.footballtip.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.soccer.gfb.R;

import java.util.ArrayList;

import plus.stream.footballtip.activities.MainActivity;
import plus.stream.footballtip.feed.LiveRoom;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.widget.Avatar;
import plus.stream.footballtip.widget.TextView;

public class LiveStreamAdapter extends RecyclerView.Adapter<LiveStreamAdapter.LiveStreamViewHolder> {
    class LiveStreamViewHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView avatarImage;
        TextView nameText;
        SimpleDraweeView coverImage;
        TextView viewerText;
        TextView titleText;
        AppCompatImageView shareButton;
        AppCompatImageView vipIcon;
        Avatar avatar;
        View divider;

        public LiveStreamViewHolder(View itemView) {
            super(itemView);
            avatarImage = (SimpleDraweeView)itemView.findViewById(R.id.ivAvatar);
            nameText = (TextView)itemView.findViewById(R.id.tvName);
            coverImage = (SimpleDraweeView)itemView.findViewById(R.id.ivCover);
            viewerText = (TextView)itemView.findViewById(R.id.tvViewer);
            titleText = (TextView)itemView.findViewById(R.id.tvStreamTitle);
            shareButton = (AppCompatImageView)itemView.findViewById(R.id.btShare);
            vipIcon = (AppCompatImageView)itemView.findViewById(R.id.ivLiveStreamVip);
            avatar = (Avatar)itemView.findViewById(R.id.vAvatar);
            divider = itemView.findViewById(R.id.vLine);


            CardView cardView = (CardView) itemView.findViewById(R.id.cardView);
            // With corner-overlap prevention off, CardView does not pad its content inward to keep
            // it clear of the rounded corners.
            cardView.setPreventCornerOverlap(false);


            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps that arrive while the holder has no adapter position are ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;

                    final LiveRoom liveRoom = items.get(getAdapterPosition());
                    // On any other activity type the tap has no effect.
                    if (activity instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) activity;
                        mainActivity.checkPermissionAndRun(liveRoom);
                    }
                }
            });
        }
    }

    private User listener;
    private Activity activity;
    private ArrayList<LiveRoom> items;
    private int avatarSize;
    private int coverSize;

    public LiveStreamAdapter(Activity activity, ArrayList<LiveRoom> items, User listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        avatarSize = (int) AppUtils.dipToPx(activity, 50);
        // coverSize is the 250 dp cover height in pixels and serves as the height limit of the
        // cover decode.
        coverSize = (int) AppUtils.dipToPx(activity, 250);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public LiveStreamViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_livestream_item, parent, false);
        return new LiveStreamViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(LiveStreamViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public LiveStreamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @SuppressLint("SetTextI18n")
    public void bindHolder(LiveStreamViewHolder holder, int position) {

        // The viewer count is turned into a String before it is passed to setText.
        holder.viewerText.setText(items.get(position).viewers + "");
        holder.nameText.setText(items.get(position).presenterName);

        LiveRoom liveRoom = items.get(position);
        // Without an avatar URL the recycled holder's old avatar is cleared.
        if (items.get(position).presenterAvatar != null) {
            // The presenter's VIP and super-VIP flags are passed along with the URL to the Avatar
            // widget.
            holder.avatar.loadImageOptions(liveRoom.presenterAvatar, liveRoom.presenterIsVip, liveRoom.presenterIsSuperVip);
        } else {
            holder.avatar.loadImage(null);
        }

        // The cover is decoded at no more than screen width by 250dp to limit memory use; without
        // a cover URL the recycled holder's old image is cleared.
        if (liveRoom.presenterCover != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            // When a cover URL exists but the holder has no adapter position, neither branch runs,
            // and the cover view keeps whatever it showed before.
            Logger.log("Precondition", AppUtils.screenWidth + " - " + coverSize);
            // ResizeOptions lets Fresco downsample while decoding. For example, on a screen 1080
            // pixels wide where coverSize came out as 750, the decode target is at most 1080 by
            // 750.
            ImageRequest request =
                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(liveRoom.presenterCover))
                    .setResizeOptions(new ResizeOptions(AppUtils.screenWidth, coverSize))
                    .setRequestPriority(Priority.HIGH)
                    .build();

            // Reusing the view's previous controller avoids building a new one each time a
            // recycled card is rebound.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.coverImage.getController())
                    .setImageRequest(request)
                    .build();
            holder.coverImage.setController(controller);
        } else if (liveRoom.presenterCover == null) {
            holder.coverImage.setController(null);
        }

        // Here the divider is hidden above the first card, at position 0, rather than below the
        // last one.
        holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.titleText.setText(liveRoom.name);
        // The badge follows the room's own isVip flag, which is separate from the presenter VIP
        // flags used for the avatar.
        holder.vipIcon.setImageResource(liveRoom.isVip ? R.drawable.ic_live_vip : R.drawable.ic_live_normal);
    }
}
