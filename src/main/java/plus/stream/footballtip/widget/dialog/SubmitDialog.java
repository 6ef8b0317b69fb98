/*
 * Shows a message with one labelled action button and a close button, as a dialog fragment whose
 * message, label and window options travel in its arguments. newInstance stores them along with
 * the current orientation. onCreateView styles the window and fills the views, and onResume sizes
 * it. The action button dismisses and then calls SubmitListener.onSubmit, while the close button
 * only dismisses.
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
import plus.stream.footballtip.widget.TextView;

public class SubmitDialog extends BaseDialogFragment implements View.OnClickListener {

    public interface SubmitListener {
        void onSubmit();
    }

    private SubmitListener listener;

    public static SubmitDialog newInstance(String noiDung, String submit, boolean displayAsSysWindow) {
        SubmitDialog dialog = new SubmitDialog();
        // no-title style
        dialog.setStyle(STYLE_NO_TITLE, 0);

        Bundle args = new Bundle();
        args.putString("thongbao", noiDung);
        args.putString("submit", submit);
        // Orientation is captured once here, and onResume keeps using it even if the screen later
        // turns.
        args.putBoolean("isLandscape", AppUtils.screenWidth > AppUtils.screenHeight);
        args.putBoolean("displayAsSysWindow", displayAsSysWindow);

        dialog.setArguments(args);

        return dialog;
    }

    private void initViews(View view) {
        ((TextView) view.findViewById(R.id.tvThongbao)).setText(getMessage());
        ((TextView) view.findViewById(R.id.bt)).setText(getArguments().getString("submit"));

        view.findViewById(R.id.bt).setOnClickListener(this);
        view.findViewById(R.id.btClose).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        if (getDialog().getWindow() != null) {
            WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
            // 75% of the height when stored as landscape, else 75% of the width. A 1920x1080
            // landscape screen gives 810 px, and so does a 1080 px wide portrait one.
            attributes.width = (int) (.75 * (getArguments() != null && getArguments().getBoolean("isLandscape") ? AppUtils.screenHeight : AppUtils.screenWidth));
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(attributes);
            super.onResume();
        } else {
            // Without a window, the lifecycle call still completes before the failure is logged
            // and the dialog dismissed.
            super.onResume();
            CrashReporter.logException(new NullPointerException("SubmitDialog : getDialog.getWindow null"));
            dismiss();
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.xml_bg_dialog);
            // When requested, the window gets the overlay type from AppUtils before the content is
            // inflated.
            if (getArguments().getBoolean("displayAsSysWindow", false))
                getDialog().getWindow().setType(AppUtils.getOverlayWindowType());
        }
        View view = inflater.inflate(  R.layout.dialog_submit, container, false);
        initViews(view);

        return view;
    }

    public void setListener(SubmitListener listener) {
        this.listener = listener;
    }

    /**
     * Any exception while reading gives an empty string, while an absent key gives null.
     */
    public String getMessage() {
        try {
            return getArguments().getString("thongbao");
        } catch (Exception e) {
            return "";
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt:
                // The dialog is dismissed before onSubmit runs, and without a listener the button
                // only closes it.
                dismiss();
                if (listener != null) {
                    listener.onSubmit();
                }
                break;
            case R.id.btClose:
                dismiss();
                break;
        }
    }
}
