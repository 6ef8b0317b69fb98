/*
 * Shows the user's bought-tip history in a RecyclerView and pages through it from the server.
 * loadHistory restarts at page 1, and scrolling to the last row asks for page + 1; each request
 * appends a null placeholder row, and onResponse or onFailure removes it, clears the loading flag
 * and refreshes the adapter. The scroll listener and the response callbacks share the list, the
 * page counter and the loading and hasMore flags, and loading keeps at most one request in flight.
 * A loadHistory call while a page is loading clears the list but sends nothing new, and the
 * pending reply fills it.
 */
package plus.stream.footballtip.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soccer.gfb.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plus.stream.footballtip.adapter.TipAdapter;
import plus.stream.footballtip.feed.HistoryItem;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.network.Request;
import plus.stream.footballtip.support.AppUtils;

/**
 * History tab of the tip screen: the tips the user bought, page by page. A null row in the list
 * is the "loading more" row while a page is being fetched.
 */
public class HistoryFragment extends Fragment implements Request.ResponseCallback2 {

    /**
     * This same list is passed to TipAdapter, so every change here is followed by a notify call on
     * the adapter.
     */
    private ArrayList<HistoryItem> tips = new ArrayList<>();
    private TipAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Number of the last page requested; requestPage sets it before the call, and onFailure steps
     * it back so the next scroll asks for the same page again (page 3 fails, page becomes 2, and
     * the next scroll requests 3).
     */
    private int page = 1;
    private boolean loading;
    /**
     * Set false when a page comes back empty or cannot be parsed, which stops the scroll listener
     * from asking again until loadHistory sets it true.
     */
    private boolean hasMore = true;

    public static HistoryFragment newInstance(User user) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putParcelable("GLF_User", user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tip_history, container, false);
        RecyclerView historyList = rootView.findViewById(R.id.rvHistory);
        layoutManager = new LinearLayoutManager(getContext());
        historyList.setLayoutManager(layoutManager);
        adapter = new TipAdapter(tips, getContext());
        historyList.setAdapter(adapter);
        historyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The next page is asked for once the last row comes into view.
                if (!loading && hasMore && layoutManager.findLastVisibleItemPosition() == tips.size() - 1) {
                    requestPage(page + 1);
                }
            }
        });
        return rootView;
    }

    /**
     * Reloads the history from the first page.
     */
    public void loadHistory() {
        // Clearing first makes the placeholder the only row while page 1 loads.
        tips.clear();
        hasMore = true;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        requestPage(1);
    }

    private void requestPage(int page) {
        // The user comes from the newInstance arguments; without one, nothing is requested and no
        // placeholder is added.
        User user = getArguments().getParcelable("GLF_User");
        if (user == null || loading) {
            return;
        }
        loading = true;
        this.page = page;
        // The null placeholder goes at the end to act as the loading row; before onCreateView the
        // adapter is null and only the list changes.
        tips.add(null);
        if (adapter != null) {
            adapter.notifyItemInserted(tips.size() - 1);
        }
        new Request.RequestBuilder(getActivity(), this).setShowDialog(false).build()
                .execute(AppUtils.getHistoryBuyTipUrl(user.getUserId(), page));
    }

    @Override
    public void onResponse(String response, int tag) {
        loading = false;
        // remove(Object) drops the first null, which is the single placeholder, before the new
        // rows are appended after the existing ones.
        tips.remove(null);
        try {
            JSONArray data = new JSONObject(response).optJSONArray("data");
            // A missing or empty data array is taken as the end of the history.
            if (data == null || data.length() == 0) {
                hasMore = false;
            } else {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject tip = data.getJSONObject(i);
                    tips.add(new HistoryItem(tip.optString("start_date"), tip.optString("type"),
                            tip.optString("match_name"), tip.optString("proportion"), tip.optString("guess"),
                            tip.optString("predict"), tip.optString("score"), tip.optString("status")));
                }
            }
        } catch (JSONException e) {
            hasMore = false;
            e.printStackTrace();
        }
        // The adapter is refreshed only while the fragment is attached.
        if (isAdded() && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure() {
        loading = false;
        page--;
        tips.remove(null);
        if (isAdded() && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
