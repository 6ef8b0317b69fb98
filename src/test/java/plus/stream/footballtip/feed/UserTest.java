/*
 * Tests User's derived display values. VIP days are counted against the clock set through
 * TimeSync, and birthday, gender and coin formatting are checked along with Parcel round trips of
 * the profile fields.
 */
package plus.stream.footballtip.feed;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import plus.stream.footballtip.services.TimeSync;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserTest {

    @Test
    public void vipDaysRoundUpAgainstServerTime() {
        // Pins server time to 2020-05-01 00:00:00, so the day counts below don't depend on the
        // real clock.
        TimeSync.getInstance().setTime(2020, 5, 1, 0, 0, 0);
        User user = new User();
        user.setVip("2020-05-02 12:00:00");
        user.setSuperVip("2020-05-01 05:00:00");
        // The VIP ends 1.5 days after that time, which rounds up to 2. The Super VIP ends 5 hours
        // after, which rounds up to 1.
        assertEquals("2", user.getVipDaysRemaining());
        assertEquals("1", user.getSuperVipDaysRemaining());
        user.setVip("2020-04-30 00:00:00");
        user.setSuperVip("");
        // An expiry in the past and an empty expiry both count 0 days.
        assertEquals("0", user.getVipDaysRemaining());
        assertEquals("0", user.getSuperVipDaysRemaining());
    }

    @Test
    public void profileFieldsDeriveDisplayValuesAndSurviveParcel() {
        User user = new User();
        user.setBirthday("1990-05-20 00:00:00");
        user.setGender("1");
        user.setThoc("1234567");
        user.setAccessToken("token");
        user.setNotifyOther(1);
        assertEquals("20/05/1990", user.getDisplayBirthday());
        // Gender "1" displays as Female, and the coin balance 1234567 gains thousands separators.
        assertEquals("Female", user.getDisplayGender());
        assertEquals("1,234,567", user.getFormattedThoc());

        Parcel parcel = Parcel.obtain();
        user.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The copy is read from the start of the Parcel the original was written into.
        User copy = User.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("20/05/1990", copy.getDisplayBirthday());
        assertEquals("Female", copy.getDisplayGender());
        assertEquals("token", copy.getAccessToken());
        assertEquals(1, copy.getNotifyOther());

        user.setBirthday("20/05/1990");
        user.setGender("2");
        // A birthday not in the server's date-time form and gender "2" both fall back to
        // "Unknown".
        assertEquals("Unknown", user.getDisplayBirthday());
        assertEquals("Unknown", user.getDisplayGender());
    }
}
