/*
 * Hosts the app's main screen: a bottom tab bar that swaps fragments in the content frame, a
 * toolbar whose navigation icon switches between a drawer opener and a back arrow, a side drawer
 * with a user header, and a notification badge in the options menu. Setup is split in two.
 * onCreate checks the launch intent, offers a forced update from AppConfig and builds the drawer's
 * menu list. The bar, toolbar, drawer and header are built only when onConfigLoaded fires, which
 * then picks a first tab if no fragment is shown. Permission request codes 102 and 104 route each
 * grant back to the streaming action that asked for it, and the fields currentTab, the navigation
 * icons, reactionPopup and callback carry state between the lifecycle methods.
 */
package plus.stream.footballtip.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.drawee.view.SimpleDraweeView;
import com.soccer.gfb.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import plus.stream.footballtip.FootballtipApp;
import plus.stream.footballtip.adapter.MenuAdapter;
import plus.stream.footballtip.feed.LiveRoom;
import plus.stream.footballtip.fragment.ChatFragment;
import plus.stream.footballtip.fragment.HomeFragment;
import plus.stream.footballtip.fragment.PublicChatFragment;
import plus.stream.footballtip.network.Request;
import plus.stream.footballtip.service.AppConfig;
import plus.stream.footballtip.service.PermissionUtil;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.DialogHelper;
import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.util.TipPresenter;
import plus.stream.footballtip.widget.Avatar;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.bottomnavigation.AHBottomBar;
import plus.stream.footballtip.widget.bottomnavigation.BottomNavigationItem;
import plus.stream.footballtip.widget.dialog.QuestionDialog;
import plus.stream.footballtip.widget.predict2.TabsFragment;
import plus.stream.footballtip.widget.rating.RatingPrompt;
import plus.stream.footballtip.widget.reaction.Reaction;
import plus.stream.footballtip.widget.reaction.ReactionPopup;
import plus.stream.footballtip.widget.reaction.ReactionPopup2;
import plus.stream.footballtip.widget.soccer.LiveFragment;

