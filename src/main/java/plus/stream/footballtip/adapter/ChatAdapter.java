/*
 * Binds a list of FeedItem chat messages to rows that each hold three areas: a sender line, a
 * system line and a follow panel. bindMessage reads the item's kind, builds styled text with color
 * and image spans, and shows exactly one of those areas. Gift rows can carry an extra leading
 * icon, but only when setGiftSpans has supplied one for the sender's VIP level. Taps on a row are
 * forwarded to the ChatListener, which receives the FeedItem at the tapped row's current position.
 */
package plus.stream.footballtip.adapter;

import android.text.Spanned;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soccer.gfb.R;

import java.util.ArrayList;

import plus.stream.footballtip.feed.FeedItem;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.widget.Avatar;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.stream.flylayout.CachedImageSpan;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

    private Context context;
    /**
     * Resolved once in the constructor. nameColor paints sender names, accentColor paints captions
     * and gift counts, and systemColor is applied to each holder's system line when the holder is
     * built.
     */
    private int accentColor, nameColor, systemColor;
    /**
     * The caller's list is stored as is, so whoever changes it must call the adapter's notify
     * methods. getItemCount, bindMessage and every click handler read this list directly.
     */
    private ArrayList<FeedItem> messages;
    private ChatListener chatListener;
    /**
     * Optional leading icons for gift rows. giftSpanOther is tried first for super VIP senders and
     * giftSpanSelf for VIP senders; when the matching one is null, the row falls back to the
     * layout without a prefix.
     */
    private com.facebook.widget.text.span.BetterImageSpan giftSpanSelf,giftSpanOther;

    //constructor for the adapter
    public ChatAdapter(Context context, ArrayList<FeedItem> messages) {
        // The colors must be resolved here, before any holder exists, because the ChatViewHolder
        // constructor reads systemColor.
        this.context = context;
        accentColor = AppUtils.getColor(context, R.color.app_tv_color);
        nameColor = ContextCompat.getColor(context, R.color.grayColor);
        systemColor = ContextCompat.getColor(context, R.color.app_tv_color);
        this.messages = messages;
    }

    @Override
    public int getItemCount() {
        return this.messages.size();
    }

    /**
     * Every kind uses the same layout; bindMessage later decides which of its three areas is
     * visible.
     */
    public ChatViewHolder createChatViewHolder(ViewGroup viewGroup, int i) {
        View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_live_stream_chat, viewGroup, false);
        return new ChatViewHolder(layout);
    }

    @Override
    @SuppressLint(value = "SetTextI18n")
    public void onBindViewHolder(ChatViewHolder viewHolder, int i) {
        bindMessage(viewHolder, i);
    }

    /**
     * New spans only affect rows bound after this call; gift rows already on screen keep their
     * text until they are rebound.
     */
    public void setGiftSpans(com.facebook.widget.text.span.BetterImageSpan giftSpanSelf,com.facebook.widget.text.span.BetterImageSpan giftSpanOther) {
        this.giftSpanSelf = giftSpanSelf;
        this.giftSpanOther = giftSpanOther;
    }

    public void setChatListener(ChatListener chatListener) {
        this.chatListener = chatListener;
    }

    @SuppressLint(value = "SetTextI18n")
    public void bindMessage(ChatViewHolder viewHolder, int i) {
        FeedItem item = messages.get(i);
        SpannableStringBuilder ssbImage;
        switch (item.getKind()) {
            case 0:
            case 1:
                // The placeholder "[1]" is replaced by the sender name, keeping ": [2]". Then "[2]"
                // is replaced by the text. With sender name "Bob" and text "hi", the result is
                // "Bob: hi".
                SpannableStringBuilder ssbStatus = new SpannableStringBuilder("[1]: [2]");
                ssbStatus.replace(0, "[1]: [2]".indexOf(":"), item.getSenderName());
                // The name color covers the sender name plus the colon, so "Bob" gives the range
                // 0..4.
                ssbStatus.setSpan(new ForegroundColorSpan(nameColor), 0, item.getSenderName().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssbStatus.replace(ssbStatus.toString().indexOf("[2]"), ssbStatus.length(), item.getText());
                viewHolder.senderView.setVisibility(View.VISIBLE);
                viewHolder.systemView.setVisibility(View.GONE);
                viewHolder.followPanel.setVisibility(View.GONE);
                viewHolder.senderView.setText(ssbStatus);
                return;
            case 2:
                // Without an image the method returns before touching any view, so the holder
                // keeps what it showed from its previous binding.
                if (item.getImage() != null) {
                    CachedImageSpan span = new CachedImageSpan(context, item.getImage());
                    // With sender name "Bob" the text becomes "Bob: Sent [2]" (13 chars). The name
                    // color covers 0..4, the accent covers "Sent " at 5..10, and the image span
                    // replaces "[2]" at 10..13.
                    ssbImage = new SpannableStringBuilder("[1]: Sent [2]");
                    ssbImage.replace(0, "[1]: Sent [2]".indexOf(":"), item.getSenderName());
                    ssbImage.setSpan(new ForegroundColorSpan(nameColor), 0, item.getSenderName().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssbImage.setSpan(new ForegroundColorSpan(accentColor), item.getSenderName().length() + 2, ssbImage.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssbImage.setSpan(span, ssbImage.length() - 3, ssbImage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    return;
                }
                break;
            case 3:
                // The layout depends on the sender. A super VIP with giftSpanOther set is checked
                // first, then a VIP with giftSpanSelf set, and any other sender gets the plain
                // layout. In every case the caption is the caption text and the gift name, each
                // followed by a space.
                if (item.getImage() != null) {
                    if (item.isSuperVip() && giftSpanOther != null) {
                        String caption = item.getCaption() + " " + item.getGiftName() + " ";
                        // Layout: two spaces, then the sender name, ": ", the caption, "[Gift] X"
                        // and the count. The first space carries the gift span, and the second
                        // leaves a gap before the name.
                        ssbImage = new SpannableStringBuilder("  " + item.getSenderName() + ": " + caption + "[Gift] X" + item.getCount());
                        ssbImage.setSpan(giftSpanOther, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Name color runs from index 1 through the colon. With sender name "Bob",
                        // the range is 1..6.
                        ssbImage.setSpan(new ForegroundColorSpan(nameColor), 1, item.getSenderName().length() + 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        ssbImage.setSpan(new ForegroundColorSpan(accentColor), item.getSenderName().length() + 3, item.getSenderName().length() + 3 + caption.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        // The image replaces the six chars "[Gift]" that come right after the
                        // caption. Offset 4 counts the two leading spaces plus ": ", so it
                        // differs by two from the no-prefix branch below.
                        ssbImage.setSpan(new CachedImageSpan(context, item.getImage()), item.getSenderName().length() + caption.length() + 4, item.getSenderName().length() + caption.length() + 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // This range is measured back from the end, so it covers "X" plus the
                        // count digits for any count length; count 5 gives "X5".
                        ssbImage.setSpan(new ForegroundColorSpan(accentColor), ssbImage.length() - String.valueOf(item.getCount()).length() - 1, ssbImage.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    } else if (item.isVip() && giftSpanSelf != null) {
                        String caption = item.getCaption() + " " + item.getGiftName() + " ";
                        ssbImage = new SpannableStringBuilder("  " + item.getSenderName() + ": " + caption + "[Gift] X" + item.getCount());
                        ssbImage.setSpan(giftSpanSelf, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssbImage.setSpan(new ForegroundColorSpan(nameColor), 1, item.getSenderName().length() + 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        ssbImage.setSpan(new ForegroundColorSpan(accentColor), item.getSenderName().length() + 3, item.getSenderName().length() + 3 + caption.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        ssbImage.setSpan(new CachedImageSpan(context, item.getImage()), item.getSenderName().length() + caption.length() + 4, item.getSenderName().length() + caption.length() + 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssbImage.setSpan(new ForegroundColorSpan(accentColor), ssbImage.length() - String.valueOf(item.getCount()).length() - 1, ssbImage.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    } else {
                        String caption = item.getCaption() + " " + item.getGiftName() + " ";
                        // Worked example with name "Bob", caption "c", gift "g" and count 5. The
                        // text is "Bob: c g [Gift] X5" (18 chars). Name color covers 0..4, the
                        // accent covers " c g " at 4..9, the image covers "[Gift]" at 9..15, and
                        // the accent covers "X5" at 16..18.
                        ssbImage = new SpannableStringBuilder(item.getSenderName() + ": " + caption + "[Gift] X" + item.getCount());
                        ssbImage.setSpan(new ForegroundColorSpan(nameColor), 0, item.getSenderName().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssbImage.setSpan(new ForegroundColorSpan(accentColor), item.getSenderName().length() + 1, item.getSenderName().length() + 2 + caption.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        ssbImage.setSpan(new CachedImageSpan(context, item.getImage()), item.getSenderName().length() + caption.length() + 2, item.getSenderName().length() + caption.length() + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssbImage.setSpan(new ForegroundColorSpan(accentColor), ssbImage.length() - String.valueOf(item.getCount()).length() - 1, ssbImage.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                } else {
                    return;
                }
                break;
            case 4:
                // System lines show the raw text in systemView, whose color was fixed when the
                // holder was created.
                viewHolder.senderView.setVisibility(View.GONE);
                viewHolder.systemView.setVisibility(View.VISIBLE);
                viewHolder.followPanel.setVisibility(View.GONE);
                viewHolder.systemView.setText(messages.get(i).getText());
                return;
            case 5:
                viewHolder.senderView.setVisibility(View.GONE);
                viewHolder.systemView.setVisibility(View.GONE);
                viewHolder.followPanel.setVisibility(View.VISIBLE);
                // The avatarUrl, vip and superVip fields are the avatar load options here.
                viewHolder.avatar.loadImageOptions(item.getAvatarUrl(), item.isVip(), item.isSuperVip());
                // Here the caption field carries the follow state. Only the exact string
                // "followed" shows the followed label and hides the icon; null or any other value
                // shows the follow prompt with its icon.
                String followStatus = item.getCaption();
                if (followStatus != null && followStatus.equals("followed")) {
                    viewHolder.followText.setText(context.getResources().getString(R.string.followed));
                    viewHolder.followIcon.setVisibility(View.GONE);
                } else {
                    viewHolder.followText.setText(context.getResources().getString(R.string.follow));
                    viewHolder.followIcon.setVisibility(View.VISIBLE);
                }
                return;
            // Unknown kinds return without changing any view, so the recycled holder keeps its
            // previous content.
            default:
                return;
        }
        // Reached only by kinds 2 and 3 when an image is present; ssbImage is assigned on both of
        // those paths.
        viewHolder.senderView.setVisibility(View.VISIBLE);
        viewHolder.systemView.setVisibility(View.GONE);
        viewHolder.followPanel.setVisibility(View.GONE);
        viewHolder.senderView.setText(ssbImage);
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createChatViewHolder(viewGroup, i);
    }

    /**
     * An inner (non-static) class, so its click handlers read the adapter's messages and
     * chatListener at the moment of the tap.
     */
    class ChatViewHolder extends RecyclerView.ViewHolder {
        Avatar avatar;
        TextView followText;
        AppCompatImageView followIcon;
        TextView systemView;
        TextView senderView;
        ViewGroup followPanel;

        //findviewById
        public ChatViewHolder(View view) {
            super(view);
            senderView = (TextView) view.findViewById(R.id.tvSender);
            systemView = (TextView) view.findViewById(R.id.tvSystem);
            systemView.setColorText(systemColor);
            followPanel = (ViewGroup) view.findViewById(R.id.panelFollow);
            avatar = (Avatar) view.findViewById(R.id.vAvatar);
            followText = (TextView) view.findViewById(R.id.tvFollow);
            followIcon = (AppCompatImageView) view.findViewById(R.id.icFollow);
            FrameLayout flRoot = (FrameLayout) view.findViewById(R.id.fl);


            //Click onto the message frame
            flRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is looked up at click time, so one set after binding still
                    // receives taps. NO_POSITION is skipped because a holder that is being removed
                    // has no valid index into messages.
                    if (chatListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        chatListener.onMessageClick(messages.get(getAdapterPosition()));
                    }
                }
            });

            //Click onto the TextView Sender
            senderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (chatListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        chatListener.onSenderClick(messages.get(getAdapterPosition()));
                    }
                }
            });

            // System lines report through onSenderClick, the same callback the sender line uses.
            systemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (chatListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        chatListener.onSenderClick(messages.get(getAdapterPosition()));
                    }
                }
            });

            //Click onto the follow panel
            followPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (chatListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        chatListener.onFollowClick(messages.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    /**
     * Each callback receives the FeedItem at the tapped row's current adapter position.
     */
    public interface ChatListener {
        void onMessageClick(FeedItem item);
        void onSenderClick(FeedItem item);
        void onFollowClick(FeedItem item);
    }
}
