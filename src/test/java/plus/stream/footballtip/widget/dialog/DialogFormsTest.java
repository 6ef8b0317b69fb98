/*
 * Shows the app's dialog fragments on a bare FragmentActivity, passing each one its data directly,
 * and checks what they render and how they close. The cases cover a tip's title, date, prediction
 * and colour-coded form, the update question's buttons and callback order, the likers list, the
 * fullscreen image and the birthday picker's limits and output.
 */
package plus.stream.footballtip.widget.dialog;

import android.app.DatePickerDialog;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.soccer.gfb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.feed.FeelingItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The dialogs that show what their caller hands them, on a plain screen. */
@RunWith(RobolectricTestRunner.class)
public class DialogFormsTest {
    // The app connects at start; a live server keeps its socket out of retries that outlast this test.
    @Rule
    public final TestRule server = AppHost.serverRule();

    /**
     * JUnit creates a new test instance for each test, so each test gets its own activity and
     * fragment manager.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /**
     * Every dialog is shown under the tag "t", which sureWinTipHasItsOwnTitleAndCloses later looks
     * up.
     */
    private View show(BaseDialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), "t");
        AppHost.idle(50);
        assertTrue(dialog.isShowing());
        return dialog.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Each form letter after a colon: W and O red, L and U green, D yellow, anything else plain. */
    @Test
    public void tipFormLettersAreColouredByResult() {
        // Type 1 gives the tipSuperVip title. The time "2024-05-01 19:30:00" becomes "19:30
        // 01/05/2024", and the pick is followed by the handicap in brackets.
        View v = show(TipBongDaDialog.newInstance(1, "Premier League", "2024-05-01 19:30:00", "Arsenal - Chelsea", "0.5",
                "Arsenal: W L D w\nChelsea: O U", "Arsenal", "2-1"));
        assertEquals(activity.getString(R.string.tipSuperVip), text(v, R.id.tvTitle));
        assertEquals("19:30 01/05/2024", text(v, R.id.tvThoiGian));
        assertEquals("Arsenal (0.5)", text(v, R.id.tvDuDoan));
        CharSequence form = ((TextView) v.findViewById(R.id.tvPhongDo)).getText();
        Spanned spans = (Spanned) form;
        int red = activity.getColor(R.color.red_color), green = activity.getColor(R.color.xanhlacay), yellow = activity.getColor(R.color.yellow);
        StringBuilder seen = new StringBuilder();
        for (ForegroundColorSpan span : spans.getSpans(0, form.length(), ForegroundColorSpan.class)) {
            int c = span.getForegroundColor();
            // Records each coloured letter followed by r, g, y or ? for its colour. The lowercase
            // "w" gets no span, so matching is case-sensitive.
            seen.append(form.charAt(spans.getSpanStart(span))).append(c == red ? 'r' : c == green ? 'g' : c == yellow ? 'y' : '?');
        }
        assertEquals("WrLgDyOrUg", seen.toString());
        assertTrue(text(v, R.id.tvTyso).endsWith(": 2-1"));
    }

    @Test
    public void sureWinTipHasItsOwnTitleAndCloses() {
        // Type 2 uses the fixed title "Sure WIN".
        View v = show(TipBongDaDialog.newInstance(2, "Serie A", "2024-05-01 19:30:00", "Roma - Lazio", "1.5", "Roma: W", "Over", "3-1"));
        assertEquals("Sure WIN", text(v, R.id.tvTitle));
        v.findViewById(R.id.btClose).performClick();
        AppHost.idle(50);
        // A closed dialog is removed from the fragment manager, not only hidden.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("t"));
    }

    /** The optional update (config status 1) offers "Update now" and "Later" and cannot be cancelled. */
    @Test
    public void optionalUpdateOffersLater() {
        QuestionDialog dialog = QuestionDialog.newUpdateInstance(new SpannableString("New version"));
        boolean[] clicked = new boolean[2];
        dialog.setListener(new QuestionDialog.QuestionListener() {
            @Override
            public void onPositiveClick(QuestionDialog d) {
                clicked[0] = true;
            }

            @Override
            public void onNegativeClick(QuestionDialog d) {
                // The flag is set only if the dialog is already hidden when the callback runs, so
                // the test checks that dismissal comes before the callback.
                clicked[1] = !d.isShowing();
            }
        });
        View v = show(dialog);
        assertFalse(dialog.isCancelable());
        assertEquals(activity.getString(R.string.updateNow), text(v, R.id.btPositive));
        assertEquals(activity.getString(R.string.later), text(v, R.id.btNegative));
        v.findViewById(R.id.btNegative).performClick();
        AppHost.idle(50);
        assertFalse(dialog.isShowing());
        assertTrue(clicked[1] && !clicked[0]);
    }

    @Test
    public void likersListShowsNamesAndEmotions() {
        ArrayList<FeelingItem> items = new ArrayList<>();
        items.add(new FeelingItem("", "Anna", R.drawable.ic_coin, false, false));
        items.add(new FeelingItem("", "Bob", R.drawable.ic_coin, true, false));
        View v = show(ListFeelingDialog.newInstance(items));
        RecyclerView list = v.findViewById(R.id.rvListFeeling);
        // The list needs a measure and layout pass before it creates child views to inspect. Bob
        // is the second of the two items.
        list.measure(0, 0);
        list.layout(0, 0, 500, 1000);
        assertEquals(2, list.getChildCount());
        assertEquals("Bob", text(list.getChildAt(1), R.id.tvName));
    }

    @Test
    public void fullscreenImageClosesOnTap() {
        // The image URL points nowhere reachable. Closing on a tap of the root does not wait for
        // the image.
        FullscreenImageDialog dialog = FullscreenImageDialog.newInstance("http://127.0.0.1:1/none.png");
        View v = show(dialog);
        v.findViewById(R.id.flRoot).performClick();
        AppHost.idle(50);
        assertFalse(dialog.isShowing());
    }

    /** The picker opens on the given date, allows nothing later than 16 years ago and answers yyyy-MM-dd. */
    @Test
    public void birthdayPickerLimitsAndFormatsTheDate() {
        // Months are zero-based, so 2 opens the picker on March 2001.
        DatePickerDialogFragment picker = DatePickerDialogFragment.newInstance(2001, 2, 9);
        String[] picked = new String[1];
        picker.setDateListener(date -> picked[0] = date);
        picker.show(activity.getSupportFragmentManager(), "d");
        AppHost.idle(50);
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        assertEquals(2, dialog.getDatePicker().getMonth());
        Calendar max = Calendar.getInstance();
        max.setTimeInMillis(dialog.getDatePicker().getMaxDate());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 16, max.get(Calendar.YEAR));
        // Month 11 is December, so the listener receives "2002-12-24".
        dialog.updateDate(2002, 11, 24);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(50);
        assertEquals("2002-12-24", picked[0]);
    }
}
