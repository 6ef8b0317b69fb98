/*
 * Binds four switches: three mirror the user's push settings and one mirrors the tai xiu
 * preference. initViews sets every switch before attaching the listener, so these first setChecked
 * calls send nothing. Toggling any push switch sends all three current values in one request, and
 * a successful reply copies them onto both the argument user and Navigator's current user. The tai
 * xiu switch only writes 0 or 1 to local preferences.
 */
package plus.stream.footballtip.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import com.soccer.gfb.R;

import org.json.JSONException;
import org.json.JSONObject;

import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.network.Request;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.Navigator;

/**
 * Settings: which pushes the server sends (live, live match, public chat; member/updatesetting)
 * and whether the tai xiu game overlay is on (preference "isOnTaiXiu", which BaseActivity
 * watches).
 */
public class SettingFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    private SwitchCompat liveSwitch, matchSwitch, chatSwitch, taiXiuSwitch;
    private User user;

    public static SettingFragment newInstance(User user) {
        Bundle args = new Bundle();
        args.putParcelable("GLF_User", user);

        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Private preference file holding isOnTaiXiu as an int, where 1 means on.
     */
    private SharedPreferences getTaiXiuPreferences() {
        return getActivity().getSharedPreferences("FootballTipTaiXiuPref", Context.MODE_PRIVATE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.setting_title);
    }

    @Override
    protected void initViews() {
        user = getArguments().getParcelable("GLF_User");

        liveSwitch = rootView.findViewById(R.id.swNotifyLive);
        matchSwitch = rootView.findViewById(R.id.swNotifyMatch);
        chatSwitch = rootView.findViewById(R.id.swNotifyChat);
        taiXiuSwitch = rootView.findViewById(R.id.swTaiXiu);

        if (user != null) {
            // Each flag is an int on the user; only exactly 1 checks the switch.
            liveSwitch.setChecked(user.getNotifyLive() == 1);
            matchSwitch.setChecked(user.getNotifyMatch() == 1);
            chatSwitch.setChecked(user.getNotifyPchat() == 1);
        }
        // With no stored value the switch starts on, since the default is 1.
        setTaiXiu(getTaiXiuPreferences().getInt("isOnTaiXiu", 1));

        liveSwitch.setOnCheckedChangeListener(this);
        matchSwitch.setOnCheckedChangeListener(this);
        chatSwitch.setOnCheckedChangeListener(this);
        taiXiuSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Does nothing before initViews has found the switch. After the listener is attached, a call
     * that changes the state fires onCheckedChanged, which stores the new value in the preference.
     */
    public void setTaiXiu(int isOnTaiXiu) {
        if (taiXiuSwitch != null) {
            taiXiuSwitch.setChecked(isOnTaiXiu != 0);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Tai xiu stays a local preference and is never sent to the server.
        if (button == taiXiuSwitch) {
            getTaiXiuPreferences().edit().putInt("isOnTaiXiu", checked ? 1 : 0).apply();
            return;
        }
        // Without a user there is no token, so the toggle is neither sent nor saved.
        if (user == null) return;
        // Each toggle sends a full snapshot of all three switches, e.g. turning chat off while
        // live and match are on sends 1, 1, 0.
        new Request.RequestBuilder(getActivity(), this).build().execute(AppUtils.getUpdateSettingUrl(user.getAccessToken(),
                liveSwitch.isChecked() ? 1 : 0, matchSwitch.isChecked() ? 1 : 0, chatSwitch.isChecked() ? 1 : 0));
    }

    /**
     * On success the choice is kept on the session user too; otherwise the server's message is
     * shown.
     */
    @Override
    public void onResponse(String response, int tag) {
        if (!isAdded()) return;
        try {
            JSONObject json = new JSONObject(response);
            // Any status other than 1, including a missing one read as 0, counts as failure; the
            // switch keeps its new position and the user objects keep their old values.
            if (json.optInt("status") != 1) {
                AppUtils.showToast(getActivity(), json.optString("msg"));
                return;
            }
            // Both user objects are updated; either one may be null, and a null one is skipped.
            for (User target : new User[]{user, Navigator.getCurrentUser()}) {
                if (target != null) {
                    target.setNotifyLive(liveSwitch.isChecked() ? 1 : 0);
                    target.setNotifyMatch(matchSwitch.isChecked() ? 1 : 0);
                    target.setNotifyPchat(chatSwitch.isChecked() ? 1 : 0);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
