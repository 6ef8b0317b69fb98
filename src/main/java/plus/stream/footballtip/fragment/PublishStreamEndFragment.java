/*
 * Shows a summary screen when a broadcast ends: the presenter's avatar and name, the duration
 * text, and animated counters for viewers and coins. All of these are read from the argument
 * bundle that newInstance builds. onCreateView inflates the layout and fills it at once.
 * scheduleUpdate lets the host push newer totals later through a Handler that waits for the view
 * and is emptied in onDestroy. The Home button hands control back to the activity's back handling.
 */
package plus.stream.footballtip.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soccer.gfb.R;

import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.widget.Avatar;
import plus.stream.footballtip.widget.CountAnimationTextView;
import plus.stream.footballtip.widget.TextView;

public class PublishStreamEndFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView; scheduleUpdate treats null here as meaning the view does not exist yet.
     */
    private View rootView;
    /**
     * The four values are stored under fixed keys that populateViews reads back. thoc is kept as
     * text because populateViews strips '.' and ',' from it before parsing.
     */
    public static PublishStreamEndFragment newInstance(User user, int viewer, String duration, String thoc) {
        PublishStreamEndFragment fragment = new PublishStreamEndFragment();

        Bundle args = new Bundle();
        args.putParcelable("GLF_User", user);
        args.putInt("viewer", viewer);
        args.putString("duration", duration);
        args.putString("thoc", thoc);
        fragment.setArguments(args);
        return fragment;
    }

    private void populateViews() {
        User user = getArguments().getParcelable("GLF_User");
        int viewer = getArguments().getInt("viewer");
        String duration = getArguments().getString("duration");
        String thoc = getArguments().getString("thoc");
        assert user != null;
        ((Avatar) rootView.findViewById(R.id.vAvatar)).setAvatarFrom(user);
        ((TextView) rootView.findViewById(R.id.tvUserName)).setText(user.getDisplayName());
        ((TextView) rootView.findViewById(R.id.tvTime)).setText(duration);

        CountAnimationTextView viewerView = rootView.findViewById(R.id.totalViewer);
        viewerView.setDuration(500).animateCount(0, viewer);

        CountAnimationTextView coinView = rootView.findViewById(R.id.totalCoin);
        coinTitleView = rootView.findViewById(R.id.tvTitleCoin);
        titleView = rootView.findViewById(R.id.tvTitleView);
        try {
            // Separators are removed before parsing, so "1.234" and "1,234" both become 1234. Text
            // such as "12k", or a null thoc, throws and falls into the catch, which shows "0".
            thoc = thoc.replace(".", "").replace(",", "").trim();
            int totalCoins = Integer.parseInt(thoc);
            // The singular label is used for 0 or 1 viewers and the plural for 2 or more.
            titleView.setText(getString((viewer > 1) ? R.string.views : R.string.view));
            coinView.setDuration(500).animateCount(0, totalCoins);
            // A zero or negative total picks R.string.coin, and any positive total picks
            // R.string.coins.
            coinTitleView.setText(getString((totalCoins > 0) ? R.string.coins : R.string.coin));
        } catch (Exception e) {
            coinView.setText("0");
        }

        rootView.findViewById(R.id.btHome).setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // populateViews needs rootView set first, since every lookup goes through it.
        rootView = inflater.inflate(R.layout.fragment_publish_stream_end, container, false);
        populateViews();
        return rootView;
    }

    private TextView coinTitleView;
    private TextView titleView;
    private final Handler handler = new Handler();

    /**
     * Re-animates every counter from 0 to the new values; a thoc that cannot be parsed leaves the
     * coin counter and its label as they were.
     */
    private void updateCounts(int viewer, String duration, String thoc) {
        ((TextView)rootView.findViewById(R.id.tvTime)).setText(duration);
        ((CountAnimationTextView)rootView.findViewById(R.id.totalViewer)).setDuration(500).animateCount(0, viewer);

        titleView.setText(getString((viewer > 1) ? R.string.views : R.string.view));
        try {
            thoc = thoc.replace(".", "").replace(",", "").trim();
            int totalCoins = Integer.parseInt(thoc);
            ((CountAnimationTextView)rootView.findViewById(R.id.totalCoin)).setDuration(500).animateCount(0, totalCoins);
            coinTitleView.setText(getString((totalCoins > 0) ? R.string.coins : R.string.coin));
        } catch (Exception e) {

        }
    }

    /**
     * The update itself is also posted 1000 ms after the view is found, so the earliest refresh
     * comes at least one second after the call, and later if the view was still missing.
     */
    public void scheduleUpdate(final int viewer, final String duration, final String thoc) {
        // Until the view exists, keep retrying after the same delay
        if (rootView != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateCounts(viewer, duration, thoc);
                }
            }, 1000);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleUpdate(viewer, duration, thoc);
                }
            }, 1000);
        }
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending update and retry posted by scheduleUpdate, so none
        // runs after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Home is the only view given this listener, so any click is treated as a back press on
        // the host activity.
        if(getActivity() != null)
            getActivity().onBackPressed();
    }
}
