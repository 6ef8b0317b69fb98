/*
 * Seeds the server's newUser record with a birthday, logs in as a guest, opens the account screen
 * from the left menu and drives edit mode. The stored date must fill the date picker, a confirmed
 * new date must be written back as day/month/year, and a row picked in the gender dialog must show
 * that entry of the genders array. The test starts its own server with the seed and tearDown stops
 * it, so the seed holds only for that run.
 */
package plus.stream.footballtip.widget.profile.views;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.soccer.gfb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.activities.LeftMenuActivity;
import plus.stream.footballtip.util.Navigator;

import static org.junit.Assert.assertEquals;

/** The own-profile block of the account screen: its fields, and the birthday and gender pickers of edit mode. */
@RunWith(RobolectricTestRunner.class)
public class InfoViewTest {
    @After
    public void tearDown() throws Exception {
        // Pairs with startServer in the test so the seeded server does not outlive it.
        AppHost.stopServer();
    }

    private static String text(LeftMenuActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void editModePicksBirthdayFromTheStoredDateAndGenderFromTheList() throws Exception {
        // The seed edits the server's starting JSON; the birthday under newUser is the value later
        // shown on screen.
        AppHost.startServer(seed -> seed.getAsJsonObject("newUser").addProperty("birthday", "2001-03-09 00:00:00"));
        AppHost.loginAsGuest();
        Navigator.openLeftMenu(1, new Bundle());
        LeftMenuActivity screen = AppHost.startNext(LeftMenuActivity.class);
        AppHost.waitFor(() -> screen.findViewById(R.id.infoView) != null);
        // Stored as year-month-day with a time, shown as day/month/year: 2001-03-09 00:00:00
        // becomes 09/03/2001.
        assertEquals("09/03/2001", text(screen, R.id.tvBirthdayContent));

        screen.findViewById(R.id.btEdit).performClick();
        screen.findViewById(R.id.tvBirthdayContent).performClick();
        AppHost.idle(50);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2001, picker.getDatePicker().getYear());
        // DatePicker months are zero-based, so March is 2; likewise updateDate(1999, 11, 24) below
        // is 24 December, expected as 24/12/1999.
        assertEquals("March", 2, picker.getDatePicker().getMonth());
        assertEquals(9, picker.getDatePicker().getDayOfMonth());
        picker.updateDate(1999, 11, 24);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(50);
        assertEquals("24/12/1999", text(screen, R.id.tvBirthdayContent));

        screen.findViewById(R.id.tvGenderContent).performClick();
        AppHost.idle(50);
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.rv);
        // A RecyclerView has no child rows until it is measured and laid out, so this manual pass
        // creates them before getChildAt(1) is tapped.
        choices.measure(0, 0);
        choices.layout(0, 0, 500, 1000);
        choices.getChildAt(1).performClick();
        AppHost.idle(50);
        // The tapped row is index 1, so the field must show the second entry of the genders string
        // array.
        assertEquals(screen.getResources().getStringArray(R.array.genders)[1], text(screen, R.id.tvGenderContent));
    }
}
