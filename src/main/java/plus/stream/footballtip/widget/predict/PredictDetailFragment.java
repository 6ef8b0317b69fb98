/*
 * Shows one match's prediction split, lets the user pick a winner and/or a score, and submits that
 * pick. initViews binds the views, reads the Match from the "Match" argument, draws it with
 * bindMatch and then requests fresh detail. The reply goes through ResponseParser back into
 * onParsed, which replaces match and draws it again. Clicking a team panel toggles a "1"/0 tag on
 * that panel and clears the other panel's tag, and submitPrediction reads those tags plus the two
 * score fields to build a multipart POST. A submit reply whose first value is "1" triggers a
 * detail reload, so the screen shows what was saved.
 */
package plus.stream.footballtip.widget.predict;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import okhttp3.MultipartBody;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soccer.gfb.R;

import plus.stream.footballtip.fragment.BaseFragment;
import plus.stream.footballtip.network.Request;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.DateUtils;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.widget.EditText;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.predict.model.Match;
import plus.stream.footballtip.widget.predict.parser.ResponseParser;
import plus.stream.footballtip.widget.dice.util.DiceUiUtil;
import plus.stream.footballtip.widget.tracking.EventLogger;

/**
 * Detail screen for one match: shows both teams' share of predictions, lets the user pick a winner
 * and/or enter a score, and submits it. Parsed responses come back through onParsed.
 */
public class PredictDetailFragment extends BaseFragment implements View.OnClickListener, EventLogger {
    private SimpleDraweeView logoTeamA, logoTeamB;
    private TextView vsText, roundText, teamBName, statisticTeamA, statisticTeamB, teamAPredictTitle, teamBPredictTitle;
    private TextView teamANameText, chooseTeamAText;
    private TextView chooseTeamBText;
    private TextView oddTeamA;
    private TextView oddTeamB;
    private View progressTeamA;
    private View progressTeamB;
    private ViewGroup predictPanel;
    private ViewGroup chooseTeamAPanel;
    private ViewGroup chooseTeamBPanel;
    private EditText scoreTeamAInput, scoreTeamBInput;
    private ViewGroup correctScorePanel;
    private TextView correctScoreText, correctTeamName, myScorePredictText;
    private TextView submitButton;

    /**
     * Both colors are resolved from resources on first use in updateStatistics; 0 stands for not
     * yet loaded.
     */
    int textColor;
    int redColor;
    /**
     * Comes from the arguments in initViews and is replaced by each parsed detail reply;
     * bindMatch, both statistics helpers and both requests read it directly.
     */
    private Match match;

    /**
     * Replies for this screen arrive through the anonymous callbacks in loadMatchDetail and
     * submitPrediction, so this interface method stays empty.
     */
    @Override
    public void onResponse(String response, int flag) {
    }