public class MainActivity extends AbstractScreenActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Tag of the last selected bottom-bar item (0, 2, 3 or 5 from initBottomBar); saved as
     * "current_menu" and reselected after a restore.
     */
    private int currentTab;
    private TextView titleText;

    /**
     * False while a reaction popup waits for a choice; while it is false and reactionPopup is set,
     * dispatchTouchEvent sends every touch to the popup.
     */
    private boolean reactionSelected;
    private ReactionPopup reactionPopup;
    private RatingPrompt shareHelper;

    private MenuAdapter menuAdapter;

    /**
     * Room to open once the permission request with code 104 is granted; it is set before asking
     * so onRequestPermissionsResult can find it.
     */
    private LiveRoom pendingPermissionTask;
    //UI
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private NavigationView navView;
    private RecyclerView menuRecycler;

    private SimpleDraweeView coverImage;
    private Avatar avatar;
    private TextView userNameText;
    private TextView userIdText;
    private TextView userGoldText;

    /**
     * Receives badge clicks when the badge shows neither notification drawable;
     * showOverlayPermissionPrompt clears it.
     */
    private Callback callback;
    private Drawable notiIcon;
    private Drawable notiAnimIcon;

    private Drawable navIconDefault;
    /**
     * onNavigationClick, onBackPressed and setBackButtonVisible tell back mode from drawer mode by
     * comparing the toolbar icon with this exact instance.
     */
    private Drawable navIconBack;

    private MenuItem notificationMenuItem;
    private AHBottomBar bottomBar;
    private AppCompatImageView badgeIcon;
    private Drawable calendarIcon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        handleStartIntent();
        showForceUpdateDialog(AppConfig.getConfig());
        // The bar, toolbar, drawer and header are not built here; onConfigLoaded builds them once
        // config data arrives.
        initMenuList();
    }

    private void initMenuList() {
        menuRecycler = (RecyclerView) findViewById(R.id.rcvMenu);
        menuAdapter = new MenuAdapter(this);
        menuRecycler.setLayoutManager(new LinearLayoutManager(this));
        menuRecycler.setAdapter(menuAdapter);
    }

    private void handleStartIntent() {
        // With no extras there is no start state, so the app is restarted through Navigator and
        // the service is not bound.
        if (getIntent() == null || getIntent().getExtras() == null) {
            Navigator.restartApp();
            return;
        }
        bindFootballTipService();
        findViewById(R.id.btStartLive).setOnClickListener(this::onStartLiveClick);

        // getExtras returns a copy of the intent's extras, so the flag only sticks after putExtras
        // writes the copy back.
        Bundle mExtras = getIntent().getExtras();
        mExtras.putBoolean("mainFirstCreate", true);
        getIntent().putExtras(mExtras);
    }

    private void openStreamActivity() {
        // Request code 2 sends StreamActivity's result to the last branch of onActivityResult,
        // where its reopenTaiXiu and reopenLucky extras are read.
        Intent intent = new Intent(this, StreamActivity.class);
        intent.putExtra("GLF_User", getCurrentUser());
        startActivityForResult(intent, 2);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void initToolbarAndDrawer() {
        // Returns at once after the first run, so a repeated onConfigLoaded does not add another
        // drawer listener or set the action bar again.
        if (toolbar != null) return;
        //Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer stays locked closed so it cannot be swiped open; only the toolbar icon opens
        // it, and the listener below unlocks it while it is open and locks it again on close.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        //Drawer Menu
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                // Requires the menu list to have laid out at least two rows, and the second row to
                // be a ViewGroup with at least two children; the target is that row's second
                // child.
                View targetView = ((ViewGroup) menuRecycler.getChildAt(1)).getChildAt(1);
                TipPresenter.showBuyCoinMenu(targetView);

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        };
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // State sets are matched in order and the empty set matches any state, so it must come
        // last: pressed or focused items get app_tv_color, all others default_tv_color.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused},
                new int[]{}
        };
        int[] colors = new int[]{
                AppUtils.getColor(this, R.color.app_tv_color),
                AppUtils.getColor(this, R.color.app_tv_color),
                AppUtils.getColor(this, R.color.default_tv_color)
        };
        ColorStateList temp = new ColorStateList(states, colors);
        navView = (NavigationView) findViewById(R.id.nav_view);
        setupMenuItems(navView);
        navView.setNavigationItemSelectedListener(this);
        // A null tint list keeps each menu icon in its drawable's own colors.
        navView.setItemIconTintList(null);
        navView.setItemTextColor(temp);

        // The first child of NavigationView is its internal menu list; its scroll bar and
        // overscroll glow are turned off.
        NavigationMenuView navigationMenuView = (NavigationMenuView) navView.getChildAt(0);
        if (navigationMenuView != null) {
            navigationMenuView.setVerticalScrollBarEnabled(false);
            navigationMenuView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // The original drawer icon is kept so setBackButtonVisible can put it back after the back
        // arrow; both checks compare by identity.
        navIconDefault = toolbar.getNavigationIcon();
        navIconBack = ContextCompat.getDrawable(this, R.drawable.bt_back);

        // These are the same fields that getNotiIcon and getNotiAnimIcon fill lazily;
        // onBadgeClicked compares the badge's drawable with these exact instances.
        notiIcon = ContextCompat.getDrawable(this, R.drawable.bt_noti_0);
        notiAnimIcon = ContextCompat.getDrawable(this, R.drawable.anim_noti);
        calendarIcon = ContextCompat.getDrawable(this, R.drawable.bt_lich);

        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        // The status flags feed the menu adapter's rows. A parse failure is only printed, so the
        // toolbar and drawer setup already done stays in place.
        try {
            AppConfig.parseStatusFlags();
            if (menuAdapter != null)
                menuAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initBottomBar() {
        // Skips the rebuild when the bar already has items and a selection, as after a second
        // onConfigLoaded.
        if (bottomBar != null && bottomBar.getChildCount() > 0 && bottomBar.getCurItem() != null) {
            return;
        }
        // The second constructor argument becomes the item's tag, which is read back as currentTab
        // when the item is selected.
        BottomNavigationItem home = new BottomNavigationItem(this, 0);
        BottomNavigationItem all = new BottomNavigationItem(this, 2);
        BottomNavigationItem predict = new BottomNavigationItem(this, 3);
        BottomNavigationItem chat = new BottomNavigationItem(this, 5);

        // The null entry leaves an empty slot in the middle of the bar
        List<BottomNavigationItem> items = Arrays.asList(home, all, null, predict, chat);


        bottomBar = (AHBottomBar) findViewById(R.id.bottom_menu);
        bottomBar.setItems(items, new AHBottomBar.TabSelectionListener() {
            @Override
            public void onTabSelected(BottomNavigationItem menuItem) {
                if (menuItem == null) return;
                FragmentTransaction transaction = MainActivity.this.getSupportFragmentManager().beginTransaction();
                Fragment fragment = null;
                // The item is marked active before the fragment swap; onTabUnselected clears the
                // flag on the item that was left.
                menuItem.setActive(true);

                // Tags 1 and 2 share the live fragment, and its boolean is true only for tag 1, so
                // the bar's tag-2 item opens it with false.
                currentTab = (int) menuItem.getTag();

                switch (currentTab) {
                    case 0:
                        logAnalyticsEvent("Tab_Home");
                        fragment = HomeFragment.newInstance(getCurrentUser());
                        transaction.replace(R.id.content_frame, fragment);
                        break;
                    case 1:
                    case 2:
                        logAnalyticsEvent("Tab_All");
                        fragment = LiveFragment.newInstance(getCurrentUser(), currentTab == 1);
                        transaction.replace(R.id.content_frame, fragment);
                        break;
                    case 3:
                        logAnalyticsEvent("Tab_Predict");
                        fragment = TabsFragment.newInstance(getCurrentUser());
                        transaction.replace(R.id.content_frame, fragment);
                        break;
                    case 5:
                        // The "parent" extra is used once: it is copied into the chat arguments
                        // and removed from the intent, so later visits to this tab open without
                        // it. When it is absent, the argument is null.
                        Bundle extra = getIntent().getExtras();
                        Bundle args = new Bundle();
                        args.putParcelable("GLF_User", getCurrentUser());
                        if (extra != null) {
                            String parentId = extra.getString("parent");
                            getIntent().removeExtra("parent");
                            args.putString("parent", parentId);
                        }
                        args.putParcelable("GLF_User", getCurrentUser());
                        transaction.replace(R.id.content_frame, ChatFragment.newInstance(args));
                        logAnalyticsEvent("Tab_ChatRoom");
                        break;
                    // Any other tag leaves the transaction empty, and committing it changes
                    // nothing.
                    default:
                        break;
                }

                // commit throws IllegalStateException after the activity state has been saved;
                // catching it keeps a late tab tap from crashing, and the fragment then stays
                // unchanged.
                try {
                    transaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                AppUtils.hideKeyboard(MainActivity.this);
                // Each tab change refreshes the badge and clears callback.
                showOverlayPermissionPrompt();

            }

            @Override
            public void onTabUnselected(BottomNavigationItem menuItem) {
                menuItem.setActive(false);
            }
        });
    }

    /**
     * Loads the idle badge drawable once and reuses that instance, which keeps the identity checks
     * in onBadgeClicked valid.
     */
    private Drawable getNotiIcon() {
        if (notiIcon == null) {
            notiIcon = ContextCompat.getDrawable(this, R.drawable.bt_noti_0);
        }
        return notiIcon;
    }


    private Drawable getNotiAnimIcon() {
        if (notiAnimIcon == null) {
            notiAnimIcon = ContextCompat.getDrawable(this, R.drawable.anim_noti);
        }
        return notiAnimIcon;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While a popup is open and nothing has been picked, every touch goes to the popup and is
        // reported as consumed, so views beneath get none. After a pick, touches flow normally
        // again.
        if (reactionPopup != null) {
            if (!reactionSelected) {
                reactionPopup.handleTouchEvent(ev);
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The notification action uses a custom action view: clicks are taken on its FrameLayout,
        // and the image inside is what the badge methods swap.
        notificationMenuItem = menu.findItem(R.id.actions);
        FrameLayout badgeView = (FrameLayout) notificationMenuItem.getActionView();
        badgeView.setOnClickListener(this::onBadgeClicked);
        badgeIcon = (AppCompatImageView) badgeView.findViewById(R.id.menu_badge_icon);

        // Applies the badge state now that badgeIcon exists.
        refreshBadgeDelayed();
        return true;
    }

    /**
     * Shows the idle icon when AppUtils.unreadInboxCount is 0, otherwise the animated one; the
     * drawable callback and setVisible(true, true) restart the frame animation from its first
     * frame inside badgeIcon.
     */
    private void refreshBadgeDelayed() {
        if (notificationMenuItem != null) {
            if (AppUtils.unreadInboxCount == 0) {
                badgeIcon.setImageDrawable(getNotiIcon());
            } else {
                badgeIcon.setImageDrawable(getNotiAnimIcon());
                AnimationDrawable notiAnim = ((AnimationDrawable) badgeIcon.getDrawable());
                notiAnim.setCallback(badgeIcon);
                notiAnim.setVisible(true, true);
                notiAnim.start();
            }
        } else {
            // Options menu not inflated yet; try once more shortly
            new Handler().postDelayed(this::applyBadgeIcon, 500);
        }
    }

    /**
     * Target of the delayed retry; it uses the same badge logic, but if the menu is still not
     * inflated it does nothing, so the retry runs only once.
     */
    private void applyBadgeIcon() {
        if (notificationMenuItem != null) {
            if (AppUtils.unreadInboxCount == 0) {
                badgeIcon.setImageDrawable(getNotiIcon());
            } else {
                badgeIcon.setImageDrawable(getNotiAnimIcon());
                AnimationDrawable notiAnim = ((AnimationDrawable) badgeIcon.getDrawable());
                notiAnim.setCallback(badgeIcon);
                notiAnim.setVisible(true, true);
                notiAnim.start();
            }
        }
    }

    /**
     * For each top-level item, each submenu item is visited first and then the item itself, and
     * each is passed to onMenuItemBound.
     */
    private void setupMenuItems(NavigationView navigationView) {
        Menu navMenu = navigationView.getMenu();
        for (int i = 0; i < navMenu.size(); i++) {
            MenuItem menuItem = navMenu.getItem(i);
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    onMenuItemBound(subMenuItem);
                }
            }
            onMenuItemBound(menuItem);
        }
    }

    /**
     * Header click handler; it passes 1 and an empty Bundle to Navigator.openLeftMenu and does not
     * read the view.
     */
    private static void logHeaderClick(View view) {
        Navigator.openLeftMenu(1, new Bundle());
    }


    private void onMenuItemBound(MenuItem subMenuItem) {

    }


    /**
     * When either notification drawable is showing, opens LeftMenuActivity with Fragment extra 15
     * under request code 1; with any other drawable the click goes to callback, if one is set.
     */
    private void onBadgeClicked(View view) {
        if (badgeIcon.getDrawable() == notiIcon || badgeIcon.getDrawable() == notiAnimIcon) {

            Intent intent = new Intent(this, LeftMenuActivity.class);
            intent.putExtra("GLF_User", getCurrentUser());
            intent.putExtra("Fragment", 15);
            startActivityForResult(intent, 1);
            this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (callback != null) {
            callback.onBadgeClick();
        }
    }

    /**
     * The back-arrow icon means back navigation. Otherwise the drawer opens only when
     * AppUtils.drawerEnabled is set, and the keyboard is hidden.
     */
    private void onNavigationClick(View view) {
        if (toolbar.getNavigationIcon() == navIconBack) {
            onBackPressed();
        } else if (AppUtils.drawerEnabled) {
            drawerLayout.openDrawer(Gravity.START);
            AppUtils.hideKeyboard(this);
        }
    }

    /**
     * Reads data.force_update from the config; a missing key or a wrong type throws and is caught,
     * so no dialog is shown. Status 2 shows the update-now dialog, 1 the plain update dialog, and
     * any other value shows nothing.
     */
    private void showForceUpdateDialog(JSONObject mConfig) {
        try {
            JSONObject updateConfig = mConfig.getJSONObject("data").getJSONObject("force_update");
            int status = updateConfig.getInt("status");
            String top = updateConfig.getString("top");
            String info = updateConfig.getString("msg");
            final String link = updateConfig.getString("link");

            // The message is top, two line breaks, then msg, with top in bold: for a top of "New
            // version" (11 characters) the bold span covers 0 to 11.
            SpannableString msg = new SpannableString(top + System.getProperty("line.separator") + System.getProperty("line.separator") + info);
            msg.setSpan(new StyleSpan(Typeface.BOLD), 0, top.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            QuestionDialog.QuestionListener listener = new QuestionDialog.QuestionListener() {

                @Override
                public void onPositiveClick(QuestionDialog dialog) {
                    try {
                        // link is used as the store package id. If no app handles the market URI,
                        // startActivity throws ActivityNotFoundException and the store web page is
                        // opened instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + link)));
                    } catch (Exception e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + link)));
                    }

                }

                @Override
                public void onNegativeClick(QuestionDialog dialog) {
                }
            };

            QuestionDialog dialog;
            FragmentManager fm;
            switch (status) {
                case 2:
                    dialog = QuestionDialog.newUpdateNowInstance(msg);
                    dialog.setListener(listener);
                    fm = getSupportFragmentManager();
                    dialog.show(fm, "");
                    break;
                case 1:
                    dialog = QuestionDialog.newUpdateInstance(msg);
                    dialog.setListener(listener);
                    fm = getSupportFragmentManager();
                    dialog.show(fm, "");
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onStartLiveClick(View view) {
        // Goes through registerConnectivityReceiver, which checks permissions before opening
        // StreamActivity.
        registerConnectivityReceiver();
    }

    /**
     * Delayed target for setNetworkAvailable; it still does nothing if the menu has not been
     * inflated by then.
     */
    private void setMenuItemVisible(boolean visible) {
        if (notificationMenuItem != null) {
            notificationMenuItem.setVisible(visible);
        }
    }

    /**
     * Picks the first tab from the "OpenTab" extra: 13 and 14 go to live scores (2), 16 to chat (5),
     * 21 to predict (3); anything else, or no extras, goes home.
     */
    public void isTaiXiuEnabled() {
        // getInt returns 0 when OpenTab is missing, which lands on the home tab. bottomBar must
        // already have been built by initBottomBar.
        int openTab = 0;
        if (getIntent().getExtras() != null) {
            openTab = getIntent().getExtras().getInt("OpenTab");
        }
        switch (openTab) {
            case 13:
            case 14:
                bottomBar.selectTab(2);
                break;
            case 16:
                bottomBar.selectTab(5);
                break;
            case 21:
                bottomBar.selectTab(3);
                break;
            default:
                bottomBar.selectTab(0);
                break;
        }
    }

    public int initStreamWidget() {
        // getDimension gives pixels as a float, and the cast drops the fraction, so 147.9 becomes
        // 147.
        return (int) getResources().getDimension(R.dimen.bottom_navigation_height);
    }

    /**
     * Created on first use in onResume; onResume and onPause then resume and pause this same
     * instance.
     */
    protected RatingPrompt getShareHelper() {
        if (shareHelper == null) {
            shareHelper = new RatingPrompt(this, this.getPackageName());
        }
        return shareHelper;
    }

    @SuppressLint("SetTextI18n")
    public void refreshUserHeader() {
        // The badge is refreshed even when there is no user; the header fields below are filled
        // only when there is one.
        refreshBadgeDelayed();
        if (getCurrentUser() == null) return;
        View headerView = findViewById(R.id.headerLayout);

        // Each header view is looked up once and cached in its field.
        if (coverImage == null) {
            coverImage = (SimpleDraweeView) headerView.findViewById(R.id.ivCover);
        }

        if (avatar == null) {
            avatar = (Avatar) headerView.findViewById(R.id.myAvatar);
        }

        if (userNameText == null) {
            userNameText = (TextView) headerView.findViewById(R.id.tvMenuUserName);
        }

        if (userIdText == null) {
            userIdText = (TextView) headerView.findViewById(R.id.tvMenuUserId);
        }

        if (userGoldText == null) {
            userGoldText = (TextView) headerView.findViewById(R.id.tvMenuUserGold);
        }

        headerView.setOnClickListener(MainActivity::logHeaderClick);

        // Without an avatar the previous image stays. A null name gives empty text and a null id
        // gives "ID: ", while id 4521 shows "ID: 4521".
        if (getCurrentUser().getAvatar() != null) avatar.setAvatarFrom(getCurrentUser());
        userNameText.setText(getCurrentUser().getDisplayName() != null ? getCurrentUser().getDisplayName() : "");
        userIdText.setText("ID: " + (getCurrentUser().getUserId() != null ? getCurrentUser().getUserId() : ""));
        userGoldText.setText(TextFormatter.formatCoinCount(getCurrentUser().getThocValue(), getCurrentUser().getFormattedThoc(), this));
    }

    public Fragment getContentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public void closeDrawer() {
        if ((drawerLayout != null) && drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
    }

    public void showReactionPopup(View clickedView, ArrayList<Reaction> listReactions, int id, PublicChatFragment chatFragment) {
        // reactionSelected is reset first so dispatchTouchEvent routes touches to the new popup; a
        // popup that is still showing is dismissed and replaced.
        reactionSelected = false;
        if (reactionPopup != null && reactionPopup.isShowing()) {
            reactionPopup.dismiss();
            reactionPopup = null;
        }
        // The width is two thirds of the screen, capped at 300dp. A 1080 px screen gives 720,
        // which is kept when 300dp is about 787 px at density 2.625; a 1440 px screen at density 2
        // gives 960, which is cut to 600.
        int width = AppUtils.screenWidth * 2 / 3;
        width = (width > AppUtils.dpToPixels(300) ? AppUtils.dpToPixels(300) : width);
        reactionPopup = new ReactionPopup(this, width, listReactions);
        reactionPopup.show(clickedView, new ReactionPopup2.ReactionListener() {
            @Override
            public void onDismiss() {
                if (reactionPopup != null) {
                    reactionPopup.dismiss();
                    reactionPopup = null;
                }
            }

            @Override
            public void onSelected(int clickedIndex) {
                // Recording the pick returns touches to normal; the feel is sent only while
                // chatFragment is still attached.
                reactionSelected = true;
                if (chatFragment != null && chatFragment.isAdded())
                    chatFragment.sendFeel(id, clickedIndex);
            }
        });
    }

    @Override
    public void setToolbarTitle(String title) {
        // The title view is looked up once inside the toolbar, so this needs initToolbarAndDrawer
        // to have run first.
        if (titleText == null) {
            titleText = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        }
        titleText.setText(title);
    }

    @Override
    public void onConfigLoaded(JSONObject data) throws Exception {
        super.onConfigLoaded(data);
        // The bar must exist before isTaiXiuEnabled selects a tab. A first tab is chosen only when
        // the content frame is empty, so a restored fragment is kept.
        initBottomBar();
        initToolbarAndDrawer();
        refreshUserHeader();
        if (getContentFragment() == null)
            isTaiXiuEnabled();
    }

    public void checkPermissionAndRun(LiveRoom liveRoom) {
        // The room is stored before asking because the grant comes back later through
        // onRequestPermissionsResult with code 104. Below Android M, permissions are granted at
        // install, so the stream opens at once.
        pendingPermissionTask = liveRoom;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = PermissionUtil.getMissingCameraAudioPermissions(this);
            if (permissions.length != 0) {
                requestPermissions(permissions, 104);
                return;
            }
        }
        Navigator.openStreamView(liveRoom);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        return true;
    }


    @Override
    protected void onBalanceChanged(String balance) {
        // Stores the new balance on the current user and redraws the header so the gold text shows
        // it.
        getCurrentUser().setThoc(balance);
        refreshUserHeader();
    }

    // Switches the navigation icon between the back arrow and the drawer icon
    @Override
    public void setBackButtonVisible(boolean visible) {
        // Does nothing before the toolbar exists or when the wanted icon is already set.
        if (this.toolbar != null && visible && this.toolbar.getNavigationIcon() != navIconBack) {
            this.toolbar.setNavigationIcon(navIconBack);
        } else if (this.toolbar != null && !visible && this.toolbar.getNavigationIcon() != navIconDefault) {
            this.toolbar.setNavigationIcon(navIconDefault);
        }
    }

    @Override
    public void setNetworkAvailable(boolean available) {
        // If the options menu has not been inflated yet, the change is retried once after 500 ms
        // through setMenuItemVisible.
        if (notificationMenuItem != null) {
            notificationMenuItem.setVisible(available);
        } else {
            new Handler().postDelayed(() -> setMenuItemVisible(available), 500);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every returning activity scrolls a shown HomeFragment to the top, whatever the request
        // code or result.
        if (getSupportFragmentManager() != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment != null && fragment instanceof HomeFragment) {
                HomeFragment hf = ((HomeFragment) fragment);
                hf.scrollToTop();
            }
        }
        // Only successful results that carry data go further.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == 102) {
                // Request code 102 carries an Account Kit login result. Only a login with no
                // error, not cancelled and with an access token goes on to fetch the account.
                AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
                if (loginResult.getError() == null && !loginResult.wasCancelled() && loginResult.getAccessToken() != null) {
                    AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {

                        // Shows the reply's "msg" field as a toast when it is not blank; a reply
                        // that is not JSON is only printed, and errCode is not read.
                        private void showResponseMessage(String msg, int errCode) {
                            try {
                                JSONObject response = new JSONObject(msg);
                                String message = response.optString("msg");
                                if (!TextFormatter.isBlank(message)) {
                                    AppUtils.showToast(MainActivity.this, message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onSuccess(Account account) {
                            PhoneNumber phone = account.getPhoneNumber();
                            Logger.log("AccountKit", phone.getRawPhoneNumber());
                            // Sends the raw phone number with the user's access token to the
                            // update-phone URL, without a progress dialog; showResponseMessage
                            // handles the reply.
                            new Request.RequestBuilder(MainActivity.this, (msg, errCode) -> showResponseMessage(msg, errCode))
                                    .setShowDialog(false)
                                    .build()
                                    .execute(AppUtils.getUpdatePhoneNumberUrl(getCurrentUser().getAccessToken(), phone.getRawPhoneNumber()));
                        }

                        @Override
                        public void onError(AccountKitError error) {
                            Logger.e("AccountKit", error.toString());
                        }
                    });
                }
            } else {
                // Other request codes, such as 2 from StreamActivity, can ask to reopen a service
                // panel. reopenTaiXiu wins when both flags are set, and nothing happens without
                // the service.
                boolean reopenTaiXiu = data.getBooleanExtra("reopenTaiXiu", false);
                boolean reopenLucky = data.getBooleanExtra("reopenLucky", false);
                if ((reopenLucky || reopenTaiXiu) && getService() != null) {
                    if (reopenTaiXiu) {
                        getService().showPanel();
                    } else {
                        getService().showSecondPanel();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // A false return from handleBackPressed ends handling here.
            if (!handleBackPressed()) return;
            AppUtils.hideKeyboard(MainActivity.this);
            // Looked up here in case initToolbarAndDrawer has not run yet.
            if (drawerLayout == null) {
                drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            }
            // The order is: close an open drawer, then do the default back when the back arrow
            // shows, then ignore the press while the service overlay is showing, and only then ask
            // to exit.
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else if (toolbar.getNavigationIcon() == navIconBack) {
                super.onBackPressed();
            } else if (getService() != null && getService().isOverlayShowing()) {
            } else {
                SpannableString msg = new SpannableString(getString(R.string.confirmExitApp));
                DialogHelper.showAcceptDialog(msg).setListener(new QuestionDialog.QuestionListener() {
                    @Override
                    public void onPositiveClick(QuestionDialog dialog) {
                        // Confirming exit stops the football service before finishing, when the
                        // application is a FootballtipApp.
                        if (getApplication() != null && getApplication() instanceof FootballtipApp) {
                            ((FootballtipApp) getApplication()).stopFootballService();
                        }
                        finish();
                    }

                    @Override
                    public void onNegativeClick(QuestionDialog dialog) {
                    }
                });
            }
        } catch (Exception e) {
            // Any exception here is printed and the press is dropped.
            e.printStackTrace();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (navView == null) {
            navView = (NavigationView) findViewById(R.id.nav_view);
        }
        // Unchecks every drawer item on return so none stays highlighted.
        if (navView != null && navView.getMenu() != null && navView.getMenu().size() > 0) {
            for (int i = 0; i < navView.getMenu().size(); i++) {
                navView.getMenu().getItem(i).setChecked(false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, does nothing, and a single
        // denial also ends handling here.
        if (grantResults.length > 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            // Code 102 comes from registerConnectivityReceiver and 104 from checkPermissionAndRun.
            if (requestCode == 102) {
                openStreamActivity();
            } else if (requestCode == 104) {
                Navigator.openStreamView(pendingPermissionTask);
            }

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the intent extras, which hold the start state, together with the tab to reselect.
        outState.putBundle("activity_extra", getIntent().getExtras());
        outState.putInt("current_menu", currentTab);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The extras are put back onto the intent before any of the checks below.
        Bundle mExtras = savedInstanceState.getBundle("activity_extra");
        if (mExtras != null) {
            getIntent().putExtras(mExtras);
        }
        // The app restarts unless the toolbar, title view and content fragment all exist.
        if (toolbar == null || titleText == null || getContentFragment() == null) {
            Navigator.restartApp();
            return;
        }
        // Rebuilds the bar if it has no selection and reselects the saved tab; getInt gives 0
        // (home) if none was saved.
        if (bottomBar == null || bottomBar.getCurItem() == null) {
            initBottomBar();
            bottomBar.selectTab(savedInstanceState.getInt("current_menu"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without a current user the app restarts and the rating prompt is not resumed.
        if (getCurrentUser() == null) {
            Navigator.restartApp();
            return;
        }
        getShareHelper().resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getShareHelper().pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void registerConnectivityReceiver() {

        // Asks for any missing permissions under request code 102, whose grant opens
        // StreamActivity; with none missing, or below Android M, StreamActivity opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = PermissionUtil.getMissingCameraAudioPermissions(this);
            if (permissions.length != 0) {
                requestPermissions(permissions, 102);
                return;
            }
        }
        openStreamActivity();
    }

    public void unregisterConnectivityReceiver() {
        // Refreshes the badge through showOverlayPermissionPrompt only when no callback is set.
        if(callback == null){
            showOverlayPermissionPrompt();
        }
    }

    /**
     * Receives badge clicks while the badge shows neither notification drawable.
     */
    public interface Callback {
        void onBadgeClick();
    }

    public void showOverlayPermissionPrompt() {
        // Refreshes the badge only once the options menu has set badgeIcon, then clears callback,
        // so later badge clicks either open LeftMenuActivity or are dropped.
        if (badgeIcon != null)
            refreshBadgeDelayed();
        callback = null;
    }
}
