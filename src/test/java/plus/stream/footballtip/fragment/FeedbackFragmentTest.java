/*
 * Robolectric test of the feedback form, which setUp reaches as a guest through the left menu's
 * feedback entry. The send helper fills the contact and text fields and presses send. One test
 * checks that a valid submission is acknowledged and clears the text. The other checks that an
 * invalid email and a too-short text are each refused with their own toast.
 */
package plus.stream.footballtip.fragment;

import android.widget.EditText;
import android.widget.TextView;

import com.soccer.gfb.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.activities.LeftMenuActivity;

import static org.junit.Assert.assertEquals;
import static plus.stream.footballtip.AppHost.waitFor;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {
    private LeftMenuActivity feedback;

    @Rule
    public final TestRule server = AppHost.serverRule();

    @Before
    public void setUp() throws Exception {
        // openMenu returns the LeftMenuActivity started for the given menu entry, which here hosts
        // the feedback form.
        feedback = AccountFragmentTest.openMenu(AppHost.loginAsGuest(), R.string.nav_feedback);
        waitFor(() -> feedback.findViewById(R.id.etFeedBack) != null);
    }

    /**
     * The etSdt field receives the email address checked by the form's validation.
     */
    private void send(String email, String text) {
        ((EditText) feedback.findViewById(R.id.etSdt)).setText(email);
        ((EditText) feedback.findViewById(R.id.etFeedBack)).setText(text);
        feedback.findViewById(R.id.btSend).performClick();
    }

    @Test
    public void feedbackIsSentAndTheFormCleared() {
        assertEquals("5550102", ((TextView) feedback.findViewById(R.id.tvHotLine)).getText().toString());
        send("fan@example.com", "Please add more leagues");
        waitFor(() -> "Thank you for your feedback".equals(ShadowToast.getTextOfLatestToast()));
        // Only the feedback text is checked for clearing after the server's thank-you toast.
        assertEquals("", ((EditText) feedback.findViewById(R.id.etFeedBack)).getText().toString());
    }

    @Test
    public void badEmailOrShortTextIsRefusedBeforeSending() {
        // No wait comes before either assertion: both refusals raise their toast as soon as the
        // click returns, before anything is sent.
        send("not-an-email", "Please add more leagues");
        assertEquals(feedback.getString(R.string.changename_email_incorrect), ShadowToast.getTextOfLatestToast());
        // The text is padded with spaces and still refused for length with errFeedback.
        send("fan@example.com", "  too short ");
        assertEquals(feedback.getString(R.string.errFeedback), ShadowToast.getTextOfLatestToast());
    }
}
