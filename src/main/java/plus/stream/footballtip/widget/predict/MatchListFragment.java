/*
 * Fetches the day's prediction matches on every resume and shows them through a MatchListAdapter.
 * The request callback passes the body to ResponseParser.parseMatchList, which calls onParsed with
 * tag "match_list". onParsed clears and refills the list object that initView handed to the
 * adapter, so notifyDataSetChanged alone refreshes the rows. A row tap bundles that row's element
 * for Navigator.openLeftMenu.
 */
package plus.stream.footballtip.widget.predict;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.soccer.gfb.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import plus.stream.footballtip.network.Request;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.DateUtils;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.widget.predict.adapter.MatchListAdapter;
import plus.stream.footballtip.widget.predict.parser.ResponseParser;
import plus.stream.footballtip.widget.tracking.EventLogger;

/**
 * Shows the day's leagues and matches in one list; receives parsed results through onParsed.
 */
public class MatchListFragment extends BaseFragment implements AdapterView.OnItemClickListener, EventLogger {
    private RecyclerView recyclerView;
    private MatchListAdapter adapter;

    /**
     * Holds League headers and Match rows in display order; the adapter is built over this same
     * instance, so it is cleared and refilled rather than reassigned.
     */
    private ArrayList<Object> matches = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        loadMatches();
    }

    private void loadMatches() {
        // Caching is off so each resume fetches fresh data; the response code rc is ignored and
        // the body goes straight to the parser.
        Request request = new Request.RequestBuilder(getContext(), (rsp, rc) ->
                ResponseParser.parseMatchList(MatchListFragment.this, rsp)
        ).setCacheEnabled(false).build();

        // The URL carries today's date from DateUtils and the signed-in user's access token.
        request.execute(AppUtils.getPredictMatchListUrl(DateUtils.getCurrentDate(), Navigator.getCurrentUser().getAccessToken()));
    }

    @Override
    public void onParsed(String tag, Object... data) {
        // An empty or missing payload leaves the previous rows on screen.
        if (data == null || data.length == 0) {
            return;
        }

        switch (tag) {
            case "match_list":
                if (this.matches == null) {
                    this.matches = new ArrayList<>();
                }

                this.matches.clear();
                // data[0] is the flat list from parseMatchList, e.g. [League A, Match m1, Match
                // m2, League B].
                this.matches.addAll((Collection) data[0]);

                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.recycle_layout;
    }

    @Override
    void initView() {
        this.adapter = new MatchListAdapter(getContext(), matches);
        this.adapter.setOnItemClickListener(this);

        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recycle);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        this.recyclerView.setLayoutManager(mLayoutManager);
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The element at position may be a League header or a Match; either one goes under the key
        // "Match".
        bundle.putSerializable("Match", (Serializable) matches.get(position));
        Navigator.openLeftMenu(18, bundle);
    }
}
