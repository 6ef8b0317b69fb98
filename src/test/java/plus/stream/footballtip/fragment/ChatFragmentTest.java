/*
 * Robolectric tests for the chat screen, each run under the AppHost server rule. setUp logs in as
 * a guest, opens the fifth bottom-menu entry and waits until ChatFragment's list holds its loaded
 * history. The helpers lay the list out again before each row lookup. They also look for dialogs
 * first among the chat fragment's child fragments and then among the activity's fragments. The
 * tests cover region switching, sending with a cooldown, emoticons, reactions, profiles, image
 * picking, fullscreen images and system notices.
 */
package plus.stream.footballtip.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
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

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import plus.stream.footballtip.AppHost;
import plus.stream.footballtip.activities.MainActivity;
import plus.stream.footballtip.widget.dialog.FullscreenImageDialog;
import plus.stream.footballtip.widget.dialog.ListFeelingDialog;
import plus.stream.footballtip.widget.dialog.ListOneChoiceDialog;
import plus.stream.footballtip.widget.dialog.ProfileDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static plus.stream.footballtip.AppHost.waitFor;
import static plus.stream.footballtip.fragment.HomeFragmentTest.layout;

@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {
    /**
     * Set in setUp and shared by every test; the list is looked up only once the chat fragment has
     * replaced the home content.
     */
    private MainActivity main;
    private RecyclerView list;

    /**
     * A JUnit rule, so AppHost's setup and teardown wrap each test method in this class.
     */
    @Rule
    public final TestRule server = AppHost.serverRule();

    @Before
    public void setUp() throws Exception {
        main = AppHost.loginAsGuest();
        ((ViewGroup) main.findViewById(R.id.bottom_menu)).getChildAt(4).performClick();
        // The fragment check alone is not enough: the list view is read on the next line, so it
        // must already be inflated.
        waitFor(() -> main.getContentFragment() instanceof ChatFragment && main.findViewById(R.id.rvChat) != null);
        list = main.findViewById(R.id.rvChat);
        // Tests index rows 0 to 2 directly, so the history must have arrived before any of them
        // runs.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
    }

    /**
     * The list is laid out again at 1080 by 1920 on every call, so rows reflect the latest adapter
     * data. Positions that do not fit in that area have no view and give null.
     */
    private View row(int position) {
        layout(list);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The like label takes the app colour once the user's own reaction is set. */
    private boolean liked(View row) {
        return ((TextView) row.findViewById(R.id.tvLike)).getCurrentTextColor() == ContextCompat.getColor(main, R.color.app_tv_color);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void send(String message) {
        ((EditText) main.findViewById(R.id.etMessage)).setText(message);
        main.findViewById(R.id.btSend).performClick();
    }

    /**
     * Dialogs may be attached to the chat fragment or to the activity, so both managers are
     * searched in that order. The first fragment of the given type wins, and null means none is
     * attached yet.
     */
    private Fragment childDialog(Class<?> type) {
        for (Fragment f : main.getContentFragment().getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }

    @Test
    public void historyIsShownPerRegion() {
        // North: a question with its reply, a sticker and an image.
        assertEquals(3, list.getAdapter().getItemCount());
        // The first region holds three entries: row 0 is a question with one nested reply, row 1
        // shows a chat image, and row 2 is used later as the image message.
        assertEquals("Who wins tonight?", text(row(0), R.id.tvContent));
        assertEquals("Expert Tipster", text(row(0), R.id.tvUserName));
        assertEquals(1, ((RecyclerView) row(0).findViewById(R.id.rvComment)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.ivChat).getVisibility());

        // Each right tap moves to the next region, whose history replaces the list.
        main.findViewById(R.id.btRight).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Da Nang 27", text(row(0), R.id.tvContent));

        // The third region's only entry comes back with its content replaced by the removal
        // notice.
        main.findViewById(R.id.btRight).performClick();
        assertEquals("Content removed for violating regulations", text(row(0), R.id.tvContent));
        // After two right taps and one left, the screen is on the second region, whose label is
        // checked below.
        main.findViewById(R.id.btLeft).performClick();
        assertEquals(main.getString(R.string.mientrung), ((TextView) main.findViewById(R.id.tvRegion)).getText().toString());
    }

    @Test
    public void sentMessageAndReplyComeBackFromTheServer() {
        send("Hello all");
        // Three history entries plus the sent one give 4, and the new message is appended at
        // position 3.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Hello all", text(row(3), R.id.tvContent));
        assertEquals(main.getCurrentUser().getDisplayName(), text(row(3), R.id.tvUserName));

        // Within the five second cooldown nothing goes out.
        send("Too fast");
        // The second send follows at once, so it is refused with a toast and the list stays at 4.
        assertEquals("You type too fast. Please wait for 5s", ShadowToast.getTextOfLatestToast());
        // Advancing 5000 ms clears the cooldown, so the reply below is accepted.
        AppHost.idle(5000);

        // Tapping answer on row 0 makes the next send a reply nested under that row rather than a
        // new list entry.
        row(0).findViewById(R.id.tvAnswer).performClick();
        send("Away side!");
        // With two replies only the newest shows, under a "Show all comments" toggle.
        waitFor(() -> row(0).findViewById(R.id.tvShowHideComment).getVisibility() == View.VISIBLE);
        RecyclerView replies = row(0).findViewById(R.id.rvComment);
        layout(replies);
        assertEquals("Away side!", text(replies.getChildAt(0), R.id.tvContent));
        // The top-level count is still 4, which shows the reply went into row 0's comment list.
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void emoticonIsPickedOverTheKeyboardAndSent() {
        // The keyboard opens first; the picker then takes its place at its height.
        main.onKeyboardHeightChanged(600);
        main.findViewById(R.id.btEmoji).performClick();
        // The picker is a PopupWindow, so it is read from the application shadow rather than from
        // the view tree.
        PopupWindow picker = Shadows.shadowOf(AppHost.app()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        RecyclerView emoticons = picker.getContentView().findViewById(R.id.rvEmotion);
        layout(emoticons);
        // Tapping an emoticon sends it at once, with no press of the send button, and the list
        // grows from 3 to 4.
        emoticons.getChildAt(0).findViewById(R.id.ivEmotion).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 4);
    }

    @Test
    public void reactionIsCountedListedAndRemoved() {
        // The first tap sets the guest's own reaction; the colour check in liked shows when the
        // server has confirmed it.
        row(0).findViewById(R.id.tvLike).performClick();
        waitFor(() -> liked(row(0)));

        row(0).findViewById(R.id.reactionSummary).performClick();
        waitFor(() -> childDialog(ListFeelingDialog.class) != null);
        View dialog = childDialog(ListFeelingDialog.class).getView();
        // One entry is expected: the guest's reaction is the only one on this message.
        assertEquals(1, ((RecyclerView) dialog.findViewById(R.id.rvListFeeling)).getAdapter().getItemCount());
        ((ListFeelingDialog) childDialog(ListFeelingDialog.class)).dismiss();

        // A second tap on the same label removes the reaction, so the label loses the app colour.
        row(0).findViewById(R.id.tvLike).performClick();
        waitFor(() -> !liked(row(0)));
    }

    @Test
    public void senderAvatarOpensTheProfile() {
        row(0).findViewById(R.id.vAvatar).performClick();
        waitFor(() -> childDialog(ProfileDialog.class) != null);
        View dialog = childDialog(ProfileDialog.class).getView();
        // The name is trimmed before comparing, so surrounding whitespace in the dialog text does
        // not matter.
        assertEquals("Expert Tipster", ((TextView) dialog.findViewById(R.id.tvName)).getText().toString().trim());
    }

    @Test
    public void pickedImageIsPreviewedBeforeSending() throws Exception {
        // Storage permissions are granted up front so that the pick flow starts the gallery intent
        // and does not ask for permission.
        Shadows.shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the message field empty, the send button opens a one-choice dialog of attachment
        // sources rather than sending.
        main.findViewById(R.id.btSend).performClick();
        RecyclerView choices = childDialog(ListOneChoiceDialog.class).getView().findViewById(R.id.rv);
        layout(choices);
        // The second choice starts an ACTION_PICK activity for result, which is captured on the
        // next line.
        choices.getChildAt(1).findViewById(R.id.ll_row).performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(main.getCacheDir(), "photo.png");
        // The picked Uri must point to a real file, so an image is copied into the activity's
        // cache directory first.
        Files.copy(new File("stubs/banners/chat.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Returning RESULT_OK with the file Uri shows the preview panel; the close button hides it
        // again without sending.
        Shadows.shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlSendImage).getVisibility());
        main.findViewById(R.id.btCloseImageSend).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.rlSendImage).getVisibility());
    }

    @Test
    public void chatImageOpensFullscreen() {
        // Row 2 of the first region is the image message that opens fullscreen.
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.ivChat).getVisibility());
        row(2).findViewById(R.id.ivChat).performClick();
        assertTrue(childDialog(FullscreenImageDialog.class) != null);
    }

    @Test
    public void systemNoticeShowsOnTopInsteadOfTheList() throws Exception {
        ((ChatFragment) main.getContentFragment()).onMessageReceived("{\"id\":\"publicmsgnew\",\"topicsid\":0,\"soket\":\"\",\"companyid\":\"\","
                + "\"parentid\":\"null\",\"msgid\":99,\"content\":\"Server restarts at 2am\",\"sender\":\"System\",\"senderid\":1}");
        // The notice appears in a snackbar whose text ends with the message content.
        TextView notice = main.findViewById(R.id.snackbar_text);
        assertTrue(notice.getText().toString().endsWith("Server restarts at 2am"));
        // The count stays at 3, so a message from the System sender is not appended to the chat
        // history.
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
