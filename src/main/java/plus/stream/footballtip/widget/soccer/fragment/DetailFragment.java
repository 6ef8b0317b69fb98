/*
 * Base for the match detail pages: it holds the MatchDetail to show and inflates the layout a
 * subclass names. Once the view exists it calls initViews and then onViewReady, in that order, so
 * a subclass can use its views in onViewReady.
 */
package plus.stream.footballtip.widget.soccer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import plus.stream.footballtip.widget.soccer.model.MatchDetail;

public abstract class DetailFragment extends Fragment {
    protected View rootView;
    protected MatchDetail match;

    public DetailFragment(MatchDetail match) {
        this.match = match;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        initViews();
        onViewReady();
    }

    abstract int getLayoutId();

    abstract void initViews();


    abstract void onViewReady();

    /**
     * Only replaces the stored match; views are not refreshed here.
     */
    public void setMatch(MatchDetail matchDetail) {
        match = matchDetail;
    }

}
