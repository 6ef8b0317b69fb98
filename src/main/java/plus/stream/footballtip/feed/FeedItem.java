/*
 * Carries one feed entry, with a kind number recording which constructor built it and so which
 * fields are set: 5 for the no-argument form, 2, 3 or 4 for the image, gift and text forms, or
 * whatever the caller passes to the general constructor. Fields a constructor skips keep Java
 * defaults (null, false or 0). Only the avatar URL, the two VIP flags and the caption can change
 * after construction.
 */
package plus.stream.footballtip.feed;

import android.graphics.Bitmap;

public class FeedItem {
    private boolean vip;
    private boolean superVip;
    /**
     * The general constructor accepts any int, so a caller can pass a code equal to another form's
     * number while leaving that form's fields unset.
     */
    private int kind;
    private String userId;
    private String senderName;
    private String avatarUrl;
    private String text;
    /**
     * The Bitmap passed in is stored by reference, so later changes to it show through getImage.
     */
    private Bitmap image;
    private int count;
    private String caption;
    private String giftName;

    /**
     * Only kind is set here; every other field keeps its default until a setter runs.
     */
    public FeedItem() {
        this.kind = 5;
    }

    /**
     * The caller chooses the kind; image, count, caption and giftName stay unset.
     */
    public FeedItem(int kind, String userId, boolean vip, boolean superVip, String senderName, String avatarUrl, String text) {
        this.kind = kind;
        this.userId = userId;
        this.vip = vip;
        this.superVip = superVip;
        this.senderName = senderName;
        this.avatarUrl = avatarUrl;
        this.text = text;
    }

    public FeedItem(String userId, String senderName, Bitmap image, boolean vip, boolean superVip) {
        // Kind 2 carries an image with userId and senderName but no avatarUrl or text.
        this.kind = 2;
        this.userId = userId;
        this.senderName = senderName;
        this.image = image;
        this.vip = vip;
        this.superVip = superVip;
    }

    public FeedItem(String userId, boolean vip, boolean superVip, String senderName, String avatarUrl, String caption, String giftName, Bitmap image, int count) {
        // Kind 3 is the fullest form, with caption, giftName, image and count.
        this.kind = 3;
        this.userId = userId;
        this.vip = vip;
        this.superVip = superVip;
        this.senderName = senderName;
        this.avatarUrl = avatarUrl;
        this.caption = caption;
        this.giftName = giftName;
        this.image = image;
        this.count = count;
    }

    public FeedItem(String text) {
        // Kind 4 holds only text.
        this.kind = 4;
        this.text = text;
    }

    public int getKind() {
        return kind;
    }

    /**
     * avatarUrl, vip, superVip and caption are the only mutable fields, letting an entry be
     * updated after it is built.
     */
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public String getUserId() {
        return userId;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setSuperVip(boolean superVip) {
        this.superVip = superVip;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isSuperVip() {
        return superVip;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getText() {
        return text;
    }

    public Bitmap getImage() {
        return image;
    }

    public int getCount() {
        return count;
    }

    public String getCaption() {
        return caption;
    }

    public String getGiftName() {
        return giftName;
    }
}
