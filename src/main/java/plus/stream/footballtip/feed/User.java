/*
 * Holds the signed-in account's profile, its tokens, VIP expiry timestamps and notification
 * settings, and moves it between components as a Parcelable. setBirthday and setGender also fill
 * the derived display fields, so those fields stay in step only when values go through these
 * setters. The VIP and super-VIP day counts compare the stored expiry with the current date from
 * TimeSync and round any part of a day up. The parcel constructor reads fields in writeToParcel
 * order and swallows any exception, leaving unread fields at their defaults.
 */
package plus.stream.footballtip.feed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.Date;

import plus.stream.footballtip.services.TimeSync;
import plus.stream.footballtip.util.DateUtils;
import plus.stream.footballtip.util.TextFormatter;

public class User implements Parcelable {

    private String accessToken;
    private String avatar;
    private String birthday; //yyyy-MM-dd HH:mm:ss
    private String cover;
    private String displayBirthday; //dd/MM/yyyy
    private String displayGender;
    private String displayName;
    private String email;
    private String gender;
    private String lastLogin;
    private String longLiveToken;
    private String mobile;
    /**
     * Super-VIP expiry as a "yyyy-MM-dd HH:mm:ss" string; it is only interpreted by
     * getSuperVipDaysRemaining.
     */
    private String superVip;
    /**
     * Kept as text and parsed on demand by getThocValue, getThocDecimal and getFormattedThoc, so a
     * bad value only fails when one of those is called.
     */
    private String thoc;
    private String username;
    private String userId;
    /**
     * VIP expiry in the same format as superVip, read by getVipDaysRemaining.
     */
    private String vip;
    private int notifyLive;
    private int notifyMatch;
    private int notifyPchat;
    private int notifyOther;

    public User() {
    }

