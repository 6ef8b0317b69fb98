/*
 * Builds the screen shown before going live from the user in the arguments, showing the avatar and
 * display name when a user is present. Both buttons act only when the host activity is a
 * StreamActivity: Start passes the trimmed caption, a fixed true and the Facebook checkbox state
 * to startPublish, and Close acts like the back key.
 */
package plus.stream.footballtip.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soccer.gfb.R;

import plus.stream.footballtip.activities.StreamActivity;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.widget.Avatar;
import plus.stream.footballtip.widget.EditText;
import plus.stream.footballtip.widget.TextView;

/**
 * The broadcaster's screen before going live: a caption for the room and whether to share it on
 * Facebook; Start hands both to StreamActivity.startPublish.
 */
public class StartStreamFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept from onCreateView so onClick can read the caption and checkbox state.
     */
    private EditText captionInput;
    private AppCompatCheckBox shareFacebook;

    public static StartStreamFragment newInstance(User user) {
        Bundle args = new Bundle();
        args.putParcelable("GLF_User", user);

        StartStreamFragment fragment = new StartStreamFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_start_stream, container, false);
        User user = getArguments().getParcelable("GLF_User");
        // With no user the header stays as the layout defines it.
        if (user != null) {
            ((Avatar) rootView.findViewById(R.id.vAvatar)).setAvatarFrom(user);
            ((TextView) rootView.findViewById(R.id.tvUserName)).setText(user.getDisplayName());
        }
        captionInput = rootView.findViewById(R.id.etCaption);
        shareFacebook = rootView.findViewById(R.id.cbShareFacebook);
        rootView.findViewById(R.id.btStartLive).setOnClickListener(this);
        rootView.findViewById(R.id.btClose).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Guards the cast below; under any other activity both buttons do nothing, Close included.
        if (!(getActivity() instanceof StreamActivity)) return;
        switch (view.getId()) {
            case R.id.btStartLive:
                ((StreamActivity) getActivity()).startPublish(captionInput.getText().toString().trim(), true, shareFacebook.isChecked());
                break;
            case R.id.btClose:
                getActivity().onBackPressed();
                break;
        }
    }
}
