/*
 * Displays a title and a message with a close button, as a dialog fragment whose strings travel in
 * its arguments. newInstance stores them under "thongbao" and "title". onCreateView inflates the
 * layout and fills it through initViews, and onResume sizes the window.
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

public class MessageDialog extends BaseDialogFragment implements View.OnClickListener {

    public static MessageDialog newInstance(String noiDung, String tittle) {
        MessageDialog dialog = new MessageDialog();
        // no-title style
        dialog.setStyle(STYLE_NO_TITLE, 0);

        Bundle args = new Bundle();
        args.putString("thongbao", noiDung);
        args.putString("title", tittle);

        dialog.setArguments(args);

        return dialog;
    }

    private void initViews(View view) {
        ((TextView) view.findViewById(R.id.tvContent)).setText(getMessage());
        ((TextView) view.findViewById(R.id.tvTitle)).setText(getArguments().getString("title"));
        view.findViewById(R.id.btClose).setOnClickListener(this);
    }


    @Override
    public void onResume() {
        if (getDialog().getWindow() != null) {
            WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
            // newInstance never stores "isLandscape", so getBoolean returns false and the width is
            // 85% of the screen width. For example, a 1080 px wide screen gives 918 px.
            attributes.width = (int) (
                    getArguments() != null && getArguments().getBoolean("isLandscape") ?
                            AppUtils.screenHeight * .75 :
                            AppUtils.screenWidth * .85);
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
        View view = inflater.inflate(R.layout.dialog_title, container, false);
        initViews(view);
        return view;
    }

    /**
     * Any exception while reading, such as from absent arguments, is printed and an empty string
     * returned. A missing key still yields null.
     */
    public String getMessage() {
        try {
            return getArguments().getString("thongbao");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt:
            case R.id.btClose:
                dismiss();
                break;
        }
    }
}
