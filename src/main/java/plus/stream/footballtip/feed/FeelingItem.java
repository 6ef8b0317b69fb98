/*
 * Holds one reaction row: an avatar url, a display name, an int for the emotion and two VIP flags,
 * all fixed at construction since there are no setters. It crosses component boundaries as a
 * Parcel: writeToParcel writes two strings, an int and two bytes, and the Parcel constructor reads
 * them back in that same order, so both methods must change together.
 */
package plus.stream.footballtip.feed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One user's reaction to a chat message (socket getpublicfeelResponse), passed to the likers
 * dialog as a Parcelable.
 */
public class FeelingItem implements Parcelable {

    private String avatarUrl;
    private String name;
    private int emotionRes;
    private boolean vip;
    private boolean superVip;

    public FeelingItem(String avatarUrl, String name, int emotionRes, boolean vip, boolean superVip) {
        this.avatarUrl = avatarUrl;
        this.name = name;
        this.emotionRes = emotionRes;
        this.vip = vip;
        this.superVip = superVip;
    }

    protected FeelingItem(Parcel in) {
        avatarUrl = in.readString();
        name = in.readString();
        emotionRes = in.readInt();
        // Each boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        vip = in.readByte() != 0;
        superVip = in.readByte() != 0;
    }

    public static final Creator<FeelingItem> CREATOR = new Creator<FeelingItem>() {
        @Override
        public FeelingItem createFromParcel(Parcel in) {
            return new FeelingItem(in);
        }

        @Override
        public FeelingItem[] newArray(int size) {
            return new FeelingItem[size];
        }
    };

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getName() {
        return name;
    }

    public int getEmotionRes() {
        return emotionRes;
    }

    public boolean isVip() {
        return vip;
    }

    /**
     * The super VIP flag, passed to the avatar as its second style option.
     */
    public boolean getAvatarStyle() {
        return superVip;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(avatarUrl);
        dest.writeString(name);
        dest.writeInt(emotionRes);
        // Booleans are written as bytes because these Parcel calls have no boolean form; the order
        // here is the layout the Parcel constructor expects.
        dest.writeByte((byte) (vip ? 1 : 0));
        dest.writeByte((byte) (superVip ? 1 : 0));
    }
}
