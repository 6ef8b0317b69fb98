/*
 * Holds one feed comment and, for variants 1 and 2, its replies, with paging over those replies
 * and a label for the chosen reaction. Each constructor records a variant number that tells which
 * fields were filled, and variants 2 and 3 parse the content JSON to pick an emotion icon and set
 * the valid flag. addReply keeps pageCount in step with the reply list, while nextPage, resetPage,
 * getVisibleReplies and getToggleLabel read page and pageCount to reveal the newest replies in
 * steps of eight.
 */
package plus.stream.footballtip.feed;

import com.soccer.gfb.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment {
    public enum ReplyState {NONE, ANSWER, NO_ANSWER}

    /**
     * variant records which constructor ran: 1 has sender and reaction data without content, 2
     * adds content, image and reactions, and 3 adds content, image and parentId but has no
     * reaction data or reply list.
     */
    private int id, status, senderId, variant;
    private String soket, companyName, content, senderName, avatarUrl, time, imageUrl, parentId;
    private boolean vip, superVip, expanded;
    private ArrayList<Comment> replies;
    private int reactionType;
    private ReactionSummary2 reactions;
    /**
     * page counts the nextPage calls since the last resetPage; pageCount is recomputed by addReply
     * from the reply count.
     */
    private int page = 0;
    private int pageCount = 0;
    private ReplyState state = ReplyState.NONE;
    private boolean valid;
    /**
     * -1 means no emotion icon: content was never parsed, did not parse, or named no known
     * emotion.
     */
    private int iconRes = -1;

    /**
     * Variant 1 never calls parseIconRes, so valid stays false and iconRes stays -1.
     */
    public Comment(int id, int status, String soket, String companyName, String senderName, int senderId, boolean vip, boolean superVip, String avatarUrl, String time, ReactionSummary2 reactions, int reactionType) {
        this.variant = 1;
        this.id = id;
        this.status = status;
        this.soket = soket;
        this.companyName = companyName;
        this.senderName = senderName;
        this.senderId = senderId;
        this.vip = vip;
        this.superVip = superVip;
        this.avatarUrl = avatarUrl;
        this.time = time;
        this.reactions = reactions;
        this.replies = new ArrayList<>();
        // Passing -1 as reactionType starts the comment collapsed; any other value starts it
        // expanded.
        this.expanded = reactionType != -1;
        this.reactionType = reactionType;
    }

    public Comment(int id, int status, String content, String senderName, int senderId, boolean vip, boolean superVip, String avatarUrl, String time, String imageUrl, ReactionSummary2 reactions, int reactionType) {
        this.variant = 2;
        this.id = id;
        this.status = status;
        this.content = content;
        // Called before the other fields are set, but it only reads content, which is assigned just
        // above.
        this.parseIconRes();
        this.senderName = senderName;
        this.senderId = senderId;
        this.vip = vip;
        this.superVip = superVip;
        this.avatarUrl = avatarUrl;
        this.time = time;
        this.imageUrl = imageUrl;
        this.reactions = reactions;
        this.replies = new ArrayList<>();
        this.expanded = reactionType != -1;
        this.reactionType = reactionType;
    }

    public Comment(int id, int status, String content, String soket, String companyName, String senderName, int senderId, boolean vip, boolean superVip, String avatarUrl, String time, String imageUrl, String parentId) {
        this.variant = 3;
        this.id = id;
        this.status = status;
        this.content = content;
        this.parseIconRes();
        this.soket = soket;
        this.companyName = companyName;
        this.senderName = senderName;
        this.senderId = senderId;
        this.vip = vip;
        this.superVip = superVip;
        this.avatarUrl = avatarUrl;
        this.time = time;
        this.imageUrl = imageUrl;
        this.parentId = parentId;
        // With a null reply list, addReply drops any reply given to this variant, and expanded and
        // reactions keep their defaults.
        this.replies = null;
    }

    /**
     * Marks the comment valid when content parses and has a content string; an unknown content
     * value is still valid but leaves iconRes at -1.
     */
    private void parseIconRes() {
        if (this.content == null) {
            this.valid = false;
            this.iconRes = -1;
            return;
        }
        try {
            JSONObject obj = new JSONObject(this.content);
            String content = obj.getString("content");
            // For content {"content":"emotion3"} this picks ic_popup_emotion_3; a missing
            // "content" key throws JSONException and takes the catch branch.
            switch (content) {
                case "emotion1":
                    iconRes = R.mipmap.ic_popup_emotion_1;
                    break;
                case "emotion2":
                    iconRes = R.mipmap.ic_popup_emotion_2;
                    break;
                case "emotion3":
                    iconRes = R.mipmap.ic_popup_emotion_3;
                    break;
                case "emotion4":
                    iconRes = R.mipmap.ic_popup_emotion_4;
                    break;
                case "emotion5":
                    iconRes = R.mipmap.ic_popup_emotion_5;
                    break;
                case "emotion6":
                    iconRes = R.mipmap.ic_popup_emotion_6;
                    break;
                case "emotion7":
                    iconRes = R.mipmap.ic_popup_emotion_7;
                    break;
                case "emotion8":
                    iconRes = R.mipmap.ic_popup_emotion_8;
                    break;
                case "emotion9":
                    iconRes = R.mipmap.ic_popup_emotion_9;
                    break;
                case "emotion10":
                    iconRes = R.mipmap.ic_popup_emotion_10;
                    break;
            }
            this.valid = true;
        } catch (JSONException e) {
            this.valid = false;
            this.iconRes = -1;
        }
    }

    public void setReactionType(int reactionType) {
        this.reactionType = reactionType;
    }

    public void setReactions(ReactionSummary2 reactions) {
        this.reactions = reactions;
    }

    public void setState(ReplyState state) {
        this.state = state;
    }

    public void addReply(Comment item) {
        if (replies != null) {
            replies.add(item);
            // Worked values: 1 reply gives 0 pages, 2 to 9 give 1, 10 gives 10/8+1 = 2, and 17
            // gives 3; getToggleLabel uses this count to decide when to switch from show to hide.
            this.pageCount = replies.size() <= 1 ? 0 : replies.size() > 1 && replies.size() <= 9 ? 1 : (replies.size() / 8) + 1;
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Type 1 and any unlisted code, including 2 and -1, read as Like; codes 3 to 7 match the types
     * built by ReactionSummary2.
     */
    public String getReactionLabel() {
        switch (this.reactionType) {
            case 1:
            default:
                return "Like";
            case 3:
                return "Love";
            case 4:
                return "Haha";
            case 5:
                return "Sad";
            case 6:
                return "Wow";
            case 7:
                return "Angry";
        }
    }

    public ArrayList<Comment> getVisibleReplies() {
        // With zero or one reply the live list itself is returned, not a copy.
        if (replies.size() <= 1) return replies;
        // Page 0 shows only the newest reply and each nextPage reveals eight more: with 10
        // replies, page 0 starts at 9 (1 shown), page 1 at 1 (9 shown), and page 2 at -7, clamped
        // to 0 (all 10).
        int start = replies.size() - page * 8 - 1;
        if (start < 0) {
            start = 0;
        }
        return new ArrayList<>(replies.subList(start, replies.size()));
    }

    public ReplyState getState() {
        return state;
    }

    public ArrayList<Comment> getReplies() {
        return replies;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getSoket() {
        return soket;
    }

    public String getContent() {
        return content;
    }

    public String getSenderName() {
        return senderName;
    }

    public int getSenderId() {
        return senderId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isSuperVip() {
        return superVip;
    }

    public String getTime() {
        return time;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getVariant() {
        return variant;
    }

    public ReactionSummary2 getReactions() {
        return reactions;
    }

    /**
     * With pageCount 2, pages 0 and 1 give the show label, page 2 gives the hide label, and later
     * pages return null until resetPage.
     */
    public String getToggleLabel() {
        if (pageCount == 0) return null;
        if (page < pageCount) return "Show all comments";
        if (page == pageCount) return "Hide all comments";
        return null;
    }

    /**
     * page has no upper bound and can pass pageCount.
     */
    public void nextPage() {
        page += 1;
    }

    public void resetPage() {
        page = 0;
    }

    public boolean isValid() {
        return valid;
    }

    public int getIconRes() {
        return iconRes;
    }
}