    protected User(Parcel in) {
        // If any read throws on a corrupt parcel, the fields from that point on keep their
        // defaults (null or 0) and a partly filled User is returned instead of a crash.
        try {
            userId = in.readString();
            username = in.readString();
            displayName = in.readString();
            thoc = in.readString();
            avatar = in.readString();
            cover = in.readString();
            mobile = in.readString();
            birthday = in.readString();
            displayBirthday = in.readString();
            gender = in.readString();
            displayGender = in.readString();
            email = in.readString();
            vip = in.readString();
            superVip = in.readString();
            lastLogin = in.readString();
            accessToken = in.readString();
            longLiveToken = in.readString();

            notifyLive = in.readInt();
            notifyMatch = in.readInt();
            notifyPchat = in.readInt();
            notifyOther = in.readInt();
        } catch (Exception e) {
            //handle parcelable corrupt
        }
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Private, so apart from the parcel constructor only setBirthday fills displayBirthday.
     */
    private void setDisplayBirthday(String displayBirthday_) {
        displayBirthday = displayBirthday_;
    }

    /**
     * Private, so apart from the parcel constructor only setGender fills displayGender.
     */
    private void setDisplayGender(String displayGender_) {
        displayGender = displayGender_;
    }

    public String getUserId() {
        return userId;
    }

    public void setNotifyOther(int notifyOther) {
        this.notifyOther = notifyOther;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setNotifyMatch(int notifyMatch) {
        this.notifyMatch = notifyMatch;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setNotifyPchat(int notifyPchat) {
        this.notifyPchat = notifyPchat;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFormattedThoc() {
        return TextFormatter.formatDecimal(thoc);
    }

    public void setNotifyLive(int notifyLive) {
        this.notifyLive = notifyLive;
    }

    public void setThoc(String thoc) {
        this.thoc = thoc;
    }

    /**
     * Integer.parseInt throws NumberFormatException when thoc is null, empty, out of int range or
     * has a fraction such as "12.5".
     */
    public int getThocValue() {
        return Integer.parseInt(thoc);
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Unlike getThocValue this accepts fractions such as "12.5", but it still throws on a null or
     * non-numeric thoc.
     */
    public BigDecimal getThocDecimal() {
        return new BigDecimal(thoc);
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCover() {
        return cover;
    }

    /**
     * The raw value is stored first, then converted to dd/MM/yyyy for displayBirthday, so both
     * fields change on every call.
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
        // Java assertions are off unless enabled, so normally an empty birthday is not stopped
        // here and goes on to the conversion.
        assert !TextUtils.isEmpty(birthday);
        String result = DateUtils.convertDateFormat(
                birthday, "yyyy-MM-dd HH:mm:ss",
                "dd/MM/yyyy", new boolean[] { false });
        // A null conversion result becomes "Unknown" so displayBirthday is never left null by this
        // setter.
        if (result == null) result = "Unknown";
        setDisplayBirthday(result);
    }

    public String getMobile() {
        return mobile;
    }

    public void setGender(String gender_) {
        gender = gender_;
        // "0" maps to "Male", "1" to "Female" and any other text to "Unknown", ignoring case; a
        // null gender_ throws NullPointerException at this call.
        String result = gender_.equalsIgnoreCase("0") ? "Male" :
                (gender_.equalsIgnoreCase("1") ? "Female" : "Unknown");
        setDisplayGender(result);
    }

    public String getBirthday() {
        return birthday;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setVip(String vip_) {
        vip = vip_;
    }

    public String getDisplayBirthday() {
        return displayBirthday;
    }

    public void setSuperVip(String superVip) {
        this.superVip = superVip;
    }

    public String getGender() {
        return gender;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getDisplayGender() {
        return displayGender;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Returns "0" when vip is empty, cannot be parsed, TimeSync has no current date, or the expiry
     * has passed. Example: 36 hours left is 129600000 ms, above one day, and 129600000 / 86400000
     * = 1.5 rounds up to "2".
     */
    public String getVipDaysRemaining() {
        String result = "0";

        if (!TextUtils.isEmpty(vip)) {
            Date vip_date = DateUtils.parseDate(vip, "yyyy-MM-dd HH:mm:ss");
            // The current time comes from TimeSync, not from the device clock.
            Date current_server_date = TimeSync.getInstance().getCurrentDate();

            if (vip_date != null && current_server_date != null) {
                long duration = vip_date.getTime() - current_server_date.getTime();

                if (duration > 0) {
                    // there is more than one day
                    if (duration > 86400000L) {
                        // The long is divided by a float day length (86400000 ms), so the quotient
                        // is a float before Math.ceil rounds it up.
                        int value = (int) Math.ceil(duration / 8.64E07F);
                        result = String.valueOf(value);
                    } else {
                        // there is less than one day => just count it as one
                        result = "1";
                    }
                } else {
                    result = "0";
                }
            }
        }

        return result;
    }

    public void setLongLiveToken(String longliveToken) {
        this.longLiveToken = longliveToken;
    }

    /**
     * Same rule as getVipDaysRemaining, applied to the superVip expiry: "0" on empty, unparsable,
     * unknown time or expired, otherwise whole days rounded up with a minimum of "1".
     */
    public String getSuperVipDaysRemaining() {
        String result = "0";

        if (!TextUtils.isEmpty(superVip)) {
            Date vip_date = DateUtils.parseDate(superVip, "yyyy-MM-dd HH:mm:ss");
            Date current_server_date = TimeSync.getInstance().getCurrentDate();

            if (vip_date != null && current_server_date != null) {
                long duration = vip_date.getTime() - current_server_date.getTime();

                if (duration > 0) {
                    // there is more than one day
                    if (duration > 86400000L) {
                        int value = (int) Math.ceil(duration / 8.64E07F);
                        result = String.valueOf(value);
                    } else {
                        // there is less than one day => just count it as one
                        result = "1";
                    }
                } else {
                    result = "0";
                }
            }
        }

        return result;
    }

    public int getNotifyOther() {
        return notifyOther;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getLongLiveToken() {
        return longLiveToken;
    }

    public int getNotifyMatch() {
        return notifyMatch;
    }

    public int getNotifyPchat() {
        return notifyPchat;
    }

    public int getNotifyLive() {
        return notifyLive;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "User{" +
                "id='" + userId + '\'' +
                ", username='" + username + '\'' +
                ", displayname='" + displayName + '\'' +
                ", thoc='" + thoc + '\'' +
                ", avatar='" + avatar + '\'' +
                ", cover='" + cover + '\'' +
                ", mobile='" + mobile + '\'' +
                ", birthday='" + birthday + '\'' +
                ", displayBirthday='" + displayBirthday + '\'' +
                ", gender='" + gender + '\'' +
                ", displayGender='" + displayGender + '\'' +
                ", email='" + email + '\'' +
                ", vip='" + vip + '\'' +
                ", superVip='" + superVip + '\'' +
                ", lastlogin='" + lastLogin + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", longlivetoken='" + longLiveToken + '\'' +
                ", notify_live=" + notifyLive +
                ", notify_match=" + notifyMatch +
                ", notify_pchat=" + notifyPchat +
                '}';
    }

    /**
     * Writes 17 strings then 4 ints, in the order the parcel constructor reads them. The derived
     * display fields are written too, so a restored User keeps them without the setters being run
     * again.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(username);
        dest.writeString(displayName);
        dest.writeString(thoc);
        dest.writeString(avatar);
        dest.writeString(cover);
        dest.writeString(mobile);
        dest.writeString(birthday);
        dest.writeString(displayBirthday);
        dest.writeString(gender);
        dest.writeString(displayGender);
        dest.writeString(email);
        dest.writeString(vip);
        dest.writeString(superVip);
        dest.writeString(lastLogin);
        dest.writeString(accessToken);
        dest.writeString(longLiveToken);
        dest.writeInt(notifyLive);
        dest.writeInt(notifyMatch);
        dest.writeInt(notifyPchat);
        dest.writeInt(notifyOther);
    }
}
