/*
 * Hosts one full-screen page picked by the integer "Fragment" extra in its launch intent. onCreate
 * maps that id to a fragment and puts it in the content frame with a tag. The toolbar's navigation
 * button runs the same back handling as the system back key. On back, a shown
 * UserFbProfileFragment may consume the press; otherwise the main screen is reopened in a fresh
 * task when a "FromActivity" value was passed, or default back runs. Balance updates go to the
 * current user and to the account page when that page is shown.
 */
package plus.stream.footballtip.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.soccer.gfb.R;

import plus.stream.footballtip.feed.InboxDetail;
import plus.stream.footballtip.fragment.AccountFragment;
import plus.stream.footballtip.fragment.FeedbackFragment;
import plus.stream.footballtip.fragment.InboxDetailFragment;
import plus.stream.footballtip.fragment.NotificationFragment;
import plus.stream.footballtip.fragment.SettingFragment;
import plus.stream.footballtip.fragment.TermsFragment;
import plus.stream.footballtip.fragment.TipFootballFragment;
import plus.stream.footballtip.fragment.UserFbProfileFragment;
import plus.stream.footballtip.transfer.ui.TransferDialog;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.predict.PredictDetailFragment;
import plus.stream.footballtip.widget.predict.PredictHistoryFragment;
import plus.stream.footballtip.widget.predict.PredictUserFollowFragment;
import plus.stream.footballtip.widget.soccer.LeagueFragment;
import plus.stream.footballtip.widget.soccer.fragment.DetailMatchFragment;

public class LeftMenuActivity extends AbstractScreenActivity {
    /**
     * Only ever true in this class, so the choice made on back rests on fromActivity alone.
     */
    private boolean backToHome = true;
    private Toolbar toolbar;
    /**
     * Set to -1 when the extras have no "FromActivity" entry. It stays 0 when the intent has no
     * extras at all. Any value other than -1 makes back reopen the main screen.
     */
    private int fromActivity;

    private void setupToolbar() {

        // This field is assigned only here, during onCreate; setToolbarTitle reads it with no null
        // check, so it works only after this has run.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The title is shown through the toolbarTitle view set in setToolbarTitle, not through
            // the action bar's own title.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void setToolbarTitle(String title) {
        TextView textView = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        textView.setText(title);
    }

    @Override
    protected void onBalanceChanged(String message) throws Exception {
        // The message is stored as the user's thoc value unchanged. Only an AccountFragment that
        // is the page now in content_frame is told to refresh its coins.
        getCurrentUser().setThoc(message);
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (f instanceof AccountFragment) {
            ((AccountFragment) f).refreshCoins();
        }
    }

