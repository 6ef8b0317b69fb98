/*
 * Builds LoadingDialog directly on a plain Activity and checks its two display modes. With a
 * message the text is shown, and spinner-only hides it. The spinner animator starts when the
 * dialog is built and stops on dismiss.
 */
package plus.stream.footballtip.widget.dialog;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.soccer.gfb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadingDialogTest {

    @Test
    public void showsTheMessageOrOnlyTheSpinner() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        LoadingDialog dialog = new LoadingDialog(activity);
        // The animator is already running when the constructor returns, before showLoading is
        // called.
        assertTrue(dialog.animator.isStarted());
        dialog.showLoading(true, "Saving");
        assertTrue(dialog.isShowing());
        assertEquals("Saving", ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        dialog.dismiss();
        assertFalse(dialog.isShowing());
        assertFalse(dialog.animator.isStarted());

        LoadingDialog spinner = new LoadingDialog(activity);
        // With false the text passed in is not shown and the message view is INVISIBLE.
        spinner.showLoading(false, "ignored");
        assertEquals(View.INVISIBLE, spinner.findViewById(R.id.msg).getVisibility());
        // Spinner-only mode also leaves the table view with no background.
        assertNull(spinner.findViewById(R.id.table).getBackground());
    }
}
