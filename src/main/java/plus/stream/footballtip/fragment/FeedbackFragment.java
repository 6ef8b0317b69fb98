/*
 * Feedback form. The send button checks the contact field with the email validator and requires
 * feedback text of at least 10 characters after trimming. It then issues a Request whose URL
 * carries the user's access token, the feedback and the contact text. Because this fragment is
 * that Request's callback, onResponse parses the JSON reply, clears the feedback box when status
 * is 1 and toasts the server's msg. Both input fields get their touch area widened to the layout
 * around them.
 */
package plus.stream.footballtip.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.RelativeLayout;

import com.soccer.gfb.R;

import org.json.JSONException;
import org.json.JSONObject;

import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.network.Request;
import plus.stream.footballtip.service.AppConfig;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.InputValidator;
import plus.stream.footballtip.widget.EditText;
import plus.stream.footballtip.widget.TextView;

public class FeedbackFragment extends BaseFragment {
    private EditText phoneInput;
    private EditText feedbackInput;

    public static FeedbackFragment newInstance(User user){
        FeedbackFragment frag = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putParcelable("GLF_User", user);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Posted to the parent's queue so it runs after layout, when getHitRect returns real sizes.
     * The delegate rectangle is in the parent's coordinates and spans its full extent, e.g. a
     * 600x120 parent gives (0,0,600,120), so a touch anywhere in the parent goes to the child. A
     * parent holds one TouchDelegate, so a second call on the same parent replaces the first.
     */
    private void enlargeTouchArea(EditText child, RelativeLayout parent){
        parent.post(new Runnable() {
            public void run() {
                Rect parentRect = new Rect();
                Rect childRect = new Rect();
                parent.getHitRect(parentRect);
                child.getHitRect(childRect);

                childRect.left = 0;
                childRect.top = 0;
                childRect.right = parentRect.width();
                childRect.bottom = parentRect.height();

                TouchDelegate d = new TouchDelegate(childRect, child);
                parent.setTouchDelegate(d);
            }
        });
    }

    @Override
    protected int getLayoutId(){
        return R.layout.fragment_guiphanhoi;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.GuiPhanHoiFragmentTitle);
    }

    @Override
    protected void initViews() {
        // Tapping the background closes the soft keyboard.
        rootView.findViewById(R.id.rlRoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(getActivity());
            }
        });
        feedbackInput = rootView.findViewById(R.id.etFeedBack);
        enlargeTouchArea(feedbackInput, rootView.findViewById(R.id.rlFeedBack));
        // Returning false from onCreateActionMode cancels the selection action mode, so no
        // copy/paste toolbar appears for the feedback text.
        feedbackInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        phoneInput = rootView.findViewById(R.id.etSdt);
        enlargeTouchArea(phoneInput, rootView.findViewById(R.id.rlSdt));

        User user = getArguments().getParcelable("GLF_User");

        rootView.findViewById(R.id.btSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneInput.getText() == null || !InputValidator.isValidEmail(phoneInput.getText() + "")) {
                    AppUtils.showToast(getContext(), getString(R.string.changename_email_incorrect));
                    return;
                }

                // Length is counted after trimming: "too short" has 9 characters and is rejected,
                // while "short text" has 10 and passes.
                if (feedbackInput.getText() == null || feedbackInput.getText().toString().trim().length() < 10) {
                    AppUtils.showToast(getContext(), getString(R.string.errFeedback));
                    return;
                }
                assert user != null;
                new Request.RequestBuilder(getActivity(), FeedbackFragment.this).setLoadingMessage("Send feedback").build()
                        .execute(AppUtils.getInsertFeedbackUrl(user.getAccessToken(),  feedbackInput.getText().toString().trim(), phoneInput.getText().toString().trim()));
            }
        });

        TextView hotlineText = rootView.findViewById(R.id.tvHotLine);
        // With no configured hotline, the text from the layout stays.
        if(AppConfig.getFeedbackHotline() != null){
            hotlineText.setText(AppConfig.getFeedbackHotline());
        }

    }

    @Override
    public void onResponse(String result, int responseCode) {
        logDebug("GuiPhanHoi", result);
        try {
            JSONObject data = new JSONObject(result);

            // A reply without "status" throws before any toast, so nothing is shown; a missing
            // "msg" throws after the field may already have been cleared.
            if(data.getInt("status") == 1) {
                feedbackInput.setText("");
            }

            String msg = data.getString("msg");
            AppUtils.showToast(getContext(), msg);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