    @Override
    public void setBackButtonVisible(boolean visible) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.bt_back));
        }
    }

    @Override
    public void setNetworkAvailable(boolean available) {
    }

    @Override
    public void onBackPressed() {
        try {
            // handleBackPressed comes from the base class; when it returns false, none of the
            // steps below run.
            if (handleBackPressed()) {
                Fragment frag = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                // When the profile page reports it handled back itself, the activity does nothing
                // more.
                if (frag != null && frag instanceof UserFbProfileFragment) {
                    if (((UserFbProfileFragment) frag).handleBackPressed()) {
                        return;
                    }
                }
                // With FromActivity present, back replaces the whole task with the main screen,
                // because NEW_TASK plus CLEAR_TASK drops this activity and everything under it.
                // The empty Bundle opens main with no tab or user arguments.
                if (backToHome && fromActivity != -1) {
                    Bundle args = new Bundle();
                    Navigator.openMain(args, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    super.onBackPressed();
                }


            }
        } catch (Exception e) {
            // Any failure during back is only printed, so that key press then has no effect.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle params = getIntent().getExtras();
        // needCheckUser defaults to true, and requireLogin is also true when there are no extras;
        // it is assigned before super.onCreate runs.
        requireLogin = params != null ? params.getBoolean("needCheckUser", true) : true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_left_menu);
        setupToolbar();

        if (params != null) {
            // The service is bound only when extras exist; without them the activity shows just
            // its layout and toolbar.
            bindFootballTipService();
            // A missing "Fragment" key yields 0, which no case matches. The switch has no default,
            // so an unmatched id commits an empty transaction and leaves content_frame blank.
            int fragment = params.getInt("Fragment");
            String tag = "";
            Fragment currFragment = null;
            fromActivity = params.getInt("FromActivity", -1);
            FragmentTransaction txn = getSupportFragmentManager().beginTransaction();
            switch (fragment) {
                case 7:
                    logAnalyticsEvent("LeftMenu_FeedBack");
                    currFragment = FeedbackFragment.newInstance(getCurrentUser());
                    tag = "GuiPhanHoi";
                    txn.replace(R.id.content_frame, currFragment, tag);
                    break;

                case 1:
                    logAnalyticsEvent("LeftMenu_Account");
                    currFragment = AccountFragment.newInstance(getCurrentUser());
                    tag = "AccountFragment";
                    txn.replace(R.id.content_frame, currFragment, tag);
                    break;
                case 6:
                    logAnalyticsEvent("LeftMenu_Policy");
                    currFragment = new TermsFragment();
                    tag = "QuyDinhChung";
                    txn.replace(R.id.content_frame, currFragment, tag);
                    break;
                case 15:
                    logAnalyticsEvent("View_Inbox");
                    currFragment = NotificationFragment.newInstance(getCurrentUser());
                    tag = "NotificationFragment";
                    txn.replace(R.id.content_frame, currFragment, tag);
                    break;
                case 12:
                    // Expects an InboxDetail parcelable under "inboxDetail"; when absent, null is
                    // passed on to the fragment.
                    InboxDetail inbox = (InboxDetail) params.getParcelable("inboxDetail");
                    currFragment = InboxDetailFragment.newInstance(getCurrentUser(), inbox);
                    tag = "NotificationDetailFragment";
                    txn.replace(R.id.content_frame, currFragment, tag);
                    break;
                case 5:
                    logAnalyticsEvent("LeftMenu_Setting");
                    currFragment = SettingFragment.newInstance(getCurrentUser());
                    tag = "Setting";
                    txn.replace(R.id.content_frame, currFragment, tag);
                    break;
                case 3:
                    logAnalyticsEvent("LeftMenu_SendCoin");
                    // The transfer screen is placed as an ordinary page, tagged with
                    // TransferDialog.paymentType.
                    currFragment = TransferDialog.newInstance(getCurrentUser());
                    tag = TransferDialog.paymentType;
                    txn.replace(R.id.content_frame, currFragment, tag);
                    break;
                case 11:
                    // This case and cases 18, 19 and 20 hand the whole extras bundle to the
                    // fragment, so each fragment reads its own keys from the launch intent.
                    currFragment = DetailMatchFragment.newInstance(params);
                    tag = DetailMatchFragment.TAG;
                    txn.replace(R.id.content_frame, currFragment, tag);
                    break;
                case 10:
                    // Both league values come straight from the extras and are null when absent.
                    String leagueName = params.getString("leagueName");
                    String leagueId = params.getString("leagueId");
                    currFragment = LeagueFragment.newInstance(leagueId, leagueName);
                    tag = "SoccLeagueFragment";
                    txn.replace(R.id.content_frame, currFragment, tag);
                    break;
                case 18:
                    currFragment = PredictDetailFragment.newInstance(params);

                    tag = "DetailPredictFragment";
                    txn.replace(R.id.content_frame, currFragment, tag);
                    break;
                case 19:
                    currFragment = PredictHistoryFragment.newInstance(params);
                    tag = "HistoryPredictFragment";
                    txn.replace(R.id.content_frame, currFragment, tag);
                    break;
                case 20:
                    currFragment = PredictUserFollowFragment.newInstance(params);
                    tag = "HistoryPredictFragment";
                    txn.replace(R.id.content_frame, currFragment, tag);
                    break;

                case 9:
                    logAnalyticsEvent("LeftMenu_Tip");
                    currFragment = TipFootballFragment.newInstance(getCurrentUser());
                    tag = "TipBongDa";
                    txn.replace(R.id.content_frame, currFragment, tag);
                    break;

            }
            // commit schedules the transaction, so the chosen fragment is attached after onCreate
            // returns, not during it.
            txn.commit();
        }
    }

}
