/*
 * Holds a banner's four strings and moves them between Android components as a Parcel; only value
 * can change after construction, through setValue. The Parcel constructor reads the fields in the
 * order writeToParcel writes them (option, value, name, action), and CREATOR is the entry Android
 * uses to rebuild the object from a Parcel.
 */
package plus.stream.footballtip.feed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A home page banner from the config (data.banner[]): the action tells what a tap does and the
 * value is its target (a url, a store id, ...).
 */
public class Banner implements Parcelable {

    private String option;
    private String value;
    private String name;
    private String action;

    public Banner(String option, String value, String name, String action) {
        this.option = option;
        this.value = value;
        this.name = name;
        this.action = action;
    }

    /**
     * Reads the four strings in exactly the order writeToParcel writes them; reordering either
     * side silently swaps fields when a banner is unparcelled.
     */
    protected Banner(Parcel in) {
        option = in.readString();
        value = in.readString();
        name = in.readString();
        action = in.readString();
    }

    public static final Creator<Banner> CREATOR = new Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel in) {
            return new Banner(in);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };

    /**
     * The banner image url.
     */
    public String getOption() {
        return option;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getAction() {
        return action;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(option);
        dest.writeString(value);
        dest.writeString(name);
        dest.writeString(action);
    }
}
