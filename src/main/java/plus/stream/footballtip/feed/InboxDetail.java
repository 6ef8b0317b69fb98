/*
 * A mutable inbox message whose public fields callers set directly after the no-argument
 * constructor, as NotificationFragment does. writeToParcel writes id, message, time, the read flag
 * as a byte and the icon id, and the Parcel constructor reads them back in that same order, so a
 * new field must go into both methods at the same position.
 */
package plus.stream.footballtip.feed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One inbox message of the notification list, passed to the detail screen as a Parcelable.
 */
public class InboxDetail implements Parcelable {

    public String id;
    public String message;
    public String time;
    public boolean isRead;
    public int iconResId;

    public InboxDetail() {
    }

    protected InboxDetail(Parcel in) {
        id = in.readString();
        message = in.readString();
        time = in.readString();
        // Any nonzero byte reads back as read.
        isRead = in.readByte() != 0;
        iconResId = in.readInt();
    }

    public static final Creator<InboxDetail> CREATOR = new Creator<InboxDetail>() {
        @Override
        public InboxDetail createFromParcel(Parcel in) {
            return new InboxDetail(in);
        }

        @Override
        public InboxDetail[] newArray(int size) {
            return new InboxDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(message);
        dest.writeString(time);
        dest.writeByte((byte) (isRead ? 1 : 0));
        dest.writeInt(iconResId);
    }
}
