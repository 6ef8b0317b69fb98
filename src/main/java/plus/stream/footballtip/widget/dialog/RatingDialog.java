/*
 * Asks the user to rate, postpone or decline, in a non-cancelable dialog fragment that takes no
 * arguments. Each of the three buttons goes to onClick, which dismisses the dialog and then calls
 * the matching RatingListener method.
 */
package plus.stream.footballtip.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.soccer.gfb.R;

import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.CrashReporter;

public class RatingDialog extends BaseDialogFragment implements View.OnClickListener {

    public interface RatingListener {
        void onRate();


        void onLater();


        void onNo();
    }

    private RatingListener listener;

    public static RatingDialog newInstance() {
        RatingDialog dialog = new RatingDialog();
        // no-title style
        dialog.setStyle(STYLE_NO_TITLE, 0);

        // Back presses and outside touches do not close it.
        dialog.setCancelable(false);
        return dialog;
    }

    private void initViews(View view) {
        view.findViewById(R.id.btRate).setOnClickListener(this);
        view.findViewById(R.id.btLater).setOnClickListener(this);
        view.findViewById(R.id.btNo).setOnClickListener(this);
    }


    @Override
    public void onResume() {
        if (getDialog().getWindow() != null) {
            WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
            // Always 90% of the screen width, whatever the orientation. For example, a 1080 px
            // wide screen gives 972 px.
            attributes.width = (int) (.9 * AppUtils.screenWidth);
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(attributes);
            super.onResume();
        } else {
            // Without a window, the lifecycle call still completes before the failure is logged
            // and the dialog dismissed.
            super.onResume();
            CrashReporter.logException(new NullPointerException("RatingDialog : getDialog.getWindow null"));
            dismiss();
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.xml_bg_dialog);
        }
        View view = inflater.inflate(R.layout.dialog_rate, container, false);
        initViews(view);

        return view;
    }

    public void setListener(RatingListener listener) {
        this.listener = listener;
    }

    /**
     * Exceptions from closing are printed rather than thrown, so onClick carries on to the
     * listener call.
     */
    @Override public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void onClick(View v) {
        // With no listener set, a click returns before dismiss, leaving the dialog open.
        if (listener == null)
            return;

        // Dismissed first, so the listener runs after the close has been requested.
        dismiss();
        switch (v.getId()) {
            case R.id.btLater:
                listener.onLater();
                break;
            case R.id.btNo:
                listener.onNo();
                break;
            case R.id.btRate:
                listener.onRate();
                break;
        }
    }
}
