/*
 * Shows TipItem users as rows with avatar, name, a follow or following icon and a divider. Each
 * clickable view carries its row position as a tag, and one shared click listener reads it back.
 * The icon opens a confirm dialog whose positive button forwards to the OnFollowClickListener. The
 * avatar and name open the user's profile or, when an EventLogger was given, pass the item to it
 * instead. Nothing here changes canFollow, so the icon only changes after the item is updated and
 * the row rebound.
 */
package plus.stream.footballtip.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soccer.gfb.R;

import java.util.ArrayList;

import plus.stream.footballtip.feed.TipItem;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.util.DialogHelper;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.widget.Avatar;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.dialog.QuestionDialog;
import plus.stream.footballtip.widget.tracking.EventLogger;

public class UserFollowAdapter extends RecyclerView.Adapter {
    private Context context;
    private OnFollowClickListener followListener;
    /**
     * Optional, set only by the four-argument constructor. When present, avatar and name clicks go
     * to it instead of opening the profile.
     */
    private EventLogger actionListener;

    private ArrayList<TipItem> users;

    public UserFollowAdapter(Context context,  ArrayList<TipItem> users, OnFollowClickListener followListener) {
        this.context = context;
        this.users = users;
        this.followListener = followListener;
    }

    public UserFollowAdapter(Context context,  ArrayList<TipItem> users, OnFollowClickListener followListener, EventLogger actionListener) {
        this(context, users, followListener);
        this.actionListener = actionListener;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((UserViewHolder) holder, position);
    }

    public UserViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycle_userfollow_item, parent, false);
        return new UserViewHolder(view);
    }

    /**
     * Tags the avatar, name and icon with the row position for clickListener, and hides the
     * divider only on the last row. With no signed-in user, the icon's visibility is left as the
     * holder last had it. INVISIBLE keeps the icon's space in the row.
     */
    public void bindHolder(UserViewHolder holder, int position) {
        TipItem item = users.get(position);
        holder.avatar.loadImageOptions(item.avatarUrl, item.isVip, item.isSuperVip);
        holder.avatar.setTag(position);
        holder.nameText.setTag(position);
        holder.nameText.setText(item.displayName);
        // The icon is chosen from canFollow, and the confirm dialog uses the same flag.
        holder.followIcon.setImageResource(item.canFollow ? R.drawable.ic_follow : R.drawable.ic_following);
        holder.followIcon.setTag(position);
        if (position == users.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        User localUser = Navigator.getCurrentUser();
        if (localUser != null) {
            // No follow button on the current user's own entry
            if (localUser.getUserId().equalsIgnoreCase(item.userId)) {
                holder.followIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.followIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Listeners are attached once per holder. The position comes from the view tag set at bind
     * time, not from the holder.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {
        View divider;
        Avatar avatar;
        TextView nameText;
        AppCompatImageView followIcon;

        public UserViewHolder(View v) {
            super(v);
            avatar = v.findViewById(R.id.vAvatar);
            nameText = v.findViewById(R.id.tvName);
            divider = v.findViewById(R.id.line);
            followIcon = v.findViewById(R.id.imgFollow);
            followIcon.setOnClickListener(clickListener);
            avatar.setOnClickListener(clickListener);
            nameText.setOnClickListener(clickListener);
        }
    }

    /**
     * Views without a tag are ignored. For the icon, canFollow picks both the dialog text and the
     * confirm button word, e.g. follow + " " + "abc" + " ?" for a followable user named abc.
     * Cancelling does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int position;

            if (v.getTag() == null) return;
            else position = (int) v.getTag();

            final TipItem item = users.get(position);

            switch (v.getId()) {
                case R.id.imgFollow:
                    String follow = context.getString(R.string.follow);
                    String unfollow  = context.getString(R.string.unfollow);
                    String text = follow + " " + item.displayName;
                    if (!item.canFollow) {
                        text = unfollow + " " + item.displayName;
                    }

                    DialogHelper.showConfirmDialog(new SpannableString(text + " ?"), item.canFollow ? follow : unfollow, context.getString(R.string.cancel), false).setListener(new QuestionDialog.QuestionListener() {
                        @Override
                        public void onPositiveClick(QuestionDialog dialog) {
                            if (followListener != null) followListener.onClick(v, item, position);
                        }

                        @Override
                        public void onNegativeClick(QuestionDialog dialog) {

                        }
                    });
                    break;
                case R.id.tvName:
                case R.id.vAvatar:
                    if (actionListener == null) {
                        Navigator.openUserProfile(item, true, true);
                    } else {
                        // The fixed string is passed unchanged along with the tapped item, and
                        // Navigator is not called in this branch.
                        actionListener.onParsed("2131362732", item);
                    }
                    break;
            }
        }
    };

    /**
     * Called only after the user confirms the dialog, with the clicked view, its item and the
     * position read from the tag.
     */
    public interface OnFollowClickListener {
        void onClick(View view, TipItem item, int position);
    }
}
