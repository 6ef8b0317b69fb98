/*
 * Shows one user's profile page. initViews reads the viewing user and a profile item from the
 * arguments, sets up the follow button and the info panel, and calls bindProfile to fill the
 * header views. When the "loadProfile" flag is set, onResume asks ProfileManager for a fresh
 * profile, and onProfileLoaded stores it and binds it again. Follow clicks go to the hosting
 * UserActivity and swap the button's image and tag, while the following and followers rows open a
 * UserFollowFragment. The ProfileManager listener is dropped in onPause and onDetach.
 */
package plus.stream.footballtip.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.soccer.gfb.R;

import java.util.ArrayList;

import plus.stream.footballtip.activities.UserActivity;
import plus.stream.footballtip.feed.TipItem;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.service.ProfileManager;
import plus.stream.footballtip.service.listener.ProfileListener;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.widget.Avatar;
import plus.stream.footballtip.widget.profile.views.InfoView;

public class UserProfileFragment extends BaseFragment implements View.OnClickListener, ProfileListener {
    /**
     * Packs the three arguments that initViews and onResume read; passing loadProfile as true
     * makes onResume refetch the profile after the given item has been shown once.
     */
    public static UserProfileFragment newInstance(User user, TipItem item, boolean loadProfile) {
        UserProfileFragment chiTietThanhVienFm = new UserProfileFragment();
        Bundle pBundle = new Bundle();
        // "GLF_User" is the viewing user; initViews compares its id with profile.userId to decide
        // whether this is the viewer's own profile.
        pBundle.putParcelable("GLF_User", user);
        // initViews reads this item as the shown profile; a null item makes initViews return
        // before any view is bound.
        pBundle.putParcelable("View", item);
        pBundle.putBoolean("loadProfile", loadProfile);
        chiTietThanhVienFm.setArguments(pBundle);
        return chiTietThanhVienFm;
    }

    /**
     * Its tag, "follow" or "followed", is the state onClick reads to choose between adding and
     * removing a favorite.
     */
    private AppCompatImageButton btnFollow;
    /**
     * Kept as a field so that onClick can rewrite the follower count after a follow change.
     */
    private TextView tvNguoiTheoDoi;
    /**
     * May be null; the profile is then treated as someone else's and onResume starts no fetch.
     */
    private User currentUser;
    private TipItem profile;
    /**
     * Placeholder handed to InfoView for an empty birthday or gender, and always used for the
     * email field.
     */
    private String unknownText;
    private boolean loadProfile;


    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered here on every call, and again inside the branch below, so
        // removeListener in onPause and onDetach must tolerate repeated adds.
        ProfileManager.getInstance().addListener(this);

        // If initViews returned early on a null profile, loadProfile was never read and stays
        // false, so profile.userId is not reached with a null profile here.
        if(loadProfile && currentUser != null){
            ProfileManager profileManager = ProfileManager.getInstance();
            profileManager.addListener(this);
            profileManager.getProfile(currentUser.getUserId(), profile.userId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ProfileManager.getInstance().removeListener(this);
    }


    @Override
    public void onFollowingLoaded(ArrayList<TipItem> profiles) {

    }

    /**
     * Replaces the whole profile and rebinds the header views; the follow button state and info
     * view type set in initViews are not recomputed.
     */
    @Override
    public void onProfileLoaded(TipItem profile) {
        this.profile = profile;
        bindProfile();
    }

    @Override
    public void onFollowChanged(boolean isFollow, String userId) {

    }

    /**
     * These views are looked up again on each bindProfile call rather than once in initViews.
     */
    SimpleDraweeView coverImage;
    Avatar avatar;
    TextView userNameText, followingText, idText, coinText, coinTitleText;
    InfoView infoView;

    @SuppressLint("SetTextI18n")
    void bindProfile() {
        // The cover is loaded only when a URL is present, decoded at screen width by 200 pixels
        // with high priority; passing the old controller lets Fresco reuse the existing one.
        if (profile.coverUrl != null) {
            assert coverImage == null;
            coverImage = (SimpleDraweeView) rootView.findViewById(R.id.coverimg);

            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(profile.coverUrl))
                    .setResizeOptions(new ResizeOptions(AppUtils.screenWidth, 200))
                    .setRequestPriority(Priority.HIGH)
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setOldController(coverImage.getController()).build();
            coverImage.setController(controller);
        }


        avatar = (Avatar) rootView.findViewById(R.id.vAvatar);
        // The avatar is loaded only when there is a URL and the fragment still has a context.
        if(profile.avatarUrl != null && getContext() != null) avatar.loadImageOptions(profile.avatarUrl, profile.isVip, profile.isSuperVip);

        userNameText = (TextView) rootView.findViewById(R.id.tvUserName);
        userNameText.setText(profile.displayName);

        followingText = (TextView) rootView.findViewById(R.id.tvDangTheoDoi);
        // followingCount is shown in the following field and followerCount in the followers field
        // below.
        followingText.setText("" + profile.followingCount);

        tvNguoiTheoDoi = (TextView) rootView.findViewById(R.id.tvNguoiTheoDoi);
        tvNguoiTheoDoi.setText("" + profile.followerCount);

        idText = (TextView) rootView.findViewById(R.id.tvIdContent);
        idText.setText("ID: " + profile.userId);

        coinText = (TextView) rootView.findViewById(R.id.tvThocContent);
        coinText.setText(TextFormatter.formatInt(profile.thoc));

        coinTitleText = (TextView) rootView.findViewById(R.id.tvTitleCoin);
        // Example: thoc 0 or 1 picks the singular R.string.coin, 2 or more picks R.string.coins; a
        // negative value also takes the singular.
        coinTitleText.setText(getString(profile.thoc < 2 ? R.string.coin : R.string.coins));

        // infoView is null when the layout has no R.id.infoView, so these fields are then skipped.
        if(infoView != null) {
            infoView.setField(InfoView.Field.NAME, profile.displayName);
            infoView.setField(InfoView.Field.BIRTH, profile.getFormattedBirthday(), unknownText);
            infoView.setField(InfoView.Field.GENDER, profile.gender, unknownText);
            infoView.setField(InfoView.Field.EMAIL, unknownText);
        }
    }


