/*
 * Shows a read-only summary after a stream stops; every value arrives through the newInstance
 * arguments and is only displayed. onCreateView reads the bundle, loads the avatar with its two
 * VIP flags, chooses the host-stopped or admin-stopped title from stoppedByUser and fills in name,
 * duration and reason. The home button just goes back.
 */
package plus.stream.footballtip.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soccer.gfb.R;

import plus.stream.footballtip.widget.Avatar;
import plus.stream.footballtip.widget.TextView;

/**
 * End screen of a live stream that was stopped with a reason: who streamed, for how long, the
 * reason, and whether the host or the admin stopped it.
 */
public class StreamEndFragment extends Fragment implements View.OnClickListener {

    /**
     * Everything is kept in the argument bundle, which Android restores when it recreates the
     * fragment; these keys must match the ones onCreateView reads.
     */
    public static StreamEndFragment newInstance(String reason, String name, String duration, String avatar,
                                                boolean vip, boolean superVip, boolean stoppedByUser) {
        Bundle args = new Bundle();
        args.putString("reason", reason);
        args.putString("name", name);
        args.putString("duration", duration);
        args.putString("avatar", avatar);
        args.putBoolean("vip", vip);
        args.putBoolean("superVip", superVip);
        args.putBoolean("stoppedByUser", stoppedByUser);

        StreamEndFragment fragment = new StreamEndFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stream_end, container, false);
        // duration and reason are displayed exactly as given, with no formatting here.
        Bundle args = getArguments();
        ((Avatar) rootView.findViewById(R.id.vAvatar)).loadImageOptions(args.getString("avatar"), args.getBoolean("vip"), args.getBoolean("superVip"));
        ((TextView) rootView.findViewById(R.id.tvUserName)).setText(args.getString("name"));
        ((TextView) rootView.findViewById(R.id.tvTime)).setText(args.getString("duration"));
        ((TextView) rootView.findViewById(R.id.tvTitle)).setText(getString(args.getBoolean("stoppedByUser") ? R.string.stream_stopped_by_host : R.string.stream_stopped_by_admin));
        ((TextView) rootView.findViewById(R.id.tvReason)).setText(args.getString("reason"));
        rootView.findViewById(R.id.btHome).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // getActivity is null once the fragment is detached, so a late click is ignored.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
