/*
 * Shows a user's profile in UserProfileFragment, built from the TipItem passed as the "View" extra
 * and a loadProfile flag. Follow and unfollow update that TipItem's follow flag and follower count
 * only when ProfileManager reports success. On back, a UserFbProfileFragment gets first say.
 * Otherwise the activity finishes and returns the current user and the possibly changed TipItem as
 * its result.
 */
package plus.stream.footballtip.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.soccer.gfb.R;

import plus.stream.footballtip.feed.TipItem;
import plus.stream.footballtip.fragment.UserFbProfileFragment;
import plus.stream.footballtip.fragment.UserProfileFragment;
import plus.stream.footballtip.service.ProfileManager;
import plus.stream.footballtip.widget.TextView;

public class UserActivity extends AbstractScreenActivity {

	private Toolbar toolbar;

	private TipItem viewInfo;

	@Override
	protected void onBalanceChanged(String balance) throws Exception {
		getCurrentUser().setThoc(balance);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		registerConnectivityReceiver();

		Bundle extras = getIntent().getExtras();
		assert extras != null;
		// The TipItem is kept so follow changes can be handed back to the caller on back.
		viewInfo = extras.getParcelable("View");
		boolean loadProfile = extras.getBoolean("loadProfile", false);

		bindFootballTipService();

		showFragment(
				UserProfileFragment.newInstance(getCurrentUser(), viewInfo,
						loadProfile), false);
	}

	/**
	 * Installs the toolbar as the action bar, hides its built-in title and routes the navigation
	 * button to onBackPressed.
	 */
	private void registerConnectivityReceiver() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Replaces the content frame using slide animations. Pass backstack true if back should return
	 * to the previous fragment.
	 */
	public void showFragment(Fragment fragment, boolean backstack) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
				R.anim.slide_in_left,
				R.anim.slide_out_right);
		ft.replace(R.id.content_frame, fragment);
		if (backstack) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}

	@Override
	public void setNetworkAvailable(boolean available) {

	}

	@Override
	public void setToolbarTitle(String title) {
		TextView tvTitle = ((TextView) toolbar.findViewById(R.id.toolbarTitle));
		tvTitle.setText(title);
	}

	@Override
	public void setBackButtonVisible(boolean visible) {
		if (toolbar != null) {
			toolbar.setNavigationIcon(android.support.v4.content.ContextCompat.getDrawable(
					this, R.drawable.bt_back));
		}
	}

	/**
	 * Local counters change only when follow reports success; canFollow false appears to mean already
	 * followed.
	 */
	public void addFavorite(String id) {
		if (ProfileManager.getInstance().follow(getCurrentUser().getUserId(),
				id) && viewInfo != null) {
			viewInfo.canFollow = false;
			viewInfo.followerCount++;
		}
	}

	public void removeFavorite(String id) {
		if (ProfileManager.getInstance().unfollow(getCurrentUser().getUserId(),
				id) && viewInfo != null) {
			viewInfo.canFollow = true;
			viewInfo.followerCount--;
			// The count is clamped at zero, e.g. an unfollow at 0 gives -1, which is reset to 0.
			if (viewInfo.followerCount < 0) {
				viewInfo.followerCount = 0;
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (!handleBackPressed()) {
			return;
		}
		Fragment currentFragment = getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);

		// A UserFbProfileFragment may consume the back press itself. Only when it returns false
		// does normal back handling run.
		if (currentFragment != null
				&& currentFragment instanceof UserFbProfileFragment) {
			if (!((UserFbProfileFragment) currentFragment)
					.handleBackPressed()) {
				super.onBackPressed();
			}
		} else {
			// The user and the TipItem go back under "GLF_User" and "View", so the caller sees any
			// follow changes.
			Intent data = new Intent();
			data.putExtra("GLF_User", getCurrentUser());
			data.putExtra("View", viewInfo);
			finishWithResult(data);
		}
	}
}
