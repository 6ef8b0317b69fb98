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
        item.title = "42";
        item.subtitle = "user";
        item.note = "cover";
        item.flagA = true;
        item.flagC = false;
        item.countB = 7;
        item.text2 = "1";
        item.dateTime = "1990-05-20 10:30:00";

        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TipItem copy = TipItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("42", copy.title);
        assertEquals("user", copy.subtitle);
        assertEquals("cover", copy.note);
        assertTrue(copy.flagA);
        assertFalse(copy.flagB);
        assertFalse(copy.flagC);
        assertEquals(7, copy.countB);
        assertEquals("1", copy.text2);
        assertEquals("20/05/1990", copy.getFormattedDateTime());

        copy.dateTime = "20/05/1990";
        assertNull(copy.getFormattedDateTime());
    }
}
