/*
 * Holds one profile row (ids, names, image URLs, VIP flags, counts, gender, email, birthday) and
 * passes it between Android components as a Parcelable. The parcel constructor reads fields in
 * exactly the order writeToParcel writes them, with booleans stored as single bytes, so both lists
 * must always change together. getFormattedBirthday turns the stored server-format birthday into a
 * display string and returns an empty string when the conversion throws.
 */
package plus.stream.footballtip.feed;

import android.os.Parcel;
import android.os.Parcelable;

import plus.stream.footballtip.util.DateUtils;

/**
 * Generic tip row passed as a Parcelable. canFollow defaults to true, unlike the other flags.
 */
public class TipItem implements Parcelable {

    public boolean isSuperVip, isVip;
    public int thoc, followerCount;
    public String gender, email, birthday;
    public boolean canFollow = true;
    public int followingCount;
    public String userId, username, displayName, avatarUrl, coverUrl;

    public TipItem() {
    }

    /**
     * Every read here must match the write at the same position in writeToParcel; adding a field
     * in only one place shifts all the fields after it.
     */
    protected TipItem(Parcel in) {
        userId = in.readString();
        username = in.readString();
        displayName = in.readString();
        avatarUrl = in.readString();
        coverUrl = in.readString();
        // A boolean is read back from one byte, where any nonzero value means true.
        isVip = in.readByte() != 0;
        isSuperVip = in.readByte() != 0;
        canFollow = in.readByte() != 0;
        thoc = in.readInt();
        followerCount = in.readInt();
        followingCount = in.readInt();
        gender = in.readString();
        email = in.readString();
        birthday = in.readString();
    }

    public static final Creator<TipItem> CREATOR = new Creator<TipItem>() {
        @Override
        public TipItem createFromParcel(Parcel in) {
            return new TipItem(in);
        }

        @Override
        public TipItem[] newArray(int size) {
            return new TipItem[size];
        }
    };

    /**
     * The patterns passed ask for a server value such as "1990-05-17 08:00:00" to come back as
     * "17/05/1990".
     */
    public String getFormattedBirthday() {
        try {
            // convert server date format to displayed date format
            return DateUtils.convertDateFormat(
                    birthday,
                    "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy", new boolean[]{false});
        } catch (Exception e) {
            // ignore
        }
        // Reached only when the conversion threw, for example on a birthday that does not match
        // the server pattern.
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(username);
        dest.writeString(displayName);
        dest.writeString(avatarUrl);
        dest.writeString(coverUrl);
        dest.writeByte((byte) (isVip ? 1 : 0));
        dest.writeByte((byte) (isSuperVip ? 1 : 0));
        dest.writeByte((byte) (canFollow ? 1 : 0));
        dest.writeInt(thoc);
        dest.writeInt(followerCount);
        dest.writeInt(followingCount);
        dest.writeString(gender);
        dest.writeString(email);
        dest.writeString(birthday);
    }
}
