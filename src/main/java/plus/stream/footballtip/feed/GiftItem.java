/*
 * Describes one gift with three ints and four strings, and doubles as a comparator so a list of
 * gifts can be ordered by sort. Only id can change after construction. writeToParcel writes the
 * ints first and then the strings, and the Parcel constructor reads them back in that same order.
 * getContentPrefix and getContentSuffix together give the two parts of the gift line, action word
 * then name.
 */
package plus.stream.footballtip.feed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

/**
 * A gift of the live room list (socket listGifts). An instance also serves as the comparator that
 * orders gifts by their sort value.
 */
public class GiftItem implements Parcelable, Comparator<GiftItem> {

    private int id;
    private int sort;
    private int price;
    private String url;
    private String actionName;
    private String name;
    private String slugName;

    /**
     * Leaves every field at 0 or null; such an instance still works as the comparator, since
     * compare reads only its two arguments.
     */
    public GiftItem() {
    }

    public GiftItem(int id, int sort, int price, String url, String actionName, String name, String slugName) {
        this.id = id;
        this.sort = sort;
        this.price = price;
        this.url = url;
        this.actionName = actionName;
        this.name = name;
        this.slugName = slugName;
    }

    /**
     * Must mirror writeToParcel: three ints (id, sort, price) then four strings; a mismatch shifts
     * every later field.
     */
    protected GiftItem(Parcel in) {
        id = in.readInt();
        sort = in.readInt();
        price = in.readInt();
        url = in.readString();
        actionName = in.readString();
        name = in.readString();
        slugName = in.readString();
    }

    public static final Creator<GiftItem> CREATOR = new Creator<GiftItem>() {
        @Override
        public GiftItem createFromParcel(Parcel in) {
            return new GiftItem(in);
        }

        @Override
        public GiftItem[] newArray(int size) {
            return new GiftItem[size];
        }
    };

    public int getId() {
        return id;
    }

    /**
     * The only setter, so id is the only field that can change after construction.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getPrice() {
        return price;
    }

    public String getImageUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    /**
     * The action word shown before the gift name in the flying gift line.
     */
    public String getContentPrefix() {
        return actionName;
    }

    /**
     * Returns the same field as getName.
     */
    public String getContentSuffix() {
        return name;
    }

    /**
     * The slug name, which GiftType.fromCode maps to the gift's animation.
     */
    public String getCode() {
        return slugName;
    }

    @Override
    public int compare(GiftItem left, GiftItem right) {
        // Orders by sort ascending, e.g. sort 2 against 5 gives a negative result and 3 against 3
        // gives 0; Integer.compare avoids the overflow a subtraction could hit at extreme values.
        return Integer.compare(left.sort, right.sort);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(sort);
        dest.writeInt(price);
        dest.writeString(url);
        dest.writeString(actionName);
        dest.writeString(name);
        dest.writeString(slugName);
    }
}
