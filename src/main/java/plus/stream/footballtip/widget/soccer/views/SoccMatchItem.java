/*
 * Shows one match as a row built from a MatchDetail: kickoff time or status, score, odds, card
 * counts, standings and a tip panel. bind stores the match and the source strings, refreshes the
 * tip panel, then fills the odds, the favourite and live icons, the score and the info badges.
 * markFinished sets a flag that later binds read to keep the tips, odds and info hidden. A tap on
 * the time panel toggles the favourite, a tap on the table opens the match screen, and a tap on
 * the tip panel either sends a buy request or opens the tip dialog. When an adapter is given, it
 * is told to redraw after a favourite toggle.
 */
package plus.stream.footballtip.widget.soccer.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.soccer.gfb.R;

import plus.stream.footballtip.activities.AbstractScreenActivity;
import plus.stream.footballtip.activities.BaseActivity;
import plus.stream.footballtip.activities.MainActivity;
import plus.stream.footballtip.feed.User;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.DialogHelper;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.soccer.dialog.BuyTipDialog;
import plus.stream.footballtip.widget.soccer.data.SoccerMessageSender;
import plus.stream.footballtip.widget.soccer.model.MatchDetail;

@SuppressLint("SetTextI18n")
public class SoccMatchItem extends FrameLayout implements View.OnClickListener {

    /**
     * Null unless the two-argument constructor is used; it is read only after a favourite toggle.
     */
    RecyclerView.Adapter adapter;

    private MatchDetail match;

    /**
     * Set only by markFinished and never cleared in this class, so a row stays finished across
     * later binds.
     */
    boolean finished;

    View lineView;

    ViewGroup tipPanel;

    ViewGroup goldPanel;

    ViewGroup ratePanel;

    ImageView tipsIcon;

    AppCompatImageView liveIcon;

    AppCompatImageView favoriteIcon;

    TextView timeText;

    TextView rateText;

    TextView scoreText;

    TextView rateTaiText;

    TextView nameTaiText;

    TextView rateXiuText;

    TextView nameXiuText;

    TextView winLostText;

    TextView goldText;

    ViewGroup infoPanel;

    TextView halfTimeScoreText;

    TextView homeYellowText;

    TextView homeRedText;

    TextView homeStandingText;

    TextView awayStandingText;

    TextView awayRedText;

    TextView awayYellowText;

    /**
     * False for five seconds after a buy request is sent, so repeated taps in that window send
     * nothing.
     */
    boolean canTip = true;
    /**
     * sourceType is sent with the buy request and sourceTag is passed to the tip dialog; both come
     * from bind.
     */
    String sourceType, sourceTag;

    public SoccMatchItem(Context context) {
        super(context);
        initViews();
    }

    public SoccMatchItem(Context context, RecyclerView.Adapter adapter) {
        super(context);
        this.adapter = adapter;
        initViews();
    }

    public SoccMatchItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SoccMatchItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Dims the tip panel to half opacity and blocks buying, then after 5000 ms the runnable posted
     * on the panel restores both.
     */
    private void disableTipTemporarily() {
        tipPanel.setAlpha(0.5f);

        canTip = false;

        tipPanel.postDelayed(new Runnable() {
            @Override
            public void run() {
                canTip = true;

                tipPanel.setAlpha(1.0f);
            }
        }, 5000);
    }

    private FragmentManager getFragmentManager() {
        return Navigator.getFragmentManager();
    }

