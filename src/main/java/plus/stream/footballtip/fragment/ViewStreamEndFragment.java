/*
 * Shows the end-of-stream summary to a viewer: the presenter from the LiveRoom argument, the
 * duration, animated viewer and coin totals, and a follow button. onCreateView inflates the layout
 * and populateViews fills it from the arguments. Button clicks act only when the host is a
 * StreamViewActivity, which carries out the follow, the unfollow or the back press.
 */
package plus.stream.footballtip.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soccer.gfb.R;

import plus.stream.footballtip.activities.StreamViewActivity;
import plus.stream.footballtip.feed.LiveRoom;
import plus.stream.footballtip.widget.Avatar;
import plus.stream.footballtip.widget.CountAnimationTextView;
import plus.stream.footballtip.widget.TextView;

public class ViewStreamEndFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

    private View rootView;
    /**
     * True when the presenter can still be followed. It decides both how the button looks and
     * which request a click sends.
     */
    private boolean canFollow;
    /**
     * Kept from the arguments so a follow click can send the presenter id.
     */
    private LiveRoom stream;
    public static ViewStreamEndFragment newInstance(LiveRoom stream, int viewer, String duration, String thoc, boolean canFollow) {
        ViewStreamEndFragment fragment = new ViewStreamEndFragment();

        Bundle args = new Bundle();
        args.putParcelable("stream", stream);
        args.putInt("viewer", viewer);
        args.putString("duration", duration);
        args.putString("thoc", thoc);
        args.putBoolean("isFollow", canFollow);
        fragment.setArguments(args);
        return fragment;
    }

    private void populateViews() {
        stream = getArguments().getParcelable("stream");
        int viewer = getArguments().getInt("viewer");
        String duration = getArguments().getString("duration");
        String thoc = getArguments().getString("thoc");
        canFollow =  getArguments().getBoolean("isFollow");
        assert stream != null;
        ((Avatar) rootView.findViewById(R.id.vAvatar)).loadImageOptions(stream.presenterAvatar, stream.presenterIsVip, stream.presenterIsSuperVip);
        ((TextView) rootView.findViewById(R.id.tvUserName)).setText(stream.presenterName);
        ((TextView) rootView.findViewById(R.id.tvTime)).setText(duration);

        CountAnimationTextView coinView = rootView.findViewById(R.id.totalCoin);
        CountAnimationTextView viewerView = rootView.findViewById(R.id.totalViewer);
        viewerView.setDuration(500).animateCount(0, viewer);

        try {
            // Separators are stripped before parsing, so "2.500" gives 2500. Null or non-numeric
            // text throws, and the counter shows "0" instead.
            int totalCoins = Integer.parseInt(thoc.replace(".", "").replace(",", "").trim());
            TextView tvTitleView = rootView.findViewById(R.id.tvTitleView);
            // 0 or 1 viewer gives the singular label, and 2 or more gives the plural.
            tvTitleView.setText(getString((viewer > 1) ? R.string.views : R.string.view));
            TextView tvTitleCoin = rootView.findViewById(R.id.tvTitleCoin);
            // Any positive coin total gives the plural label; zero or less gives the singular.
            tvTitleCoin.setText(getString((totalCoins > 0) ? R.string.coins : R.string.coin));
            coinView.setDuration(500).animateCount(0, totalCoins);
        } catch (Exception e) {
            coinView.setText("0");
        }

        // Sets the button's first look from the canFollow argument before the clicks are wired.
        updateFollowButton();
        rootView.findViewById(R.id.btFollow).setOnClickListener(this);
        rootView.findViewById(R.id.btHome).setOnClickListener(this);
    }

    /**
     * The label and icon are chosen from canFollow alone. Call this again after every change to
     * canFollow so the button stays in step.
     */
    @SuppressLint("SetTextI18n")
    private void updateFollowButton() {
        AppCompatImageView imageView;
        if (canFollow) {
            ((TextView) rootView.findViewById(R.id.tvFollow)).setText(getString(R.string.follow));
            imageView = (AppCompatImageView) rootView.findViewById(R.id.ivFollow);
            imageView.setImageResource(R.drawable.ic_plus);
        } else {
            ((TextView) rootView.findViewById(R.id.tvFollow)).setText(getString(R.string.followed));
            imageView = (AppCompatImageView) rootView.findViewById(R.id.ivFollow);
            imageView.setImageResource(R.drawable.ic_tick);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_view_stream_end, container, false);
        populateViews();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btHome:
                // Both buttons do nothing unless the fragment is attached to a StreamViewActivity.
                if (getActivity() != null && getActivity() instanceof StreamViewActivity) {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.btFollow:
                if (getActivity() != null && getActivity() instanceof StreamViewActivity) {
                    // canFollow true sends a follow and false sends an unfollow, both for the
                    // presenter of this stream.
                    if (canFollow) {
                        ((StreamViewActivity) getActivity()).followPresenter(stream.presenterId);
                    } else {
                        ((StreamViewActivity) getActivity()).unfollowPresenter(stream.presenterId);
                    }
                    // The flag and the button flip as soon as the request is handed to the
                    // activity, without waiting for any reply.
                    canFollow = !canFollow;
                    updateFollowButton();
                }
                break;
            default:
                break;
        }
    }

}
