/*
 * Drives the home screen: a banner pager filled from the app config fetch, a promo panel, and a
 * list of live stream rooms kept up to date from incoming text messages. On every resume it
 * registers its message callback, asks for the stream list by message and fetches config again.
 * The stream reply and later room added or removed notices arrive in onMessageReceived, which
 * edits the rooms list that the adapter shows. The config reply goes through onHomeData, which
 * rebuilds the banners and then applies the visibility flags in onViewReady. Banner taps are
 * dispatched by their action string in handleBannerClick. On first creation a reward message and
 * then a phone-verification prompt are shown one after the other.
 */
package plus.stream.footballtip.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.app.config.BuildFlags;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.soccer.gfb.R;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plus.stream.footballtip.activities.BaseActivity;
import plus.stream.footballtip.activities.MainActivity;
import plus.stream.footballtip.adapter.LiveStreamAdapter;
import plus.stream.footballtip.util.DateUtils;
import plus.stream.footballtip.util.DialogHelper;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.util.TipPresenter;
import plus.stream.footballtip.feed.Banner;
import plus.stream.footballtip.feed.LiveRoom;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.network.Request;
import plus.stream.footballtip.service.AppConfig;
import plus.stream.footballtip.service.callback.ApiCallback;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.widget.dialog.QuestionDialog;
import plus.stream.footballtip.widget.viewpager.AutoScrollViewPager;
import plus.stream.footballtip.widget.viewpager.BannerPagerAdapter;