    // Without arguments this fills team A, then calls itself once for team B.
    private void updateStatistics(boolean...teamB) {
        TextView textView;
        boolean teamA;
        // Any argument, true or false, selects team B; only the call with no arguments handles
        // team A.
        if (teamB != null && teamB.length > 0) {
            textView = statisticTeamB;
            teamA = false;
        } else {
            textView = statisticTeamA;
            teamA = true;
        }

        if (textColor == 0)
            textColor = DiceUiUtil.getColor(getContext(), R.color.app_tv_color);
        if (redColor == 0)
            redColor = DiceUiUtil.getColor(getContext(), R.color.red_color);

        // A homeRatio of 45 gives the text "45%".
        String percentValue = "" + (teamA ? match.homeRatio : match.awayRatio) + "%";
        SpannableString builder = new SpannableString((teamA ? match.teamAName : match.teamBName) + "\n" + percentValue);
        // The name and newline get 0.9x size and the percent part 1.1x; for the name "Lions" with
        // "45%", the text is 9 chars, so the spans cover 0–6 and 6–9.
        builder.setSpan(new RelativeSizeSpan(0.9f), 0, builder.length() - percentValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(1.1f), builder.length() - percentValue.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Team A's percentage is drawn red, team B's in the normal text color.
        builder.setSpan(new ForegroundColorSpan(teamA ? redColor : textColor), builder.length() - percentValue.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
        if (teamA)
            updateStatistics(true);
    }

    // Without arguments this sizes team A's bar, then calls itself once for team B.
    private void updateProgressBars(boolean... teamB) {
        View view;
        boolean teamA;
        if (teamB != null && teamB.length > 0) {
            view = progressTeamB;
            teamA = false;
        } else {
            view = progressTeamA;
            teamA = true;
        }
        // An existing LayoutParams is cast to the LinearLayout type, so the bar's parent must be a
        // LinearLayout; the fallback uses zero width so that the weight alone decides the width.
        LinearLayout.LayoutParams layoutParams = view.getLayoutParams() != null ? (LinearLayout.LayoutParams) view.getLayoutParams() : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        // If getPercent returns 60 for A and 40 for B, the weights are 0.6 and 0.4, so the two
        // bars split the free row space 3:2.
        layoutParams.weight = match.getPercent(teamA) / 100.0f;
        view.setLayoutParams(layoutParams);
        if (teamA)
            updateProgressBars(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.predict_detail_fragment;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.detail);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews() {
        roundText = rootView.findViewById(R.id.tvRound);
        teamANameText = rootView.findViewById(R.id.tvTeamA);
        teamBName = rootView.findViewById(R.id.tvTeamB);
        statisticTeamA = rootView.findViewById(R.id.tvStatisticTeamA);
        statisticTeamB = rootView.findViewById(R.id.tvStatisticTeamB);
        progressTeamA = rootView.findViewById(R.id.progressTeamA);
        progressTeamB = rootView.findViewById(R.id.progressTeamB);
        logoTeamA = rootView.findViewById(R.id.sdvTeamA);
        logoTeamB = rootView.findViewById(R.id.sdvTeamB);
        predictPanel = rootView.findViewById(R.id.panelPredict);
        vsText = rootView.findViewById(R.id.tvVs);
        chooseTeamAPanel = rootView.findViewById(R.id.panelChooseTeamA);
        chooseTeamBPanel = rootView.findViewById(R.id.panelChooseTeamB);
        // Both panels and the submit button share this fragment as listener; onClick tells them
        // apart by view id.
        chooseTeamAPanel.setOnClickListener(this);
        chooseTeamBPanel.setOnClickListener(this);
        chooseTeamAText = rootView.findViewById(R.id.tvChooseTeamA);
        chooseTeamBText = rootView.findViewById(R.id.tvChooseTeamB);
        oddTeamA = rootView.findViewById(R.id.tvOddTeamA);
        oddTeamB = rootView.findViewById(R.id.tvOddTeamB);
        teamAPredictTitle = rootView.findViewById(R.id.tvTeamA_2);
        teamBPredictTitle = rootView.findViewById(R.id.tvTeamB_2);
        submitButton = rootView.findViewById(R.id.tvSubmit);
        submitButton.setOnClickListener(this);
        scoreTeamAInput = rootView.findViewById(R.id.edtScoreTeamA);
        scoreTeamBInput = rootView.findViewById(R.id.edtScoreTeamB);
        correctScorePanel = rootView.findViewById(R.id.panelCorrectScore);
        correctScoreText = rootView.findViewById(R.id.tvCorrectScore);
        correctTeamName = rootView.findViewById(R.id.tvTeamNameCorrect);
        myScorePredictText = rootView.findViewById(R.id.tvMyScorePredict);

        // The serialized Match is drawn at once and then refreshed by loadMatchDetail, whose reply
        // binds again through onParsed.
        Bundle arguments = getArguments();
        if (arguments != null)
            match = (Match) arguments.getSerializable("Match");
        bindMatch();
        loadMatchDetail();
    }

    public static PredictDetailFragment newInstance(Bundle arguments) {
        PredictDetailFragment fragment = new PredictDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onParsed(String eventName, Object[] data) {
        if (data == null || data.length == 0)
            return;
        switch (eventName) {
            // Only a Match in the first slot is bound; any other payload under this event is
            // ignored.
            case "match_predict_detail":
                if (data[0] instanceof Match) {
                    match = (Match) data[0];
                    bindMatch();
                }
                break;
            case "match_predict":
                // The second value is shown as a toast, so this event needs at least two entries.
                AppUtils.showToast(getContext(), "" + data[1]);
                // A first value of "1" reloads the detail so the saved prediction is shown.
                if ("1".equalsIgnoreCase(data[0].toString()))
                    loadMatchDetail();
                break;
        }
    }

    /**
     * Builds the detail URL from the current client time, the match id and the current user id,
     * shows no dialog, and hands the raw body to ResponseParser with this fragment as its
     * receiver.
     */
    void loadMatchDetail() {
        new Request.RequestBuilder(getContext(), new Request.ResponseCallback() {
            @Override
            public void onResponse(String response, int flag) {
                ResponseParser.parseMatchDetail(PredictDetailFragment.this, response);
            }
        }).setShowDialog(false)
                .build()
                .execute(AppUtils.getPredictMatchDetailUrl(DateUtils.getCurrentDateTime(), match.matchId, Navigator.getCurrentUser().getUserId()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.panelChooseTeamA:
                // The tag is compared as text because it starts null and later holds an Integer;
                // on the first click "null" is not "1", so the panel becomes selected and gets tag
                // 1.
                if ("1".equals("" + chooseTeamAPanel.getTag())) {
                    chooseTeamAPanel.setBackgroundResource(R.drawable.xml_btn_gray_stroke_only);
                    chooseTeamAText.setColorText(0);
                    oddTeamA.setColorText(0);
                    // Here view is chooseTeamAPanel itself, so the toggle state stays on that
                    // panel.
                    view.setTag(0);

                } else {
                    chooseTeamAPanel.setBackgroundResource(R.drawable.xml_btn_bring_stroke_only);
                    chooseTeamAText.setColorText(101);
                    oddTeamA.setColorText(101);
                    view.setTag(1);
                }
                // Team B is always cleared, so at most one panel holds tag "1" after any click.
                chooseTeamBPanel.setBackgroundResource(R.drawable.xml_btn_gray_stroke_only);
                chooseTeamBPanel.setTag(0);
                chooseTeamBText.setColorText(0);
                oddTeamB.setColorText(0);
                break;

            case R.id.panelChooseTeamB:
                if ("1".equals("" + chooseTeamBPanel.getTag())) {
                    chooseTeamBPanel.setBackgroundResource(R.drawable.xml_btn_gray_stroke_only);
                    chooseTeamBText.setColorText(0);
                    oddTeamB.setColorText(0);
                    view.setTag(0);

                } else {
                    chooseTeamBPanel.setBackgroundResource(R.drawable.xml_btn_bring_stroke_only);
                    chooseTeamBText.setColorText(101);
                    oddTeamB.setColorText(101);
                    view.setTag(1);
                }
                chooseTeamAPanel.setBackgroundResource(R.drawable.xml_btn_gray_stroke_only);
                chooseTeamAPanel.setTag(0);
                chooseTeamAText.setColorText(0);
                oddTeamA.setColorText(0);
                break;
            case R.id.tvSubmit:
                submitPrediction();
                break;
        }
    }

    void submitPrediction() {
        String scoreTeamA = scoreTeamAInput.getText().toString();
        String scoreTeamB = scoreTeamBInput.getText().toString();
        String teamWin = "";
        // A panel tagged "1" gives "home" or "away"; with neither selected, teamWin stays empty.
        if (("" + chooseTeamAPanel.getTag()).equals("1"))
            teamWin = "home";
        else if (("" + chooseTeamBPanel.getTag()).equals("1"))
            teamWin = "away";

        // A score counts only when both fields are filled; a single filled field is sent as two
        // empty scores.
        boolean hasScore = !TextFormatter.isBlank(scoreTeamA) && !TextFormatter.isBlank(scoreTeamB);
        // A winner or a full score is required: no team picked with scores "2" and "" shows the
        // toast and sends nothing.
        if (TextFormatter.isBlank(teamWin) && !hasScore) {
            AppUtils.showToast(getContext(), "Please fill your prediction");
            return;
        }

        // Empty strings mark the missing parts, so a winner-only pick sends blank scores and a
        // score-only pick sends a blank teamWin.
        MultipartBody params = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("clientTime", DateUtils.getCurrentDateTime())
                .addFormDataPart("matchId", match.matchId)
                .addFormDataPart("accessToken", Navigator.getCurrentUser().getAccessToken())
                .addFormDataPart("homeScore", hasScore ? scoreTeamA : "")
                .addFormDataPart("awayScore", hasScore ? scoreTeamB : "")
                .addFormDataPart("teamWin", teamWin)
                .build();
        // The reply is parsed into onParsed, whose submit branch shows the message and reloads the
        // detail on success.
        new Request.RequestBuilder(getContext(), new Request.ResponseCallback() {
            @Override
            public void onResponse(String response, int flag) {
                ResponseParser.parsePrediction(PredictDetailFragment.this, response);
            }
        }).setBody(params)
                .setMethod("POST")
                .setShowDialog(false)
                .build()
                .execute(AppUtils.getPredictMatchUrl());
    }

    @SuppressLint("SetTextI18n")
    void bindMatch() {
        assert match != null;

        // predictStatus 1 shows the correct-score panel instead of the winner/score entry panel.
        if (match.predictStatus == 1) {
            predictPanel.setVisibility(View.GONE);
            correctScorePanel.setVisibility(View.VISIBLE);

        } else {
            predictPanel.setVisibility(View.VISIBLE);
            correctScorePanel.setVisibility(View.GONE);
        }

        // status 2 replaces the "vs" label with the final score.
        if (match.status == 2) {
            vsText.setVisibility(View.GONE);
            correctScoreText.setVisibility(View.VISIBLE);

        } else {
            vsText.setVisibility(View.VISIBLE);
            correctScoreText.setVisibility(View.GONE);
        }

        roundText.setText("" + match.getRound());
        teamANameText.setText("" + match.teamAName);
        teamBName.setText("" + match.teamBName);

        // Both helpers read match's ratios and must run after match is set; each handles team A
        // and then team B.
        updateStatistics();
        updateProgressBars();


        AppUtils.loadImage(logoTeamA, match.teamALogo);
        AppUtils.loadImage(logoTeamB, match.teamBLogo);

        // Odds text is set only when present, so a blank value leaves whatever the view already
        // shows.
        if (!TextFormatter.isBlank(match.teamAOdd))
            oddTeamA.setText(" (" + match.teamAOdd + ")");

        if (!TextFormatter.isBlank(match.teamBOdd))
            oddTeamB.setText(" (" + match.teamBOdd + ")");

        chooseTeamAText.setText("" + match.teamAName);
        chooseTeamBText.setText("" + match.teamBName);

        teamAPredictTitle.setText("" + match.teamAName);
        teamBPredictTitle.setText("" + match.teamBName);

        // The score text is written on every bind, but it is visible only when status is 2.
        correctScoreText.setText(match.homeScore + " - " + match.awayScore);
        if (!TextFormatter.isBlank(match.winner)) {
            // A winner of "home" names team A; any other non-blank value names team B.
            correctTeamName.setText("home".equals(match.winner) ? match.teamAName : match.teamBName);
        }

        // A value must be longer than 2 characters to be shown: "2-1" is shown, "ab" is not.
        if (!TextFormatter.isBlank(match.myPredict) && match.myPredict.length() > 2) {
            myScorePredictText.setText(match.myPredict);
        }
    }
}
