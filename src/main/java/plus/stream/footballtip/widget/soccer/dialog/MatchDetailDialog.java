/*
 * Shows a full-screen dialog with one match's details: time, status, team names, final and
 * half-time scores, and the goals and cards in minute order between a top row and a bottom row.
 * onCreateView finds the views and calls updateView. On the first call, updateView takes the match
 * from the fragment arguments, then rebuilds the event list and the text fields. updateMatch lets
 * live data refresh the open dialog by copying the new data into the held match and calling
 * updateView with the update flag, which keeps that match instead of rereading the arguments.
 */
package plus.stream.footballtip.widget.soccer.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soccer.gfb.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.dialog.BaseDialogFragment;
import plus.stream.footballtip.widget.soccer.model.MatchDetail;
import plus.stream.footballtip.widget.soccer.views.MatchItemView;

public class MatchDetailDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Taken from the arguments on the first updateView call, then changed in place by updateMatch.
     */
    public MatchDetail match;
    /**
     * Set when the view is created and cleared in onDetach(), so live updates reach only an open dialog.
     */
    static MatchDetailDialog current;
    View rootView;
    ViewGroup contentPanel;
    TextView timeView, statusView, scoreView, awayNameView, homeNameView, halfTimeView;

    public MatchDetailDialog() {
    }

    public static MatchDetailDialog getCurrent() {
        return current;
    }

    @Override
    public void onResume() {
        if (getDialog().getWindow() != null) {
            android.view.ViewGroup.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
            // The window is sized to the full screen dimensions kept in AppUtils.
            layoutParams.width = AppUtils.screenWidth;
            layoutParams.height = AppUtils.screenHeight;
            getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) layoutParams);
            super.onResume();
        } else {
            // Without a window the dialog cannot be sized, so it is dismissed after the normal
            // resume.
            super.onResume();
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        rootView = inflater.inflate(R.layout.socc_detail_match_fragment, container, false);
        contentPanel = (ViewGroup) rootView.findViewById(R.id.panelContent);
        timeView = (TextView) rootView.findViewById(R.id.tvTime);
        statusView = (TextView) rootView.findViewById(R.id.tvStatus);
        scoreView = (TextView) rootView.findViewById(R.id.tvScore);
        homeNameView = (TextView) rootView.findViewById(R.id.tvHomeName);
        awayNameView = (TextView) rootView.findViewById(R.id.tvAwayName);
        halfTimeView = (TextView) rootView.findViewById(R.id.tvScoreHaftTime);
        updateView(rootView);
        current = this;
        return rootView;
    }

    // without the update flag the match is read from the fragment arguments
    private void updateView(final View parentView, boolean... update) {
        Bundle bundle = getArguments();
        AppCompatImageButton btClose = (AppCompatImageButton) parentView.findViewById(R.id.btClose);
        btClose.setOnClickListener(this);

        // updateMatch passes true so that the data already copied into match is not overwritten by
        // the original arguments.
        if (update == null || update.length == 0) {
            match = (MatchDetail) bundle.getSerializable("match");
        }

        // Clearing first lets updateView run repeatedly without duplicating event rows.
        contentPanel.removeAllViews();
        addEvents(match);
        if (contentPanel.getChildCount() > 0) {
            View child = contentPanel.getChildAt(contentPanel.getChildCount() - 1);
            if (child instanceof MatchItemView) {
                ((MatchItemView) child).hideLine();
            }
        }

        timeView.setText(match.getTitle());
        timeView.setColorText(Color.parseColor("#999999"));
        statusView.setText("" + match.statusText);
        statusView.setColorText(Color.parseColor("#999999"));
        homeNameView.setText(match.getAwayName());
        awayNameView.setText(match.getHomeName());
        scoreView.setText(match.awayFinalScore + " - " + match.homeFinalScore);
        halfTimeView.setText("(" + match.getScoreText() + ")");
    }

    void addEvents(MatchDetail matchDetail) {
        List<MatchDetail.MatchEvent> events = new ArrayList<>();
        events.addAll(matchDetail.cards);
        events.addAll(matchDetail.goals);
        // Collections.sort is stable, so when a card and a goal share a minute, the card, which
        // was added first, stays above the goal.
        Collections.sort(events, new Comparator<MatchDetail.MatchEvent>() {
            @Override
            public int compare(MatchDetail.MatchEvent o1, MatchDetail.MatchEvent o2) {
                return o1.minute.compareTo(o2.minute);
            }
        });

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // The top and bottom rows are inflated without a parent, so they are added to contentPanel
        // below with its default layout parameters.
        View contentTop = inflater.inflate(R.layout.socc_detail_match_item_top, null, false);

        View contentBottom = inflater.inflate(R.layout.socc_detail_match_item_bottom, null, false);

        contentPanel.addView(contentTop);
        for (int i = 0; i < events.size(); i++) {
            MatchDetail.MatchEvent item = events.get(i);
            View view = null;
            // Only Goal and Card events get a row; any other event type in the lists is skipped.
            if (item instanceof MatchDetail.Goal || item instanceof MatchDetail.Card) {
                view = new MatchItemView(getContext());
                ((MatchItemView) view).bindData(item);
                contentPanel.addView(view);
            }
        }
        contentPanel.addView(contentBottom);
    }

    public void updateMatch(MatchDetail data) {
        if (data != null && match != null) {
            // Updates for another match are ignored; a null matchId on the incoming data throws
            // here.
            String currentMatchId = data.matchId;
            if (currentMatchId.equalsIgnoreCase(match.matchId)) {
                // The new data is copied into the existing match object, so updateView redraws
                // from the same object that later updates will also change.
                data.copyTo(match);
                updateView(rootView, true);
            }
        }
    }

    @Override
    public void onDetach() {
        current = null;
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btClose) {
            dismiss();
        }
    }

}
