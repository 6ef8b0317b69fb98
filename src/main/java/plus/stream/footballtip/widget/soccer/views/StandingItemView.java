/*
 * One row of a league table. It copies position, team name, wins, draws, losses, goal difference
 * and points from a MatchResult into seven TextViews.
 */
package plus.stream.footballtip.widget.soccer.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.soccer.gfb.R;

import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.soccer.model.MatchResult;

public class StandingItemView extends LinearLayout {
    TextView posText, nameText, gameWText, gameDText, gameLText, gaText, pointText;

    public StandingItemView(Context context) {
        super(context);
        initViews();
    }

    void initViews() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.socc_standing_item, this, true);
        posText = (TextView) v.findViewById(R.id.tvPos);
        nameText = (TextView) v.findViewById(R.id.tvName);

        gameWText = (TextView) v.findViewById(R.id.tvGameW);
        gameDText = (TextView) v.findViewById(R.id.tvGameD);
        gameLText = (TextView) v.findViewById(R.id.tvGameL);
        gaText = (TextView) v.findViewById(R.id.tvGA);
        pointText = (TextView) v.findViewById(R.id.tvPoint);
    }

    /**
     * Numbers are shown through string concatenation. Goal difference comes from
     * getGoalDifference, not from a stored field.
     */
    public void bind(MatchResult data) {
        posText.setText("" + data.position);
        nameText.setText(data.getTeamNameText());

        gameWText.setText("" + data.won);
        gameDText.setText("" + data.drawn);
        gameLText.setText("" + data.lost);
        gaText.setText("" + data.getGoalDifference());
        pointText.setText("" + data.points);

        // MATCH_PARENT (-1) width and WRAP_CONTENT (-2) height, as AbsListView params. They are
        // set again on every bind and replace any params from the parent.
        android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(-1, -2);
        setLayoutParams(params);
    }
}
