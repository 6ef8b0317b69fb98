/*
 * Writes a TipItem into a Parcel and reads it back. The test checks that each set field survives
 * the round trip, and that the server's date-time birthday is reformatted as day/month/year.
 */
package plus.stream.footballtip.feed;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TipItemTest {

    @Test
    public void survivesParcelAndFormatsServerDate() {
        TipItem item = new TipItem();
        item.userId = "42";
        item.username = "user";
        item.coverUrl = "cover";
        item.isVip = true;
        item.canFollow = false;
        item.followerCount = 7;
        item.email = "1";
        item.birthday = "1990-05-20 10:30:00";

        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // The Parcel is rewound to position 0 so that reading starts where writing began.
        parcel.setDataPosition(0);
        TipItem copy = TipItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("42", copy.userId);
        assertEquals("user", copy.username);
        assertEquals("cover", copy.coverUrl);
        assertTrue(copy.isVip);
        // isSuperVip was never set, so the copy reads false.
        assertFalse(copy.isSuperVip);
        assertFalse(copy.canFollow);
        assertEquals(7, copy.followerCount);
        assertEquals("1", copy.email);
        assertEquals("20/05/1990", copy.getFormattedBirthday());

        copy.birthday = "20/05/1990";
        // A birthday already in day/month/year form doesn't match the server format, so no
        // formatted value comes back.
        assertNull(copy.getFormattedBirthday());
    }
}
