/*
 * Launches LoginActivity as if from the launcher and attaches a ServerChooser to its server panel.
 * It then checks that the choose button opens a two-item list dialog whose second item reads Dev.
 * It also checks that a connection result appends a log line carrying the running test server's
 * socket URL and shows a connected toast.
 */
package plus.stream.footballtip.widget.server;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soccer.gfb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.activities.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServerChooserTest {
    @Rule
    public final TestRule server = AppHost.serverRule();

    /** The dev panel of the login screen lists the two servers and logs each connection with its address. */
    @Test
    public void panelListsServersAndLogsTheConnection() {
        // The MAIN intent with the LAUNCHER category starts the activity as the home screen would.
        LoginActivity login = AppHost.launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ViewGroup panel = login.findViewById(R.id.panelChooseServer);
        ServerChooser chooser = new ServerChooser(login, panel);
        panel.findViewById(R.id.btnChooseServer).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        // The adapter's item at index 1, the second of the two, must read Dev.
        assertEquals("Dev", dialog.getListView().getAdapter().getItem(1).toString());
        dialog.dismiss();

        // The test expects onConnectionResult(false) to add the Connected line and the toast.
        chooser.onConnectionResult(false);
        ViewGroup log = panel.findViewById(R.id.panelLog);
        // The newest entry is the last child of panelLog, and its expected text is built from
        // AppHost.server's socket URL, so the check follows whatever address the test server uses.
        assertEquals("Connected: " + AppHost.server.getSocketUrl(), ((TextView) log.getChildAt(log.getChildCount() - 1)).getText().toString());
        assertEquals("connected", ShadowToast.getTextOfLatestToast());
    }
}
