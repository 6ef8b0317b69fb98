/*
 * Shows a titled list of string choices with a close button, as a dialog fragment whose title and
 * choices travel in its arguments Bundle. newInstance packs them. onCreateView inflates the layout
 * and hands off to initViews, which wires the close button, the title and a RecyclerView backed by
 * ChoiceAdapter. onResume sizes the window. Item clicks go from the adapter straight to the
 * listener given through setListener, so that listener must be set before the view is created.
 */
package plus.stream.footballtip.widget.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.soccer.gfb.R;

import java.util.ArrayList;

import plus.stream.footballtip.adapter.ChoiceAdapter;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.CrashReporter;
import plus.stream.footballtip.widget.TextView;

public class ListOneChoiceDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Read only once, in initViews, where it is passed to the adapter. A later setListener call
     * does not reach an adapter that is already built.
     */
    private ChoiceAdapter.OnItemClickListener listener;
    /**
     * Set in initViews and null until the view exists, so hideHeader does nothing before then.
     */
    View header;

    public static ListOneChoiceDialog newInstance(ArrayList<String> choices, String titlle) {
        ListOneChoiceDialog dialog = new ListOneChoiceDialog();
        // no-title style
        dialog.setStyle(STYLE_NO_TITLE, 0);

        // The keys "String" and "ListString" must match the ones initViews reads back.
        Bundle args = new Bundle();
        args.putString("String", titlle);
        args.putStringArrayList("ListString", choices);
        dialog.setArguments(args);

        return dialog;
    }

    private void initViews(View view) {
        ((AppCompatImageButton) view.findViewById(R.id.btClose)).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tvDialogTitle)).setText(getArguments().getString("String"));

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()){
            // index errors during layout are reported instead of crashing
            @Override public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try { super.onLayoutChildren(recycler, state); }
                catch (IndexOutOfBoundsException ex) {
                    // A new exception carrying only the dialog name is logged, not the caught one,
                    // so its stack trace points here.
                    CrashReporter.logException(new IndexOutOfBoundsException("IndexOutOfBoundsException "+ "listOneChoiceDialog"));
                }
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        ArrayList<String> choices = getArguments().getStringArrayList("ListString");

        ChoiceAdapter adapter = new ChoiceAdapter(recyclerView, choices, listener);
        recyclerView.setAdapter(adapter);

        header = view.findViewById(R.id.vHeader);
    }

    @Override
    public void onResume() {
        if (getDialog().getWindow() != null) {
            WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
            // Uses 70% of the height when the screen is wider than tall, else 75% of the width. A
            // 1080x1920 portrait screen gives 810 px, and a 1920x1080 landscape one gives 756 px.
            attributes.width = (int) ((AppUtils.screenHeight < AppUtils.screenWidth ? AppUtils.screenHeight * .7 : AppUtils.screenWidth * .75));
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(attributes);
            super.onResume();
        } else {
            // With no window to size, the failure is logged and the dialog is dismissed once the
            // lifecycle call has run.
            CrashReporter.logException(new NullPointerException("ListOneChoiceDialog : getDialog.getWindow null"));
            super.onResume();
            dismiss();
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The transparent window background leaves the inflated layout to supply everything
        // visible.
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.dialog_list_one_choice, container, false);
        initViews(view);
        return view;
    }

    public void setListener(ChoiceAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void hideHeader() {
        if(header != null) {
            header.setVisibility(View.GONE);
        }
    }
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btClose:
                dismiss();
                break;
        }
    }
}