    @Override
    public void onFollowersLoaded(ArrayList<TipItem> items) {

    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user;
    }


    @Override
    protected String getTitle() {
        return getString(R.string.taikhoantitle);
    }


    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews() {
        // Read first because bindProfile, called below, passes it to the info view.
        unknownText = getResources().getString(R.string.chuaxacdinh);

        currentUser = getArguments().getParcelable("GLF_User");

        profile = getArguments().getParcelable("View");
        if (profile == null) return;

        btnFollow = (AppCompatImageButton) rootView.findViewById(R.id.ibFollow);
        btnFollow.setOnClickListener(this);
        // canFollow true means the viewer does not follow this user yet, so the button offers to
        // follow.
        if (profile.canFollow) {
            btnFollow.setImageResource(R.drawable.button_follow);
            btnFollow.setTag("follow");
        } else {
            btnFollow.setImageResource(R.drawable.button_following);
            btnFollow.setTag("followed");
        }

        infoView = (InfoView) rootView.findViewById(R.id.infoView);
        if (infoView != null) {
            // The ids are compared ignoring case, so "Abc" and "abc" count as the viewer's own
            // profile. The follow button is hidden only inside this block, so a layout without the
            // info view keeps it visible even on the viewer's own profile.
            if (currentUser == null || !currentUser.getUserId().equalsIgnoreCase(profile.userId)) {
                if (infoView != null) infoView.setType(InfoView.Type.USER);
            } else {
                btnFollow.setVisibility(View.GONE);
                if (infoView != null) infoView.setType(InfoView.Type.ME);
            }
        }

        bindProfile();

        // Read after bindProfile but before onResume runs, which is where the fetch starts.
        loadProfile = getArguments().getBoolean("loadProfile", false);

        // Only these two rows and the follow button get this fragment as click listener.
        rootView.findViewById(R.id.llFollowing).setOnClickListener(this);
        rootView.findViewById(R.id.llFollowers).setOnClickListener(this);
        rootView.findViewById(R.id.btViewFacebook).setVisibility(View.GONE);
    }


    /**
     * Removes the listener a second time in case onPause did not run before detaching.
     */
    @Override
    public void onDetach() {
        ProfileManager.getInstance().removeListener(this);
        super.onDetach();
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        // Every branch casts the activity to UserActivity, so clicks are ignored under any other
        // host.
        if (getActivity() == null || !(getActivity() instanceof UserActivity)) return;

        switch (v.getId()) {
            case R.id.ibFollow:
                // Following sends addFavorite for this profile and flips the button to its
                // "followed" image and tag.
                if (btnFollow.getTag().toString().equalsIgnoreCase("follow")) {
                    ((UserActivity) getActivity()).addFavorite(profile.userId);
                    // Rewrites the follower count from the unchanged profile.followerCount, so the
                    // shown number only moves after a reload.
                    tvNguoiTheoDoi.setText("" + profile.followerCount);
                    btnFollow.setImageResource(R.drawable.button_following);
                    btnFollow.setTag("followed");
                } else {
                    // Any tag other than "follow" or "followed" leaves the click without effect.
                    if (btnFollow.getTag().toString().equalsIgnoreCase("followed")) {
                        ((UserActivity) getActivity()).removeFavorite(profile.userId);
                        tvNguoiTheoDoi.setText("" + profile.followerCount);
                        btnFollow.setImageResource(R.drawable.button_follow);
                        btnFollow.setTag("follow");
                    }
                }
                break;
            case R.id.btViewFacebook:
                String link = "https://facebook.com/" + profile.username.replace("fb","");
                ((UserActivity) getActivity()).showFragment(UserFbProfileFragment.newInstance(link), true);
                break;
            case R.id.llFollowing:
                ((UserActivity) getActivity()).showFragment(UserFollowFragment.newInstance(profile.userId, false, true), true);
                break;
            case R.id.llFollowers:
                ((UserActivity) getActivity()).showFragment(UserFollowFragment.newInstance(profile.userId, false, false), true);
                break;
        }
    }


    @Override
    public void onResponse(String content, int state) {

    }
}
