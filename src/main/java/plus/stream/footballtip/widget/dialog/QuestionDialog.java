/*
 * Builds confirmation questions and app-update prompts as a dialog fragment, with every setting
 * carried in its arguments Bundle. The three factories differ in the "force" and "forceType"
 * flags, which initViews reads to choose a layout: a two-button question with caller labels, an
 * update prompt with update-now and later buttons, or a single update button. onCreateView styles
 * the window and may raise it to an overlay type. onResume sizes it from the "isLandscape" flag
 * captured at creation, and onClick dismisses before calling back the listener.
 */
package plus.stream.footballtip.widget.dialog;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.soccer.gfb.R;

import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.CrashReporter;
import plus.stream.footballtip.widget.TextView;

public class QuestionDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Each callback receives the clicked dialog, which has already been dismissed.
     */
    public interface QuestionListener {
        void onPositiveClick(QuestionDialog dialog);

        void onNegativeClick(QuestionDialog dialog);
    }

    private QuestionListener listener;


    /**
     * Non-cancelable forced prompt with forceType 1, which initViews turns into an update-now
     * button plus a later button. No title is stored, so the title row keeps its layout default.
     */
    public static QuestionDialog newUpdateInstance(SpannableString message) {
        QuestionDialog dialog = new QuestionDialog();
        dialog.setCancelable(false);
        // no-title style
        dialog.setStyle(STYLE_NO_TITLE, 0);
        Bundle args = new Bundle();
        args.putCharSequence("ss", message);
        args.putBoolean("force", true);
        args.putInt("forceType", 1);
        args.putBoolean("isUpperCase", true);
        args.putBoolean("isLandscape", false);
        dialog.setArguments(args);

        return dialog;
    }


    /**
     * General question with a caller title and button labels. "isUpperCase" is stored as false, so
     * labels show as given, and orientation is read once from the current screen size.
     */
    public static QuestionDialog newInstance(String mTitle, SpannableString ss, String positive, String negative, boolean isUppercase, boolean displayAsSysWindow) {
        QuestionDialog questionDialog = new QuestionDialog();
        questionDialog.setStyle(STYLE_NO_TITLE, 0);

        Bundle args = new Bundle();
        args.putString("title", mTitle);
        args.putCharSequence("ss", ss);
        args.putString("positive", positive);
        args.putString("negative", negative);
        args.putBoolean("force", false);
        args.putBoolean("isUpperCase", false);

        args.putBoolean("displayAsSysWindow", displayAsSysWindow);
        args.putBoolean("isLandscape", AppUtils.screenWidth > AppUtils.screenHeight);

        questionDialog.setArguments(args);
        return questionDialog;
    }

    /**
     * Non-cancelable forced prompt with forceType 2, which initViews shows with the negative
     * button hidden and only an update button.
     */
    public static QuestionDialog newUpdateNowInstance(SpannableString noiDung) {
        QuestionDialog dialog = new QuestionDialog();
        dialog.setCancelable(false);
        dialog.setStyle(STYLE_NO_TITLE, 0);
        Bundle args = new Bundle();
        args.putCharSequence("ss", noiDung);
        args.putBoolean("force", true);
        args.putInt("forceType", 2);
        args.putBoolean("isUpperCase", true);
        args.putBoolean("isLandscape", false);
        dialog.setArguments(args);

        return dialog;
    }

    @SuppressLint("SetTextI18n") private void initViews(View view) {
        boolean force = getArguments().getBoolean("force");
        String mTitle = getArguments().getString("title");
        {
            TextView tvTitle = ((TextView) view.findViewById(R.id.tvTitle));
            // The title row is made visible only when a title was supplied; otherwise its
            // visibility stays as the layout defines it.
            if (mTitle != null) {
                ((View) tvTitle.getParent()).setVisibility(View.VISIBLE);
                tvTitle.setText(mTitle);
            }
        }

        if (!force) {
            SpannableString ss = getMessage();
            ((TextView) view.findViewById(R.id.tvQuestion)).setText(ss);

            if (getArguments().getBoolean("isUpperCase")) {
                ((TextView) view.findViewById(R.id.btPositive)).setText(getArguments().getString("positive").toUpperCase());
                ((TextView) view.findViewById(R.id.btNegative)).setText(getArguments().getString("negative").toUpperCase());
            } else {
                ((TextView) view.findViewById(R.id.btPositive)).setText(getArguments().getString("positive"));
                ((TextView) view.findViewById(R.id.btNegative)).setText(getArguments().getString("negative"));
            }
            // Both buttons route to onClick, which tells them apart by view id.
            view.findViewById(R.id.btPositive).setOnClickListener(QuestionDialog.this);
            view.findViewById(R.id.btNegative).setOnClickListener(this);
        } else {
            // Any forceType other than 1, such as the 2 from newUpdateNowInstance, takes the
            // single-button layout. Type 1 takes the two-button layout below.
            if (getArguments().getInt("forceType") != 1) {
                SpannableString ss = getMessage();
                ((TextView) view.findViewById(R.id.tvQuestion)).setText(ss);

                // single full-width positive button
                view.findViewById(R.id.btNegative).setVisibility(View.GONE);
                // The params are fetched, changed and set back, because setLayoutParams is what
                // makes the new weight take effect in layout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.findViewById(R.id.btPositive).getLayoutParams();
                params.weight = 2;
                view.findViewById(R.id.btPositive).setLayoutParams(params);

                ((TextView) view.findViewById(R.id.btPositive)).setText(getString(R.string.update));
                ((TextView) view.findViewById(R.id.btPositive)).setColorText(101);
                ((TextView) view.findViewById(R.id.btPositive)).setTypeface(AppUtils.loadTypeface(getContext(), R.font.myriapro_family), Typeface.BOLD);
                view.findViewById(R.id.btPositive).setOnClickListener(this);

            } else {
                // Labels for this two-button prompt come from string resources rather than
                // arguments, and both buttons get the click handler.
                SpannableString ss = getMessage();
                ((TextView) view.findViewById(R.id.tvQuestion)).setText(ss);

                ((TextView) view.findViewById(R.id.btPositive)).setText(getString(R.string.updateNow));
                ((TextView) view.findViewById(R.id.btPositive)).setColorText(101);
                ((TextView) view.findViewById(R.id.btPositive)).setTypeface(AppUtils.loadTypeface(getContext(), R.font.myriapro_family));
                ((TextView) view.findViewById(R.id.btNegative)).setText(getString(R.string.later));
                ((TextView) view.findViewById(R.id.btNegative)).setColorText(0);
                view.findViewById(R.id.btPositive).setOnClickListener(this);
                view.findViewById(R.id.btNegative).setOnClickListener(this);
            }
        }
    }


    @Override public void onResume() {
        if (getDialog().getWindow() != null) {
            WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
            // 80% of the side chosen by the stored flag. Landscape 1920x1080 gives 0.8 x 1080 =
            // 864 px. The forced prompts are stored as not landscape, so they always use 0.8 x the
            // screen width.
            attributes.width = (int) (.8 * (getArguments() != null && getArguments().getBoolean("isLandscape") ? AppUtils.screenHeight : AppUtils.screenWidth));
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(attributes);
            super.onResume();
        } else {
            // Without a window, the lifecycle call still completes before the failure is logged
            // and the dialog dismissed.
            super.onResume();
            CrashReporter.logException(new NullPointerException("QuestionDialog : getDialog.getWindow null"));
            dismiss();
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            window.setBackgroundDrawableResource(R.drawable.xml_bg_dialog);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // When requested, the window takes the overlay type supplied by AppUtils so it is
            // shown as a system-level window.
            if (getArguments().getBoolean("displayAsSysWindow", false)) {
                window.setType(AppUtils.getOverlayWindowType());
            }
        }
        View view = inflater.inflate(R.layout.dialog_question, container, false);
        initViews(view);

        return view;
    }

    /**
     * Returns this so the call can be chained onto a factory.
     */
    public QuestionDialog setListener(QuestionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * An exception, such as from missing arguments or a stored CharSequence that is not a
     * SpannableString, gives an empty SpannableString. An absent key gives null.
     */
    public SpannableString getMessage() {
        try {
            return (SpannableString) getArguments().getCharSequence("ss");
        } catch (Exception e) {
            return new SpannableString("");
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btNegative:
                // dismissAllowingStateLoss lets the click close the dialog even after the host has
                // saved its state, where plain dismiss would throw.
                dismissAllowingStateLoss();
                if (listener != null) listener.onNegativeClick(QuestionDialog.this);
                break;
            case R.id.btPositive:
                dismissAllowingStateLoss();
                if (listener != null) listener.onPositiveClick(QuestionDialog.this);
                break;
        }
    }
}
