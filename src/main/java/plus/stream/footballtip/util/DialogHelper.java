/*
 * Each show method builds the dialog, looks up the fragment manager of the current BaseActivity
 * through Navigator, and shows the dialog under a fixed tag. The shorter overloads fill in a null
 * title and labels from resources, then pass on to the five-argument showConfirmDialog. With no
 * current activity the dialog is still built and returned, but it is not shown. The coin and VIP
 * prompts attach BuyCoinListener, which opens the coin shop when the positive button is pressed.
 */
package plus.stream.footballtip.util;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;

import com.soccer.gfb.R;

import plus.stream.footballtip.activities.BaseActivity;
import plus.stream.footballtip.feed.TipItem;
import plus.stream.footballtip.widget.dialog.MessageDialog;
import plus.stream.footballtip.widget.dialog.ProfileDialog;
import plus.stream.footballtip.widget.dialog.QuestionDialog;

/**
 * Builds the app's dialogs and shows them at once over the current screen; callers set the
 * listener on the dialog returned. displayAsSysWindow puts the dialog over other apps, for the
 * floating game panels.
 */
public class DialogHelper {

    private static String getString(int resId) {
        // Unlike fragmentManager, this does not check the application for null, so it must be
        // called only once the app exists.
        return Navigator.getApp().getString(resId);
    }

    private static FragmentManager fragmentManager() {
        BaseActivity activity = Navigator.getCurrentActivity();
        // Null when no activity is current; the show methods then skip showing.
        return activity == null ? null : activity.getSupportFragmentManager();
    }

    public static QuestionDialog showConfirmDialog(String title, SpannableString message, String positive, String negative, boolean displayAsSysWindow) {
        QuestionDialog dialog = QuestionDialog.newInstance(title, message, positive, negative, false, displayAsSysWindow);
        FragmentManager manager = fragmentManager();
        // Without a current activity the dialog comes back unshown, so a listener set on it
        // afterwards never fires.
        if (manager != null) dialog.show(manager, "QuestionDialog");
        return dialog;
    }

    public static QuestionDialog showConfirmDialog(SpannableString message, String positive, String negative, boolean displayAsSysWindow) {
        return showConfirmDialog(null, message, positive, negative, displayAsSysWindow);
    }

    public static QuestionDialog showConfirmDialog(SpannableString message, String positive, boolean displayAsSysWindow) {
        return showConfirmDialog(null, message, positive, getString(R.string.cancel), displayAsSysWindow);
    }

    public static QuestionDialog showAcceptDialog(SpannableString message) {
        // Accept and cancel labels with no title, and never shown over other apps.
        return showConfirmDialog(null, message, getString(R.string.accept), getString(R.string.cancel), false);
    }

    public static MessageDialog showMessageDialog(String message, String title) {
        MessageDialog dialog = MessageDialog.newInstance(message, title);
        FragmentManager manager = fragmentManager();
        if (manager != null) dialog.show(manager, "MessageDialog");
        return dialog;
    }

    /**
     * The profile of viewer, seen by the logged-in user; with no listener given, the dialog's own
     * default actions apply.
     */
    public static ProfileDialog showProfileDialog(TipItem viewer, boolean isManager, boolean canGroupCall, boolean displayAsSysWindow, ProfileDialog.ProfileListener... listeners) {
        ProfileDialog dialog = ProfileDialog.newInstance(Navigator.getCurrentUser(), viewer, isManager, canGroupCall, displayAsSysWindow);
        // Only the first of the varargs is used. With none given, an empty anonymous
        // ProfileListener is set, so the dialog always gets a non-null listener.
        dialog.setListener(listeners.length > 0 ? listeners[0] : new ProfileDialog.ProfileListener() {
        });
        FragmentManager manager = fragmentManager();
        if (manager != null) dialog.show(manager, "ProfileDialog");
        return dialog;
    }

    /**
     * Offers the coin shop; a non-empty message given replaces the default text.
     */
    public static QuestionDialog showNotEnoughCoinDialog(boolean displayAsSysWindow, String... message) {
        // message[0] is used only when it is given and TextFormatter.isBlank rejects it;
        // showNotEnoughCoinDialog(false) with no message falls back to the not_enough_coin string.
        String text = message.length > 0 && !TextFormatter.isBlank(message[0]) ? message[0] : getString(R.string.not_enough_coin);
        // setListener is chained on the dialog from showConfirmDialog, and its result is what the
        // method returns.
        return showConfirmDialog(null, new SpannableString(text), getString(R.string.buy_coin), getString(R.string.later), displayAsSysWindow)
                .setListener(new BuyCoinListener());
    }

    public static QuestionDialog showNeedVipDialog() {
        // Same shape as the coin prompt, but with the need_vip text, and always shown inside the
        // app.
        return showConfirmDialog(null, new SpannableString(getString(R.string.need_vip)), getString(R.string.buy_coin), getString(R.string.later), false)
                .setListener(new BuyCoinListener());
    }

    /**
     * Shared by both coin prompts. The positive button opens BuyCoinActivity with an empty bundle,
     * and Navigator starts it with request code 3 and the current user attached. The negative
     * button does nothing here.
     */
    private static class BuyCoinListener implements QuestionDialog.QuestionListener {
        @Override
        public void onPositiveClick(QuestionDialog dialog) {
            Navigator.openBuyCoin(new Bundle());
        }

        @Override
        public void onNegativeClick(QuestionDialog dialog) {
        }
    }
}
