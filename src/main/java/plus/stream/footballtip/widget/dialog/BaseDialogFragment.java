package plus.stream.footballtip.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.view.WindowManager;

import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.Navigator;

public abstract class BaseDialogFragment extends DialogFragment {

    private DialogInterface.OnDismissListener dismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Returning here skips showing the dialog when isAdded() is true.
        if (isAdded()) {
            return;
        }
        // super.show can throw IllegalStateException, for example after the host's state has been
        // saved; it is logged instead of crashing.
        try {
            super.show(manager, tag);
            // Runs the pending transaction at once so the dialog is added before the system UI is
            // hidden.
            manager.executePendingTransactions();
            if (AppUtils.screenWidth > AppUtils.screenHeight) {
                //widescreen mode
                //hide navigationBar
                Navigator.hideSystemUi();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }


    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The only reason you might override this method when using onCreateView() is
        // to modify any dialog characteristics. For example, the dialog includes a
        // title by default, but your custom layout might not need it. So here you can
        // remove the dialog title, but you must call the superclass to get the Dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (AppUtils.screenWidth > AppUtils.screenHeight) {
            //widescreen mode
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        // Routes dismiss events through onDismiss below so the listener set by
        // setOnDismissListener is called as well.
        dialog.setOnDismissListener(this);
        return dialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