/**
 * Stream data comes through onMessageReceived, so the ResponseCallback method onResponse is left
 * empty.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, Request.ResponseCallback {
    private AutoScrollViewPager bannerPager;
    /**
     * Reused across config fetches: loadBanners clears it before refilling, so it holds only the
     * latest banner set.
     */
    private ArrayList<Banner> banners = new ArrayList<>();
    private User user;
    private ViewGroup sureWinPanel;
    private NestedScrollView scrollView;

    /**
     * Created in initViews and handed to liveAdapter as its backing list; onMessageReceived edits
     * it in place and then notifies the adapter, so the instance must not be replaced.
     */
    private ArrayList<LiveRoom> rooms;
    private LiveStreamAdapter liveAdapter;

    /**
     * Puts the user under GLF_User, the key initViews reads back, so the fragment should be built
     * through this method.
     */
    public static HomeFragment newInstance(User user) {

        Bundle args = new Bundle();
        args.putParcelable("GLF_User", user);

        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each array entry needs all four string keys. A missing key throws and is caught below, which
     * leaves banners holding only the entries read before it and keeps the pager's previous
     * adapter.
     */
    private void loadBanners(JSONArray bannerJson) {
        try {
            banners.clear();
            for (int i = 0; i < bannerJson.length(); ++i) {
                JSONObject jsonObject = bannerJson.getJSONObject(i);
                String name = jsonObject.getString("name");
                String value = jsonObject.getString("value");
                String option = jsonObject.getString("option");
                String action = jsonObject.getString("action");
                // The constructor takes the fields in the order option, value, name, action, which
                // differs from the order they are read.
                Banner banner = new Banner(option, value, name, action);
                banners.add(banner);
            }

            BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(getActivity(), banners, new BannerPagerAdapter.OnBannerClickListener() {
                @Override
                public void onBannerClick(Banner bannerItem) {
                    // Taps are dropped for a null banner, a blank action, or the action none in
                    // any letter case, and also when the host is not MainActivity.
                    if (bannerItem == null || TextFormatter.isBlank(bannerItem.getAction())) {
                        return;
                    }

                    if (bannerItem.getAction().equalsIgnoreCase("none")) {
                        return;
                    }

                    if (getActivity() == null || !(getActivity() instanceof MainActivity)) {
                        return;
                    }

                    logDebug("TrangChu", bannerItem.getValue() + " - " + bannerItem.getName() + " - " + bannerItem.getAction());
                    handleBannerClick(bannerItem);
                }
            });

            // A fresh adapter is set on every load, and auto scroll is started again after each
            // swap.
            bannerPager.setAdapter(pagerAdapter);
            bannerPager.startAutoScroll();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Expects the banners at data.banner. A missing key throws JSONException out to the config
     * callback, and onViewReady then does not run.
     */
    private void onHomeData(JSONObject responseJson) throws JSONException {
        if (responseJson == null) {
            return;
        }

        JSONArray bannerJson = responseJson.getJSONObject("data").getJSONArray("banner");
        loadBanners(bannerJson);

        onViewReady();
    }

    /**
     * Starts two separate requests. The stream list is asked for by message and answered later in
     * onMessageReceived as getStreamListResponse, while the config fetch reports back through
     * onHomeData.
     */
    private void requestStreamList() {
        try {
            JSONObject json = new JSONObject();
            json.put("id", "getStreamList");
            sendMessage(json.toString());


            AppConfig.fetchConfig(new ApiCallback() {
                @Override
                public void onSuccess(JSONObject responseJson) throws Exception {
                    super.onSuccess(responseJson);

                    onHomeData(responseJson);
                }
            }, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        logDebug("TrangChu", "onResume");

        // The pager exists only after initViews, hence the null check; auto scroll is stopped
        // again in onPause.
        if (bannerPager != null) {
            bannerPager.startAutoScroll();
        }

        // Registration happens before the stream-list request is sent and is paired with
        // removeCallback in onPause.
        registerCallback();

        requestStreamList();
    }

    @Override
    public void onPause() {
        super.onPause();
        logDebug("TrangChu", "onPause");

        bannerPager.stopAutoScroll();

        removeCallback();
    }

    /**
     * The switch matches the action exactly, so unlike the none check in the click listener, a
     * differently cased action falls to default and does nothing.
     */
    void handleBannerClick(Banner bannerItem) {
        if (bannerItem == null) {
            return;
        }
        FragmentActivity activity;

        switch (bannerItem.getAction()) {
            case "mng_taixiu":
                // This action works only when AppUtils.taiXiuEnabled is set, and it asks the
                // host's service to show its panel.
                if (!AppUtils.taiXiuEnabled) {
                    return;
                }
                BaseActivity activity1 = (BaseActivity) getActivity();
                assert activity1 != null;
                assert activity1.getService() != null;
                activity1.getService().showPanel();
                break;
            case "tab_besttip":
                activity = getActivity();
                if (activity == null || activity.getIntent() == null) {
                    return;
                }
                // Intent.getExtras returns a copy, so the OpenTab value reaches the activity only
                // through the putExtras call that follows.
                Bundle extras = activity.getIntent().getExtras();
                if (extras == null) {
                    extras = new Bundle();
                }
                // This case ends up storing OpenTab 21.
                int tabIndex = 14;
                if (bannerItem.getAction().equals("tab_besttip")) {
                    tabIndex = 21;
                } else if (bannerItem.getAction().equals("tab_chatroom")) {
                    tabIndex = 16;
                }
                extras.putInt("OpenTab", tabIndex);
                activity.getIntent().putExtras(extras);

                // Open Tab
                ((MainActivity) getActivity()).isTaiXiuEnabled();
                break;
            case "tab_livescore":
            case "tab_chatroom":
                activity = getActivity();
                if (activity == null || activity.getIntent() == null) {
                    return;
                }
                extras = activity.getIntent().getExtras();
                if (extras == null) {
                    extras = new Bundle();
                }
                // tab_livescore stores OpenTab 14 and tab_chatroom stores 16.
                tabIndex = 14;
                if (bannerItem.getAction().equals("tab_chatroom")) {
                    tabIndex = 16;
                }
                extras.putInt("OpenTab", tabIndex);
                activity.getIntent().putExtras(extras);

                // Open Tab
                ((MainActivity) getActivity()).isTaiXiuEnabled();
                break;
            case "tab_buytip":
                // Left menu index 9 is also what the sure-win panel opens in onClick.
                Navigator.openLeftMenu(9, new Bundle());
                break;
            case "menu_profile":
                Navigator.openLeftMenu(1, new Bundle());
                break;
            case "menu_buycoin":
                Navigator.openBuyCoin(new Bundle());
                break;
            case "menu_setting":
                Navigator.openLeftMenu(5, new Bundle());
                break;
            case "menu_faq":
                Navigator.openWebView(new Bundle(), AppConfig.getFaq());
                break;
            case "menu_policy":
                Navigator.openLeftMenu(6, new Bundle());
                break;
            case "webview": {
                // Placeholders are filled through setValue, which changes the Banner object passed
                // in, so a later click on the same object sees the already filled value. Without a
                // current user, %token% is left in place.
                if (bannerItem.getValue().contains("%token%")) {
                    User user = Navigator.getCurrentUser();
                    if (user != null) {
                        bannerItem.setValue(bannerItem.getValue().replace("%token%", user.getAccessToken()));
                    }
                }

                if (bannerItem.getValue().contains("%timezone%")) {
                    // The replace calls that follow act on the whole formatted string, so every
                    // hyphen between the date fields also becomes d, not only the zone sign.
                    String timezoneOffset = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss z");
                    // Sign characters of the zone offset are replaced by letters
                    timezoneOffset = timezoneOffset.replace("+", "a").replace("-", "d");
                    bannerItem.setValue(bannerItem.getValue().replace("%timezone%", timezoneOffset));
                }

                Bundle bundle = new Bundle();
                // The whole banner travels to the web view under the key Banner, and the URL
                // argument is left empty.
                bundle.putParcelable("Banner", bannerItem);

                Navigator.openWebView(bundle, "");
                break;
            }
            case "browser":
                // Nothing opens when there is no current user, since the URL is filled with the
                // user's id and display name.
                User user = Navigator.getCurrentUser();
                if (user != null) {
                    Navigator.openExternalUrl(bannerItem.getValue().replace("%userid%", user.getUserId()).replace("%username%", user.getDisplayName()));
                }
                break;
            case "store":
                // The banner value goes to openAppStore unchanged.
                Navigator.openAppStore(bannerItem.getValue());
                break;
            default:
                break;
        }
    }

    void showVerifyPhoneDialog() {
        // Prompts only when a user was passed in and has a blank mobile number; choosing later
        // just closes the dialog.
        if (user != null && TextFormatter.isBlank(user.getMobile())) {
            SpannableString content = new SpannableString(getString(R.string.confirm_verify_phone));
            QuestionDialog dialog = DialogHelper.showConfirmDialog(getString(R.string.confirmation), content, getString(R.string.verify_now), getString(R.string.later), false);
            dialog.setListener(new QuestionDialog.QuestionListener() {
                @Override
                public void onPositiveClick(QuestionDialog dialog) {
                    Navigator.startPhoneVerification();
                }

                @Override
                public void onNegativeClick(QuestionDialog dialog) {
                    // Do nothing
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.TrangChuFragmentTitle);
    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }

    @Override
    public void onMessageReceived(String message) {
        super.onMessageReceived(message);

        // Messages that arrive while the fragment is not added are ignored.
        if (!isAdded()) {
            return;
        }

        logDebug("TrangChu", message);

        // streamRoomAdded
        // streamRoomRemoved
        // getStreamList
        // getStreamListResponse

        try {
            // Each message is JSON with an id field. Any missing or malformed field ends handling
            // of that message in the catch at the end.
            JSONObject json = new JSONObject(message);
            String id = json.getString("id");
            LiveRoom room;
            if (id.equalsIgnoreCase("getStreamListResponse")) {
                int result = json.getInt("result");
                // The list is cleared and shown empty before the result is checked, so any result
                // other than 200 leaves no rooms.
                rooms.clear();
                liveAdapter.notifyDataSetChanged();

                if (result == 200) {
                    JSONArray JRooms = json.getJSONArray("rooms");
                    for (int i = 0; i < JRooms.length(); i++) {
                        JSONObject JRoom = JRooms.getJSONObject(i);

                        room = new LiveRoom();
                        room.id = JRoom.getString("id");
                        room.presenterId = JRoom.getString("presenterId");
                        room.presenterName = JRoom.getString("presenterName");
                        room.presenterAvatar = JRoom.getString("presenterAvatar");
                        room.presenterCover = JRoom.getString("presenterCover");
                        // The two presenter VIP flags are optional integers where any nonzero
                        // value means true; every other field is required, and a missing one
                        // throws.
                        room.presenterIsVip = JRoom.optInt("presenterIsVip", 0) != 0;
                        room.presenterIsSuperVip = JRoom.optInt("presenterIsSuperVip", 0) != 0;
                        room.name = JRoom.getString("name");
                        room.viewers = JRoom.getInt("viewers");
                        room.isVip = JRoom.getBoolean("isVip");
                        room.promoUrl = JRoom.getString("promoUrl");
                        room.isLandscape = JRoom.getBoolean("isLandscape");

                        rooms.add(room);
                    }
                }

                liveAdapter.notifyDataSetChanged();
            } else if (id.equalsIgnoreCase("streamRoomAdded")) {
                JSONObject roomObj = json.getJSONObject("room");

                room = new LiveRoom();
                room.id = roomObj.getString("id");
                room.presenterId = roomObj.getString("presenterId");
                room.presenterName = roomObj.getString("presenterName");
                room.presenterAvatar = roomObj.getString("presenterAvatar");
                room.presenterCover = roomObj.getString("presenterCover");
                room.presenterIsVip = roomObj.optInt("presenterIsVip", 0) != 0;
                room.presenterIsSuperVip = roomObj.optInt("presenterIsSuperVip", 0) != 0;
                room.name = roomObj.getString("name");
                room.viewers = roomObj.getInt("viewers");
                room.isVip = roomObj.getBoolean("isVip");
                room.promoUrl = roomObj.getString("promoUrl");
                room.isLandscape = roomObj.getBoolean("isLandscape");

                // A room counts as present when its id or its presenterId matches an existing
                // entry, ignoring case, so a second room from the same presenter is not added; new
                // rooms go to the top.
                boolean exists = false;
                for (LiveRoom liveRoom : rooms) {
                    if (liveRoom != null && ((liveRoom.id != null && liveRoom.id.equalsIgnoreCase(room.id)) || (liveRoom.presenterId != null && liveRoom.presenterId.equalsIgnoreCase(room.presenterId)))) {
                        exists = true;
                        break;
                    }
                }

                if (!exists) {
                    rooms.add(0, room);
                    liveAdapter.notifyItemInserted(0);
                }
            } else if (id.equalsIgnoreCase("streamRoomRemoved")) {
                String roomId = json.getString("roomId");
                int i;
                // Only the first room whose id matches, ignoring case, is removed; an unknown
                // roomId changes nothing.
                for (i = 0; i < rooms.size(); ++i) {
                    if (rooms.get(i).id.equalsIgnoreCase(roomId)) {
                        rooms.remove(i);
                        liveAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean showsBackButton() {
        return false;
    }

    @Override
    protected void initViews() {
        // Reads the user stored by newInstance. If none was given it stays null, and then both the
        // phone prompt and the panel click do nothing.
        user = getArguments().getParcelable("GLF_User");

        scrollView = rootView.findViewById(R.id.scollView);
        bannerPager = rootView.findViewById(R.id.bannerViewPager);
        // Banner height follows a 1080x353 ratio of the screen width
        int bannerHeight = 353 * AppUtils.screenWidth / 1080;
        ViewGroup.LayoutParams params = bannerPager.getLayoutParams();
        if (params == null) {
            // New params are built only when the pager has none yet; otherwise just the height of
            // the existing params changes.
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
        } else {
            params.height = bannerHeight;
        }

        bannerPager.setLayoutParams(params);
        bannerPager.setSlideBorderMode(2);

        sureWinPanel = rootView.findViewById(R.id.panelSureWin);
        sureWinPanel.setOnClickListener(this);

        TipPresenter.showHomeTip(sureWinPanel);

        RecyclerView rvLiveStream = setupRecyclerView(R.id.rvLiveStream, "HomeFragment");
        // Nested scrolling is turned off so the list moves with the outer scroll view that
        // scrollToTop scrolls.
        rvLiveStream.setNestedScrollingEnabled(false);

        rooms = new ArrayList<>();
        liveAdapter = new LiveStreamAdapter(getActivity(), rooms, user);
        rvLiveStream.setAdapter(liveAdapter);

        loadSureWinImage();

        if (getActivity() != null && getActivity().getIntent() != null) {
            Bundle extras = getActivity().getIntent().getExtras();

            if (extras != null) {
                // The flag is read and then reset to false and written back, because getExtras is
                // a copy, so the welcome dialogs show only on the first initViews after the flag
                // was set; a missing flag reads as false.
                boolean firstCreate = extras.getBoolean("mainFirstCreate");
                extras.putBoolean("mainFirstCreate", false);

                getActivity().getIntent().putExtras(extras);

                if (firstCreate) {
                    final String rewardMessage = extras.getString("B_REWARD", null);
                    // Shown once this fragment's transaction has run: a dialog's show runs the
                    // manager's pending transactions, which can't happen while it executes ours.
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            // With a reward message, the phone prompt waits until that dialog is
                            // dismissed, so the two never show at once; without one it shows
                            // directly.
                            if (rewardMessage != null) {
                                DialogHelper.showMessageDialog(rewardMessage, "Welcome Gift").setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        showVerifyPhoneDialog();
                                    }
                                });
                            } else {
                                showVerifyPhoneDialog();
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.panelSureWin:
                // The panel does nothing when no user was passed in.
                if (user != null) {
                    Navigator.openLeftMenu(9, new Bundle());
                }
                break;

        }
    }

    @Override
    public void onResponse(String response, int requestId) {

    }

    public void scrollToTop() {
        try {
            // Any exception is printed instead of thrown, for example the NullPointerException
            // raised when this runs before initViews has found the scroll view.
            scrollView.smoothScrollTo(0, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void loadSureWinImage() {
        ImageRequest imageRequest;
        // BuildFlags.sureWinClone picks between two drawables, and an animated image plays on its
        // own through the controller's auto play.
        if (BuildFlags.sureWinClone) {
            imageRequest = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.btn_tipsurewin_clone).build();
        } else {
            imageRequest = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.btn_tipsurewin).build();
        }

        SimpleDraweeView imageView = rootView.findViewById(R.id.imgSureWin);

        imageView.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setAutoPlayAnimations(true)
                .build());
    }

    @Override
    protected void onViewReady() {
        // Both views can be missing before initViews, hence the checks. Visibility follows the
        // AppUtils flags each time this runs, including after every config reply in onHomeData.
        if (sureWinPanel != null) {
            sureWinPanel.setVisibility(AppUtils.showSureWin ? View.VISIBLE : View.GONE);
        }

        if (bannerPager != null) {
            bannerPager.setVisibility(AppUtils.bannerEnabled ? View.VISIBLE : View.GONE);
        }
    }
}
