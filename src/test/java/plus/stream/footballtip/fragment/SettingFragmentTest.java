/*
 * Robolectric test of the settings screen for a guest. Turning off the chat notification switch is
 * saved to the user record from the server, and the other notification flag stays unchanged. The
 * second switch is stored only in the app's shared preferences.
 */
package plus.stream.footballtip.fragment;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;

import com.soccer.gfb.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.activities.LeftMenuActivity;
import plus.stream.footballtip.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static plus.stream.footballtip.AppHost.waitFor;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private MainActivity main;

    @Rule
    public final TestRule server = AppHost.serverRule();

    @Before
    public void setUp() throws Exception {
        main = AppHost.loginAsGuest();
    }

    @Test
    public void switchesAreSavedOnTheServerAndTheDevice() {
        LeftMenuActivity settings = AccountFragmentTest.openMenu(main, R.string.nav_setting);
        SwitchCompat chat = settings.findViewById(R.id.swNotifyChat);
        // The chat switch starts checked, so unchecking it is a real change that is sent out.
        assertTrue(chat.isChecked());
        chat.setChecked(false);
        waitFor(() -> main.getCurrentUser().getNotifyPchat() == 0);
        // notifyLive stays 1, showing that only the toggled flag was changed in the saved user.
        assertEquals(1, main.getCurrentUser().getNotifyLive());

        ((SwitchCompat) settings.findViewById(R.id.swTaiXiu)).setChecked(false);
        // getInt defaults to 1, so reading 0 proves the switch wrote the value; no wait is needed
        // because the write happens on the device.
        assertEquals(0, settings.getSharedPreferences("FootballTipTaiXiuPref", Context.MODE_PRIVATE).getInt("isOnTaiXiu", 1));
    }
}
