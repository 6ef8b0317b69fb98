/*
 * Lists FeelingItems in a vertical RecyclerView inside a dialog sized to 90% of screen width and
 * 60% of screen height; the close button dismisses it. The items travel as a parcelable list in
 * the arguments, written by newInstance and read back in initViews.
 */
package plus.stream.footballtip.widget.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.soccer.gfb.R;

import java.util.ArrayList;

import plus.stream.footballtip.adapter.FeelingAdapter;
import plus.stream.footballtip.feed.FeelingItem;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.CrashReporter;

public class ListFeelingDialog extends BaseDialogFragment implements View.OnClickListener {


  public static ListFeelingDialog newInstance(ArrayList<FeelingItem> items) {
    ListFeelingDialog dialog = new ListFeelingDialog();
    // style no title
    dialog.setStyle(STYLE_NO_TITLE, 0);
    Bundle args = new Bundle();
    args.putParcelableArrayList("list", items);
    dialog.setArguments(args);
    return dialog;
  }

  private void initViews(View view) {
    view.findViewById(R.id.btClose).setOnClickListener(this);
    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rvListFeeling);
    recyclerView.setHasFixedSize(true);
    // An IndexOutOfBoundsException thrown during layout is caught and reported as a generic
    // exception instead of crashing, and the rest of that layout pass is lost.
    LinearLayoutManager layout = new LinearLayoutManager(getActivity()) {
      @Override
      public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
          super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
          CrashReporter.logException(new IndexOutOfBoundsException("IndexOutOfBoundsException ListFeelingDialog"));
        }
      }
    };
    // vertical orientation
    layout.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layout);
    FeelingAdapter adapter = new FeelingAdapter();
    adapter.setItems(getArguments().getParcelableArrayList("list"));
    recyclerView.setAdapter(adapter);
  }

  @Override
  public void onResume() {
    if (getDialog().getWindow() != null) {
      ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
      // Applied on every resume once the window exists; a 1080x1920 screen gives 972x1152 px.
      params.width = (int) (AppUtils.screenWidth * 0.9);
      params.height = (int) (AppUtils.screenHeight * 0.6);
      // The cast holds because a window's getAttributes returns WindowManager.LayoutParams.
      getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
      super.onResume();
    } else {
      // Without a window the size cannot be set, so the error is reported and the dialog is
      // dismissed.
      super.onResume();
      CrashReporter.logException(new NullPointerException("ListFeelingDialog : getDialog.getWindow null"));
      dismiss();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (getDialog() != null && getDialog().getWindow() != null) {
      getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    final View view = inflater.inflate(R.layout.dialog_list_feeling, container, false);
    initViews(view);
    return view;
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btClose) {
      dismiss();
    }
  }
}
