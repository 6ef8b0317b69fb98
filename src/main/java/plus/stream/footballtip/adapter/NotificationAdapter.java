/*
 * Shows inbox notifications with an icon, a time, and a message that is shortened to about 80
 * characters. Its color depends on whether the item has been read. Tapping a row marks an unread
 * item as read, updates the unread counter and the launcher badge, and sends a request for the
 * item's detail. Every tap then opens the detail screen with the item attached. Links inside the
 * message route their taps to the same row handler.
 */
package plus.stream.footballtip.adapter;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soccer.gfb.R;

import java.util.ArrayList;

import plus.stream.footballtip.activities.BaseActivity;
import plus.stream.footballtip.callback.MessageCallback;
import plus.stream.footballtip.util.BadgeUtils;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.feed.InboxDetail;
import plus.stream.footballtip.network.Request;
import plus.stream.footballtip.network.WebSocketManager;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.widget.TextView;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    /**
     * The caller's list is used directly; items are changed in place when they are marked read.
     */
    private ArrayList<InboxDetail> notifications;
    private MessageCallback listener;

    //constructor
    public NotificationAdapter(ArrayList<InboxDetail> messages, MessageCallback listener) {
        this.notifications = messages;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public NotificationViewHolder createNotificationViewHolder(ViewGroup viewGroup, int i) {
        View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycle_thongbao_item, viewGroup, false);
        return new NotificationViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder viewHolder, int i) {
        bindNotification(viewHolder, i);
    }


    /**
     * Sets the icon, time and text color first, then shortens the message, then installs a click
     * handler that is shared by the row and by any links in the text.
     */
    public void bindNotification(final NotificationViewHolder viewHolder, final int position) {
        final InboxDetail inbox = notifications.get(position);
        assert inbox != null;
        viewHolder.statusIcon.setImageResource(inbox.iconResId);
        viewHolder.timeText.setText("" + inbox.time);
        // The read flag picks the color code: 0 for read and 2 for unread.
        viewHolder.messageText.setColorText(inbox.isRead ? 0 : 2);
        String originText = inbox.message;
        if (TextFormatter.isBlank(originText)) {
            originText = "";
        }
        // A long message is cut to 77 chars, then indices 76 down to 67 are searched for a space
        // to cut on a word boundary. For example, a 100-char message with a space at index 70
        // becomes its first 70 chars, trimmed, plus "...". With no space in that range, the result
        // is the 77 chars plus "...", 80 in total.
        if (originText.length() > 80) {
            String temp = originText.substring(0, 77);
            int i = temp.length() - 1;
            while (i >= 0 && i >= 67) {
                if (temp.charAt(i) == ' ') {
                    temp = inbox.message.substring(0, i).trim();
                    break;
                }
                i--;
            }
            originText = temp + "...";
        }
        final View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap on an unread item marks it read, redraws this row, lowers the
                // unread count (never below zero) along with the badge, and sends the detail
                // request without a dialog. Later taps skip all of this.
                if (!inbox.isRead) {
                    inbox.isRead = true;
                    notifyItemChanged(position);
                    BaseActivity activity = Navigator.getCurrentActivity();
                    if (AppUtils.unreadInboxCount > 0) {
                        AppUtils.unreadInboxCount--;
                        BadgeUtils.setBadgeCount(AppUtils.unreadInboxCount);
                    }
                    new Request.RequestBuilder(activity, null).setShowDialog(false).build().execute(AppUtils.getInboxDetailUrl(Navigator.getCurrentUser().getAccessToken(), inbox.id));
                }
                // Every tap, whether the item was read or not, opens screen 12 through
                // openLeftMenu, with the item parcelled under "inboxDetail".
                Bundle bundle = new Bundle();
                bundle.putParcelable("inboxDetail", inbox);
                Navigator.openLeftMenu(12, bundle);
            }
        };
        // When linkifyUrls returns false, the text is set from HTML instead. Any link it handles
        // forwards its tap to the row's click handler.
        boolean isShowWebview = TextFormatter.linkifyUrls(new MessageCallback() {
            @Override
            public void onMessage(String url) {
                itemClickListener.onClick(viewHolder.itemView);
            }
        }, viewHolder.messageText, originText);
        if (!isShowWebview) {
            viewHolder.messageText.setText(TextFormatter.fromHtml(originText));
        }
        viewHolder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createNotificationViewHolder(viewGroup, i);
    }

    /**
     * Holds the icon, message and time views, found once when the row is inflated.
     */
    class NotificationViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView statusIcon;
        TextView messageText;
        TextView timeText;

        public NotificationViewHolder(View view) {
            super(view);
            statusIcon = (AppCompatImageView) view.findViewById(R.id.ivSuccess);
            messageText = (TextView) view.findViewById(R.id.tvThongBao);
            timeText = (TextView) view.findViewById(R.id.tvTime);
        }
    }
}
