/*
 * A mutable room record with thirteen public fields, filled directly after the no-argument
 * constructor and carried between components as a Parcel. writeToParcel and the Parcel constructor
 * must list the fields in the same order; strings, ints and booleans stored as bytes are
 * interleaved, so a single mismatch shifts every later field.
 */
package plus.stream.footballtip.feed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A live stream room as the socket lists it (getStreamListResponse, streamRoomAdded), passed to
 * the viewer screen as a Parcelable.
 */
public class LiveRoom implements Parcelable {

    public String id;
    public String presenterId;
    public String presenterName;
    public String presenterAvatar;
    public String presenterCover;
    public boolean presenterIsVip;
    public boolean presenterIsSuperVip;
    public String name;
    public int viewers;
    public boolean isVip;
    public String promoUrl;
    public boolean isLandscape;
    public int donated;

    public LiveRoom() {
    }

    /**
     * Reads thirteen values in writeToParcel's order; a field added to one method but not the
     * other makes every later read pick up the wrong data.
     */
    protected LiveRoom(Parcel in) {
        id = in.readString();
        presenterId = in.readString();
        presenterName = in.readString();
        presenterAvatar = in.readString();
        presenterCover = in.readString();
        // Each boolean comes back from one byte; any nonzero value is true.
        presenterIsVip = in.readByte() != 0;
        presenterIsSuperVip = in.readByte() != 0;
        name = in.readString();
        viewers = in.readInt();
        isVip = in.readByte() != 0;
        promoUrl = in.readString();
        isLandscape = in.readByte() != 0;
        donated = in.readInt();
    }

    public static final Creator<LiveRoom> CREATOR = new Creator<LiveRoom>() {
        @Override
        public LiveRoom createFromParcel(Parcel in) {
            return new LiveRoom(in);
        }

        @Override
        public LiveRoom[] newArray(int size) {
            return new LiveRoom[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go out as 1 or 0 bytes, and this order defines the layout the Parcel constructor
     * reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(presenterId);
        dest.writeString(presenterName);
        dest.writeString(presenterAvatar);
        dest.writeString(presenterCover);
        dest.writeByte((byte) (presenterIsVip ? 1 : 0));
        dest.writeByte((byte) (presenterIsSuperVip ? 1 : 0));
        dest.writeString(name);
        dest.writeInt(viewers);
        dest.writeByte((byte) (isVip ? 1 : 0));
        dest.writeString(promoUrl);
        dest.writeByte((byte) (isLandscape ? 1 : 0));
        dest.writeInt(donated);
    }
}
