/*
 * Shows a user's predictions one date range at a time, with a follow toggle when the profile is
 * someone else's. The three-page ViewPager always holds the current range on page 1. Settling on
 * page 0 or 2 moves dayOffset by one, snaps back to page 1 and reloads, and a range starting later
 * than today is refused. loadHistory formats the range, sends the request and hands the reply to
 * ResponseParser, which calls onParsed to fill page 1, the total points and the follow state.
 * ProfileManager reports follow changes to followListener between onResume and onPause.
 */
package plus.stream.footballtip.widget.predict;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;

import com.soccer.gfb.R;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import plus.stream.footballtip.feed.TipItem;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.fragment.BaseFragment;
import plus.stream.footballtip.service.ProfileManager;
import plus.stream.footballtip.service.listener.ProfileListener;
import plus.stream.footballtip.network.Request;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.DateUtils;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.widget.Avatar;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.predict.parser.ResponseParser;
import plus.stream.footballtip.widget.predicthistory.PredictHistoryView;
import plus.stream.footballtip.widget.tracking.EventLogger;

public class PredictHistoryFragment extends BaseFragment implements View.OnClickListener, EventLogger {
    private Avatar avatar;
    private TextView dateText, userNameText, totalPointText;
    private AppCompatImageView followButton, prevButton, nextButton;
    /**
     * Filled lazily in loadHistory before any request is sent, so onParsed can rely on it.
     */
    private User session;
    /**
     * Passed to DateUtils.getWeekRange; 0 is the starting range and each settled swipe moves it by
     * one.
     */
    private int dayOffset = 0;
    private HistoryPagerAdapter pagerAdapter;
    /**
     * The profile being viewed; its canFollow flag is updated by replies and follow events and
     * decides the follow button's look.
     */
    private TipItem viewerInfo;
    private ViewPager viewPager;

