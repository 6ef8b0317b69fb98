/*
 * Tests the account screen, reached through the side menu after a guest sign-in. setUp opens it
 * with openMenu, which other tests can reuse. The tests check the profile counts and live balance
 * updates, saving an edited name, gender and birthday, refusing a short name, and starting a
 * gallery pick for the avatar. The choice dialogs are driven by pick, which clicks a row of a
 * ListOneChoiceDialog's list.
 */
package plus.stream.footballtip.fragment;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soccer.gfb.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.activities.LeftMenuActivity;
import plus.stream.footballtip.activities.MainActivity;
import plus.stream.footballtip.network.WebSocketManager;
import plus.stream.footballtip.transfer.ui.NganLuongTransferFragment;
import plus.stream.footballtip.widget.dialog.DatePickerDialogFragment;
import plus.stream.footballtip.widget.dialog.ListOneChoiceDialog;

import static org.junit.Assert.assertEquals;
import static plus.stream.footballtip.AppHost.waitFor;
import static plus.stream.footballtip.fragment.HomeFragmentTest.layout;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {
    private MainActivity main;
    private LeftMenuActivity account;

    /** Opens a screen from the side menu, as the user does. */
    public static LeftMenuActivity openMenu(MainActivity main, int label) {
        // Each menu row's tag is a Map.Entry keyed by the label's string resource id. The matching
        // row is clicked, and the LeftMenuActivity it starts is returned. If no row has that
        // label, the method throws, naming the label.
        RecyclerView menu = main.findViewById(R.id.rcvMenu);
        // Called before the scan so the rows exist as children of the list.
        layout(menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((Map.Entry<?, ?>) menu.getChildAt(i).getTag()).getKey().equals(label)) {
                menu.getChildAt(i).performClick();
                return AppHost.startNext(LeftMenuActivity.class);
            }
        }
        throw new AssertionError("no menu row " + main.getString(label));
    }

    @Rule
    public final TestRule server = AppHost.serverRule();

    @Before
    public void setUp() throws Exception {
        main = AppHost.loginAsGuest();
        account = openMenu(main, R.string.nav_account);
        // The account fragment fills in asynchronously, so setUp waits for its name field.
        waitFor(() -> account.findViewById(R.id.tvUserName) != null);
    }

    private String text(int id) {
        return ((TextView) account.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the row at the given position in the dialog's list. The list gets laid out first,
     * like the side menu.
     */
    private void pick(ListOneChoiceDialog dialog, int position) {
        RecyclerView rows = dialog.getView().findViewById(R.id.rv);
        layout(rows);
        rows.getChildAt(position).findViewById(R.id.ll_row).performClick();
    }

    @Test
    public void showsTheProfileAndItsCounts() {
        String name = main.getCurrentUser().getDisplayName();
        assertEquals(name, text(R.id.tvUserName));
        assertEquals("ID: " + main.getCurrentUser().getUserId(), text(R.id.tvIdContent));
        // A guest starts with 1,000 coins.
        assertEquals("1,000", text(R.id.tvThocContent));
        waitFor(() -> text(R.id.tvNguoiTheoDoi).equals("0") && text(R.id.tvDangTheoDoi).equals("0"));

        // Coins sent elsewhere come back as a new balance, shown at once.
        new NganLuongTransferFragment().sendTransfer(WebSocketManager.getInstance(), "101", "100", "");
        waitFor(() -> text(R.id.tvThocContent).equals("900"));
    }

    @Test
    public void editedNameGenderAndBirthdayAreSaved() {
        account.findViewById(R.id.btEdit).performClick();
        ((EditText) account.findViewById(R.id.etName)).setText("Goal Getter");
        account.findViewById(R.id.tvGenderContent).performClick();
        // The dialog opened by the click is the second fragment in the manager, after the account
        // screen. Row 1 is Female, as asserted after saving.
        pick((ListOneChoiceDialog) account.getSupportFragmentManager().getFragments().get(1), 1);
        account.findViewById(R.id.tvBirthdayContent).performClick();
        DatePickerDialogFragment birth = (DatePickerDialogFragment) account.getSupportFragmentManager().getFragments().get(1);
        DatePickerDialog picker = (DatePickerDialog) birth.getDialog();
        // DatePicker months count from 0, so 5 is June, and the field shows 20/06/1995.
        picker.updateDate(1995, 5, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertEquals("20/06/1995", text(R.id.tvBirthdayContent));

        account.findViewById(R.id.tvSave).performClick();
        waitFor(() -> "Your profile is updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Goal Getter", text(R.id.tvUserName));
        assertEquals("Female", text(R.id.tvGenderContent));
        assertEquals("20/06/1995", account.getCurrentUser().getDisplayBirthday());
        // After a save the edit button is visible again, which means the form has closed.
        assertEquals(View.VISIBLE, account.findViewById(R.id.btEdit).getVisibility());
    }

    @Test
    public void tooShortNameIsRefused() {
        account.findViewById(R.id.btEdit).performClick();
        ((EditText) account.findViewById(R.id.etName)).setText("Abc");
        account.findViewById(R.id.tvSave).performClick();
        assertEquals(account.getString(R.string.changename_length_incorrect), ShadowToast.getTextOfLatestToast());
        // The form stays open for a correction.
        assertEquals(View.VISIBLE, account.findViewById(R.id.tvSave).getVisibility());
        assertEquals(View.VISIBLE, account.findViewById(R.id.etName).getVisibility());
    }

    @Test
    public void avatarIsPickedFromTheGallery() {
        // Storage permissions are granted first, so choosing row 1 of the photo dialog goes
        // straight to the gallery pick.
        Shadows.shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        account.findViewById(R.id.btEdit).performClick();
        account.findViewById(R.id.btUpdateAvatar).performClick();
        pick((ListOneChoiceDialog) account.getSupportFragmentManager().getFragments().get(1), 1);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(account).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
    }
}
