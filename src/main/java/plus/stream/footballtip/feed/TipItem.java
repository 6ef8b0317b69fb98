package plus.stream.footballtip.feed;

import android.os.Parcel;
import android.os.Parcelable;

import plus.stream.footballtip.util.DateUtils;

/**
 * Generic tip row passed as a Parcelable. flagC defaults to true, unlike the other flags.
 */
public class TipItem implements Parcelable {

    public boolean flagB, flagA;
    public int countA, countB;
    public String text, text2, dateTime;
    public boolean flagC = true;
    public int countC;
    public String title, subtitle, info, extra, note;

    public TipItem() {
    }

    /**
     * The field order here, not the declaration order, must mirror writeToParcel.
     */
    protected TipItem(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        info = in.readString();
        extra = in.readString();
        note = in.readString();
        // Booleans travel as single bytes; any nonzero byte reads back as true.
        flagA = in.readByte() != 0;
        flagB = in.readByte() != 0;
        flagC = in.readByte() != 0;
        countA = in.readInt();
        countB = in.readInt();
        countC = in.readInt();
        text = in.readString();
        text2 = in.readString();
        dateTime = in.readString();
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
     * Returns the dd/MM/yyyy form of the server date. It returns an empty string only when the
     * conversion throws; a null result from the converter is passed through as is.
     */
    public String getFormattedDateTime() {
        try {
            // convert server date format to displayed date format
            return DateUtils.convertDateFormat(
                    dateTime,
                    "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy", new boolean[]{false});
        } catch (Exception e) {
            // ignore
        }
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(info);
        dest.writeString(extra);
        dest.writeString(note);
        dest.writeByte((byte) (flagA ? 1 : 0));
        dest.writeByte((byte) (flagB ? 1 : 0));
        dest.writeByte((byte) (flagC ? 1 : 0));
        dest.writeInt(countA);
        dest.writeInt(countB);
        dest.writeInt(countC);
        dest.writeString(text);
        dest.writeString(text2);
        dest.writeString(dateTime);
    }
}