    private ProfileListener followListener = new ProfileListener() {
        @Override
        public void onFollowChanged(boolean doFollow, String targetId) {
            ProfileListener.super.onFollowChanged(doFollow, targetId);
            // canFollow is true when the follow action is still available, so a completed follow
            // sets it to false.
            viewerInfo.canFollow = !doFollow;
            updateFollowButton();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.predict_history_fragment;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.history);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews() {
        // The "GLF_Viewer" argument must be present: the viewed user's profile.
        viewerInfo = getArguments().getParcelable("GLF_Viewer");
        User currentUser = Navigator.getCurrentUser();
        avatar = rootView.findViewById(R.id.vAvatar);
        userNameText = rootView.findViewById(R.id.tvUserName);
        totalPointText = rootView.findViewById(R.id.tvTotalPoint);
        followButton = rootView.findViewById(R.id.imgFollow);
        followButton.setOnClickListener(this);
        prevButton = rootView.findViewById(R.id.imgPrev);
        nextButton = rootView.findViewById(R.id.imgNext);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        dateText = rootView.findViewById(R.id.tvDate);
        viewPager = rootView.findViewById(R.id.viewPager);
        pagerAdapter = new HistoryPagerAdapter();
        // A limit of 3 keeps all three pages attached, so getPage(1) normally finds the middle
        // view.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            // The middle page always shows the current range; swiping to a side page moves the range and recenters.
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE && viewPager.getCurrentItem() != 1) {
                    // Page 0 moves one range back and page 2 one range forward.
                    int newOffset = viewPager.getCurrentItem() == 0 ? dayOffset - 1 : dayOffset + 1;
                    // Recentres without animation before loading, so page 1 is current again when
                    // the data arrives.
                    viewPager.setCurrentItem(1, false);
                    Date[] array = DateUtils.getWeekRange(newOffset);
                    // When compareDays reports 1 for the new start against today, the move is
                    // dropped; the pager is already recentred, so the old range and dayOffset
                    // stay.
                    if (DateUtils.compareDays(array[0], new Date()) == 1)
                        return;

                    dayOffset = newOffset;
                    loadHistory();
                    // Page 1 is emptied while the request for the new range runs.
                    PredictHistoryView currentView = pagerAdapter.getPage(1);
                    if (currentView != null)
                        currentView.setItems(null);
                }
            }
        });

        viewPager.setAdapter(pagerAdapter);
        // Starting on the middle page leaves room to swipe either way.
        viewPager.setCurrentItem(1, false);
        avatar.loadImage(viewerInfo.avatarUrl);
        userNameText.setText(viewerInfo.displayName);
        totalPointText.setText("?Point");

        // The follow button is hidden on one's own profile.
        if (currentUser.getUserId().equalsIgnoreCase(viewerInfo.userId))
            followButton.setVisibility(View.GONE);
        else
            updateFollowButton();

        // The first load is posted to the pager and runs 50 ms later on the UI thread, after this
        // setup has finished.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadHistory();
            }
        }, 50);
    }

    public static PredictHistoryFragment newInstance(Bundle arguments) {
        PredictHistoryFragment fragment = new PredictHistoryFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The follow listener is registered here and removed in onPause, so follow updates only reach this
     * fragment between the two calls.
     */
    @Override
    public void onResume() {
        super.onResume();
        ProfileManager.getInstance().addListener(followListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        ProfileManager.getInstance().removeListener(followListener);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onParsed(String eventName, Object[] data) {
        if (data == null || data.length == 0)
            return;
        switch (eventName) {
            case "predict_history":
                PredictHistoryView currentView = pagerAdapter.getPage(1);
                if (currentView != null)
                    currentView.setItems((Collection) data[0]);
                if (data.length > 1)
                    totalPointText.setText("" + data[1]);

                // A reply reaches here only after loadHistory has set session, so it is not null.
                if (session.getUserId().equalsIgnoreCase(viewerInfo.userId))
                    followButton.setVisibility(View.GONE);
                else if (data.length > 2) {
                    // A third value of 0 means the follow action is still available.
                    viewerInfo.canFollow = ((Integer) data[2]) == 0;
                    updateFollowButton();
                }

                break;
        }
    }

    @SuppressLint("SetTextI18n")
    void loadHistory() {
        // Without exactly two dates, nothing is shown or requested.
        Date[] dates = DateUtils.getWeekRange(dayOffset);
        if (dates.length != 2)
            return;

        // The label has the form "dd/MM - dd/MM/yy", with the year shown only on the end date.
        dateText.setText(DateUtils.formatDate(dates[0], "dd/MM") + " - " + DateUtils.formatDate(dates[1], "dd/MM/yy"));

        if (session == null)
            session = Navigator.getCurrentUser();
        if (viewerInfo == null)
            return;
        String from = DateUtils.formatDate(dates[0], "yyyy-MM-dd");
        String to = DateUtils.formatDate(dates[1], "yyyy-MM-dd");

        // Replies for an older offset are dropped: after two quick swipes, a reply for -1 arriving
        // when dayOffset is -2 is ignored.
        final int requestOffset = dayOffset;
        new Request.RequestBuilder(getContext(), new Request.ResponseCallback() {
            @Override
            public void onResponse(String response, int flag) {
                if (requestOffset != dayOffset)
                    return;
                ResponseParser.parsePredictHistory(PredictHistoryFragment.this, response);
            }
        }).setShowDialog(false)
                .build()
                .execute(AppUtils.getPredictHistoryUrl(viewerInfo.userId, from, to, session.getUserId()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgFollow:
                if (session != null && viewerInfo != null) {
                    // canFollow chooses follow or unfollow; the result comes back through
                    // followListener.
                    if (viewerInfo.canFollow)
                        ProfileManager.getInstance().follow(session.getUserId(), "" + viewerInfo.userId);
                    else
                        ProfileManager.getInstance().unfollow(session.getUserId(), "" + viewerInfo.userId);
                }
                break;

            case R.id.imgPrev:
                // The animated scroll ends in an idle state, and onPageScrollStateChanged then
                // moves the range.
                viewPager.setCurrentItem(0, true);
                break;

            case R.id.imgNext:
                viewPager.setCurrentItem(2, true);
                break;
        }
    }

    @Override
    public void onResponse(String response, int flag) {

    }

    void updateFollowButton() {
        followButton.setBackgroundResource(viewerInfo.canFollow ? R.drawable.button_follow : R.drawable.button_following);
    }

    /**
     * A fixed three-page adapter whose pages are fresh PredictHistoryViews; only page 1 ever
     * receives data, and views maps each position to its attached page.
     */
    class HistoryPagerAdapter extends PagerAdapter {
        HashMap<Integer, PredictHistoryView> views = new HashMap<>();

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PredictHistoryView view = new PredictHistoryView(getContext());
            container.addView(view);
            views.put(position, view);
            return view;
        }

        public PredictHistoryView getPage(int index) {
            return views.get(index);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            container.removeView((View) object);
            // The mapping is removed with the page, so getPage returns null for a detached
            // position.
            views.remove(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
