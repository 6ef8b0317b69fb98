/*
 * Shows the user's inbox through NotificationAdapter. initViews builds the list and, if the
 * arguments hold a user, requests the inbox with the user's access token appended to the inbox
 * url. onResponse replaces the whole message list with the parsed data array and refreshes the
 * adapter, giving every message the same inbox icon.
 */
package plus.stream.footballtip.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.soccer.gfb.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plus.stream.footballtip.adapter.NotificationAdapter;
import plus.stream.footballtip.feed.InboxDetail;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.network.Request;
import plus.stream.footballtip.support.AppUtils;

/**
 * The user's inbox (member/getinbox); a tap on a row opens its detail.
 */
public class NotificationFragment extends BaseFragment {

    private ArrayList<InboxDetail> messages = new ArrayList<>();
    private NotificationAdapter adapter;

    public static NotificationFragment newInstance(User user) {
        Bundle args = new Bundle();
        args.putParcelable("GLF_User", user);

        NotificationFragment fragment = new NotificationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notification;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.notification_title);
    }

    @Override
    protected void initViews() {
        User user = getArguments().getParcelable("GLF_User");

        RecyclerView list = setupRecyclerView(R.id.rvNotification, "NotificationFragment");
        adapter = new NotificationAdapter(messages, null);
        list.setAdapter(adapter);

        // With no user nothing is requested and the list stays empty.
        if (user != null) {
            new Request.RequestBuilder(getActivity(), this).build().execute(AppUtils.getInboxUrl() + user.getAccessToken());
        }
    }

    @Override
    public void onResponse(String response, int tag) {
        // A reply that arrives after the fragment has left its activity is dropped.
        if (!isAdded()) return;
        try {
            // getJSONArray throws when data is missing, so such a reply leaves the previous list
            // untouched, because the clear comes after it.
            JSONArray data = new JSONObject(response).getJSONArray("data");
            messages.clear();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                InboxDetail inbox = new InboxDetail();
                // Unlike the other fields, id is required: a row without it throws JSONException
                // and stops the loop at that row.
                inbox.id = item.getString("id");
                inbox.message = item.optString("content");
                inbox.time = item.optString("time");
                // is_read comes as a number; any nonzero value, e.g. 1, marks the message read,
                // and a missing key reads as 0.
                inbox.isRead = item.optInt("is_read") != 0;
                inbox.iconResId = R.drawable.ic_inbox_message;
                messages.add(inbox);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
