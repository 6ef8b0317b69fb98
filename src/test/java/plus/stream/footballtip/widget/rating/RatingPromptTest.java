/*
 * Drives RatingPrompt on a bare AppCompatActivity. App starts are counted in the FootballTipPref
 * shared preferences, and resume is expected to show a RatingDialog only while the static enabled
 * switch is on. The Rate button opens the store page for the package given to the constructor and
 * sets prefDontShowAgain, which a new prompt then honours. Because the switch is static and
 * shared, tearDown turns it off again.
 */
package plus.stream.footballtip.widget.rating;

import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;

import com.soccer.gfb.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.widget.dialog.RatingDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {
    // The app connects at start; a live server keeps its socket out of retries that outlast this test.
    @Rule
    public final TestRule server = AppHost.serverRule();

    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @After
    public void tearDown() {
        // enabled is static, so leaving it true would let the dialog show in later tests in the
        // same process.
        RatingPrompt.enabled = false;
    }

    private RatingDialog shown() {
        // The idle lets pending fragment transactions run, so the lookup sees a dialog that resume
        // has just shown.
        AppHost.idle(50);
        return (RatingDialog) activity.getSupportFragmentManager().findFragmentByTag("");
    }

    /** Starts are counted; with the switch on, an eligible start asks once, and "Rate" opens the store and ends the asking. */
    @Test
    public void countsStartsAndAsksUntilTheUserRates() {
        RatingPrompt prompt = new RatingPrompt(activity, "com.soccer.gfb");
        prompt.recordAppStart();
        prompt.recordAppStart();
        SharedPreferences prefs = activity.getSharedPreferences("FootballTipPref", 0);
        // Two recordAppStart calls give a stored count of 2 under prefStartUseCount.
        assertEquals(2, prefs.getInt("prefStartUseCount", 0));

        prompt.resume();
        assertNull("off unless switched on", shown());

        RatingPrompt.enabled = true;
        prompt.resume();
        RatingDialog dialog = shown();
        assertTrue(dialog.isShowing());
        dialog.getView().findViewById(R.id.btRate).performClick();
        // The started intent's data is the market details scheme built from the package passed to
        // the constructor.
        assertEquals("market://details?id=com.soccer.gfb", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean("prefDontShowAgain", false));

        prompt.recordAppStart();
        // A new prompt reads the flag back from preferences, so even after another recorded start
        // nothing is shown.
        new RatingPrompt(activity, "com.soccer.gfb").resume();
        assertNull(shown());
    }
}