    void initViews() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.soccer_match_item, this, true);

        // The table, the time panel and the tip panel all share this onClick, which picks its
        // action by view id.
        v.findViewById(R.id.table).setOnClickListener(this);

        liveIcon = (AppCompatImageView) v.findViewById(R.id.icLive);
        favoriteIcon = (AppCompatImageView) v.findViewById(R.id.icFavorite);

        v.findViewById(R.id.panelTime).setOnClickListener(this);
        timeText = (TextView) v.findViewById(R.id.tvTime);
        rateText = (TextView) v.findViewById(R.id.tvRate);
        scoreText = (TextView) v.findViewById(R.id.tvScore);
        rateTaiText = (TextView) v.findViewById(R.id.tvRateTai);
        nameTaiText = (TextView) v.findViewById(R.id.tvNameTai);
        rateXiuText = (TextView) v.findViewById(R.id.tvRateXiu);
        nameXiuText = (TextView) v.findViewById(R.id.tvNameXiu);

        tipPanel = (ViewGroup) v.findViewById(R.id.panelTip);
        tipPanel.setOnClickListener(this);

        goldPanel = (ViewGroup) v.findViewById(R.id.panelGold);
        tipsIcon = (ImageView) v.findViewById(R.id.imgTips);

        winLostText = (TextView) v.findViewById(R.id.tvWinLost);
        goldText = (TextView) v.findViewById(R.id.tvGold);

        ratePanel = (ViewGroup) v.findViewById(R.id.panelRate);
        infoPanel = (ViewGroup) v.findViewById(R.id.panelInfo);

        halfTimeScoreText = (TextView) v.findViewById(R.id.tvHaftTimeScore);

        homeYellowText = (TextView) v.findViewById(R.id.tvHomeYellowCard);
        homeRedText = (TextView) v.findViewById(R.id.tvHomeRedCard);

        homeStandingText = (TextView) v.findViewById(R.id.tvHomeStanding);
        awayStandingText = (TextView) v.findViewById(R.id.tvAwayStanding);

        awayRedText = (TextView) v.findViewById(R.id.tvAwayRedCard);
        awayYellowText = (TextView) v.findViewById(R.id.tvAwayYellowCard);

        lineView = v.findViewById(R.id.vLine);
    }

    public void setLineVisibility(int visible) {
        if (lineView == null) {
            return;
        }

        lineView.setVisibility(visible);
    }

    /**
     * A value of 0 or less hides the badge. A value of 1 shows the badge with no number, as a card
     * alone. Two or more shows the count, so 3 gives "3".
     */
    void setBadge(int value, TextView textView) {
        if (value <= 0) {
            textView.setVisibility(GONE);
            return;
        }

        textView.setVisibility(VISIBLE);
        textView.setText(value == 1 ? "" : "" + value);
    }

    /**
     * colorRes is a color resource id. tipBgVisible picks the red selector background, and
     * goldVisible shows the gold panel with the selection value formatted as a decimal. The match
     * field must already be set.
     */
    void setTipState(String text, int colorRes, boolean tipBgVisible, boolean goldVisible) {
        winLostText.setText(text);
        winLostText.setColorTextResource(colorRes);

        if (tipBgVisible) {
            tipPanel.setBackgroundResource(R.drawable.xml_socc_selector_red);
        } else {
            tipPanel.setBackground(null);
        }

        goldPanel.setVisibility(goldVisible ? VISIBLE : GONE);

        if (goldVisible && match.hasSelection()) {
            goldText.setText(TextFormatter.formatDecimal(match.selection.value));
        }
    }

    /**
     * Wraps non-empty text in brackets, so "4" becomes "[4]"; null or empty text hides the view.
     */
    void setBracketText(String text, TextView textView) {
        int visibility = GONE;
        if (text != null && text.length() > 0) {
            textView.setText("[" + text + "]");
            visibility = VISIBLE;
        }
        textView.setVisibility(visibility);
    }

    void setTextIfPresent(TextView textView, String text) {
        if (textView == null) {
            return;
        }

        textView.setText(text);
    }

    /**
     * A null match leaves the row and the stored fields unchanged. The match has to be stored
     * before updateTipPanel runs, because that method reads it.
     */
    public void bind(MatchDetail match, String sourceTag, String sourceType) {
        if (match == null) {
            return;
        }

        this.match = match;
        this.sourceTag = sourceTag;
        this.sourceType = sourceType;

        updateTipPanel();

        MatchDetail.Odds odds;

        // Once finished, odds are hidden; without a type 1 entry they are cleared and hidden.
        if (!finished) {
            // Only odds of type 1 are shown: the line, the home odds and the away odds.
            odds = match.hasOdds() ? match.findOddsByType(1) : null;

            if (odds != null) {
                rateText.setText("" + odds.line);
                rateTaiText.setText("" + odds.homeOdds);
                rateXiuText.setText("" + odds.awayOdds);

                ratePanel.setVisibility(VISIBLE);
            } else {
                rateText.setText("");
                rateTaiText.setText("");
                rateXiuText.setText("");

                ratePanel.setVisibility(GONE);
            }
        } else {
            ratePanel.setVisibility(GONE);
        }

        MatchDetail.MatchStatus status = match.getMatchStatus();
        // The icon is hidden first, so a match in any other state never keeps an icon from an
        // earlier bind.
        favoriteIcon.setVisibility(GONE);
        // Favourite icon applies to not-started, live, or half-time matches; favouriteStatus -1
        // means no favourite state, 0 grey and anything else green.
        if (status == MatchDetail.MatchStatus.NOTSTART ||
                status == MatchDetail.MatchStatus.LIVE ||
                status == MatchDetail.MatchStatus.OTHER && "ht".equalsIgnoreCase(match.statusText)) {

            // Reached for NOTSTART, for LIVE, or for OTHER with status text ht in any case,
            // because && binds tighter than ||. The kickoff time set here is replaced below when
            // the score is valid.
            timeText.setText(match.matchTime);

            if (match.favouriteStatus != -1) {
                favoriteIcon.setVisibility(VISIBLE);
                favoriteIcon.setImageResource(match.favouriteStatus == 0 ? R.drawable.ic_favourite_grey : R.drawable.ic_favourite_green);
            }
        }

        if (match.hasValidScore()) {
            // The animation is set and started even when the icon stays hidden for a match that
            // isn't live. The cast requires anim_ball_gift to be an animation drawable.
            liveIcon.setVisibility(status == MatchDetail.MatchStatus.LIVE ? VISIBLE : GONE);
            liveIcon.setBackgroundResource(R.drawable.anim_ball_gift);
            ((AnimationDrawable) liveIcon.getBackground()).start();

            // The status text replaces the time written above.
            timeText.setText("" + match.statusText);

            // The away score comes first, then the home score, so away 2 and home 1 gives "2 - 1".
            scoreText.setText(match.awayFinalScore + " - " + match.homeFinalScore);
            scoreText.setColorTextResource(R.color.soccer_match_item_score);
            scoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            scoreText.setTypeface(AppUtils.loadTypeface(getContext(), R.font.myriapro_family), Typeface.BOLD);
        } else {
            liveIcon.setVisibility(GONE);
            liveIcon.setBackground(null);

            // Without a valid score, a match that hasn't started shows its kickoff time and any
            // other match shows its status text. A small grey "vs" takes the place of the score.
            timeText.setText(status == MatchDetail.MatchStatus.NOTSTART ? match.matchTime : match.statusText);

            scoreText.setColorTextResource(R.color.soccer_match_item_score_disable);
            scoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
            scoreText.setText("vs");
            scoreText.setTypeface(AppUtils.loadTypeface(getContext(), R.font.myriapro_family));
        }

        if (!finished) {
            int homeYellow = match.homeYellowCards;
            // The red badge counts straight reds plus second-yellow reds, so one of each shows 2.
            int homeRed = match.homeRedCards + match.homeYellowRedCards;
            int awayYellow = match.awayYellowCards;
            int awayRed = match.awayRedCards + match.awayYellowRedCards;

            setBadge(homeYellow, homeYellowText);
            setBadge(homeRed, homeRedText);
            setBadge(awayYellow, awayYellowText);
            setBadge(awayRed, awayRedText);

            setBracketText(match.homeStanding, homeStandingText);
            setBracketText(match.awayStanding, awayStandingText);

            // Non-empty text is wrapped in parentheses, so "1 - 0" shows as "(1 - 0)"; null or
            // empty text clears the view.
            String text = match.getScoreText();

            if (text == null || text.length() == 0) {
                halfTimeScoreText.setText("");
            } else {
                halfTimeScoreText.setText("(" + text + ")");
            }
        }

        // Hides the live icon that the score branch above may have shown.
        if (finished && liveIcon != null) {
            liveIcon.setVisibility(GONE);
        }

        // The away name goes next to the tai odds and the home name next to the xiu odds, the same
        // order as the score.
        setTextIfPresent(nameTaiText, "" + match.getAwayName());
        setTextIfPresent(nameXiuText, "" + match.getHomeName());
    }

    /**
     * Hides the panels right away. Later binds keep the tip and odds hidden and skip the card,
     * standing and half-time updates. Nothing in this class makes infoPanel visible again.
     */
    public void markFinished() {
        finished = true;
        tipPanel.setVisibility(GONE);
        ratePanel.setVisibility(GONE);
        infoPanel.setVisibility(GONE);
    }

    /**
     * The checks run in order and the first match wins. A finished row hides the panel. No
     * selection makes it INVISIBLE, which keeps its space. A settled result shows win, lose or the
     * status text, with no background and no gold. Disabled tips make it INVISIBLE. A highlighted
     * selection shows the view label. A match that hasn't started shows tip with the gold price.
     * Anything else is INVISIBLE.
     */
    void updateTipPanel() {
        if (finished) {
            tipPanel.setVisibility(GONE);
            return;
        }

        if (!match.hasSelection()) {
            tipPanel.setVisibility(INVISIBLE);
            return;
        }

        MatchDetail.Selection.ResultKind resultKind = match.selection.getResult();

        if (resultKind != MatchDetail.Selection.ResultKind.NOTSET) {
            int colorRes;
            String statusText;

            if (resultKind == MatchDetail.Selection.ResultKind.WIN) {
                colorRes = R.color.soccer_match_item_tip_win;
                statusText = "win";
            } else if (resultKind == MatchDetail.Selection.ResultKind.LOSE) {
                colorRes = R.color.soccer_match_item_tip_lose;
                statusText = "lose";
            } else {
                // Any result that is set but is neither win nor lose shows the match status text
                // in the default color.
                colorRes = R.color.default_tv_color;
                statusText = "" + match.statusText;
            }

            setTipState(statusText, colorRes, false, false);

            tipPanel.setVisibility(VISIBLE);
            return;
        }

        if (!AppUtils.tipsEnabled) {
            tipPanel.setVisibility(INVISIBLE);
            return;
        }

        if (match.selection.highlighted) {
            setTipState(getContext().getString(R.string.view), R.color.white, true, false);
            // Restores full opacity in case disableTipTemporarily left the panel at half.
            tipPanel.setAlpha(1.0f);

            tipPanel.setVisibility(VISIBLE);
            return;
        }

        MatchDetail.MatchStatus status = match.getMatchStatus();

        if (status == MatchDetail.MatchStatus.NOTSTART) {
            setTipState("tip", R.color.white, true, true);
            tipPanel.setVisibility(VISIBLE);
            return;
        }

        tipPanel.setVisibility(INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.panelTime:
                // Needs a logged-in user and a favourite state other than -1. After the request is
                // sent, 1 becomes 0 and any other value becomes 1 on the local match, and the
                // adapter redraw picks up the new icon.
                if (Navigator.getCurrentUser() != null && match != null && match.favouriteStatus != -1) {
                    SoccerMessageSender.sendFavourite(match.matchId);
                    match.favouriteStatus = match.favouriteStatus == 1 ? 0 : 1;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.table:
                BaseActivity activity = Navigator.getCurrentActivity();
                if (activity instanceof MainActivity) {
                    Bundle bundle = new Bundle();
                    // The whole MatchDetail is put in the bundle, serialized under the key Match,
                    // and left menu 11 opens only when MainActivity is the current activity.
                    bundle.putSerializable("Match", match);
                    Navigator.openLeftMenu(11, bundle);
                }
                break;
            case R.id.panelTip:
                if (!match.hasSelection()) {
                    break;
                }

                MatchDetail.Selection.ResultKind resultKind = match.selection.getResult();

                // A tip whose result is already set cannot be bought or viewed again.
                if (resultKind != MatchDetail.Selection.ResultKind.NOTSET) {
                    return;
                }

                if (!match.selection.highlighted) {
                    try {
                        BaseActivity baseActivity = Navigator.getCurrentActivity();
                        if (baseActivity instanceof MainActivity) {
                            // The cast holds because MainActivity was checked just above. A null
                            // user ends the click with no message.
                            User user = ((AbstractScreenActivity) baseActivity).getCurrentUser();
                            if (user == null) {
                                return;
                            }

                            // The balance must be strictly greater than the price. With a price of
                            // 10, a balance of 10 shows the not-enough-coin dialog and 11 sends
                            // the request. A price that isn't an integer throws, the catch below
                            // takes it, and the click ends.
                            if (user.getThocValue() > Integer.parseInt(match.selection.value)) {
                                if (canTip) {
                                    SoccerMessageSender.sendBuyTip(match.matchId, sourceType);
                                    disableTipTemporarily();
                                }
                            } else {
                                DialogHelper.showNotEnoughCoinDialog(false);
                            }
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // Dismisses the dialog held in BuyTipDialog.current before showing the new
                    // one, so only one is open.
                    BuyTipDialog dialog = BuyTipDialog.current;
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    dialog = BuyTipDialog.newInstance("TIP", match, sourceTag);
                    dialog.show(getFragmentManager(), "");
                }
                break;
        }
    }
}
