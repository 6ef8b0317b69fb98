/*
 * One row of a match event timeline that shows either a card or a goal. bindData decides which
 * side gets a player name and icon. In the one-sided case, the minute goes into the other side's
 * name slot, that side's icon is hidden and one divider is made invisible. The centre line is
 * hidden when the view is inflated and again by hideLine. Items that are neither cards nor goals
 * leave the row untouched.
 */
package plus.stream.footballtip.widget.soccer.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soccer.gfb.R;

import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.soccer.model.MatchDetail;

public class MatchItemView extends RelativeLayout {
    ViewGroup homeInfoPanel, awayInfoPanel;
    TextView homeNameView, awayNameView;
    ImageView homeImage, awayImage;
    View lineView, rightDivider, leftDivider;

    public MatchItemView(Context context) {
        super(context);
        initViews();
    }

    void initViews() {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.socc_detail_match_item, this, true);
        homeNameView = (TextView) itemView.findViewById(R.id.tvHomeName);
        awayNameView = (TextView) itemView.findViewById(R.id.tvAwayName);

        homeInfoPanel = (ViewGroup) itemView.findViewById(R.id.panelHomeInfo);
        awayInfoPanel = (ViewGroup) itemView.findViewById(R.id.panelAwayInfo);

        homeImage = (ImageView) itemView.findViewById(R.id.imgHome);
        awayImage = (ImageView) itemView.findViewById(R.id.imgAway);

        lineView = itemView.findViewById(R.id.vLine);
        lineView.setVisibility(GONE);

        leftDivider = itemView.findViewById(R.id.dividerLeft);
        rightDivider = itemView.findViewById(R.id.dividerRight);
    }

    @SuppressLint("SetTextI18n")
    public void bindData(Object item) {
        String home = null, away = null, minute = "";
        // Every branch that reaches the binding code assigns imgResId. Other item types return
        // early.
        int imgResId;
        boolean isShowHome = false, isShowAway = false;

        if (item instanceof MatchDetail.Card) {
            MatchDetail.Card data = (MatchDetail.Card) item;
            MatchDetail.CardType type = data.getCardType();
            // Starts with the red card icon and switches to yellow for the yellow variants.
            imgResId = R.drawable.ic_redcard;

            if ((type == MatchDetail.CardType.HOME_YELLOW || type == MatchDetail.CardType.HOME_RED)) {
                isShowHome = true;
                if (type == MatchDetail.CardType.HOME_YELLOW) {
                    imgResId = R.drawable.ic_yellowcard;
                }
                home = data.getHomePlayer();
            } else if (type == MatchDetail.CardType.HOME_AWAY_YELLOW || type == MatchDetail.CardType.HOME_AWAY_RED) {
                isShowAway = isShowHome = true;
                if (type == MatchDetail.CardType.HOME_AWAY_YELLOW) {
                    imgResId = R.drawable.ic_yellowcard;
                }
                away = data.getAwayPlayer();
                home = data.getHomePlayer();
            } else {
                if (type == MatchDetail.CardType.AWAY_YELLOW) {
                    imgResId = R.drawable.ic_yellowcard;
                }
                away = data.getAwayPlayer();
            }
            minute = data.minute;
        } else if (item instanceof MatchDetail.Goal) {
            MatchDetail.Goal data = (MatchDetail.Goal) item;
            // For goals, the assist text goes on the home side and the team text on the away side.
            // When neither is present, the away branch still runs with abbreviateName(team).
            if (data.hasTeam() && data.hasAssist()) {
                isShowHome = isShowAway = true;
                home = data.abbreviateName(data.assist);
                away = data.abbreviateName(data.team);
            } else if (data.hasAssist()) {
                isShowHome = true;
                home = data.abbreviateName(data.assist);
            } else {
                isShowAway = true;
                away = data.abbreviateName(data.team);
            }
            imgResId = R.drawable.ic_goal;
            minute = data.minute;

            // Any other extraMinute value keeps the plain goal icon.
            switch (data.extraMinute) {
                case 2: // penalty goal
                    imgResId = R.drawable.ic_penaltygoal;
                    break;
                case 3: // own goal
                    imgResId = R.drawable.ic_owngoal;
                    break;
                case 4: // penalty missed
                    imgResId = R.drawable.ic_penaltymissed;
                    break;
            }
        } else {
            return;
        }
        // When both sides are shown, both get the same icon, no minute is displayed and both
        // dividers stay as inflated.
        if (isShowHome && isShowAway) {
            homeNameView.setText("" + home);
            homeNameView.setColorText(2);
            homeImage.setImageResource(imgResId);

            awayNameView.setText("" + away);
            awayNameView.setColorText(2);
            awayImage.setImageResource(imgResId);
        } else {
            // Home-only rows hide the right divider and away-only rows hide the left one. Views
            // hidden here are not made visible again by this method.
            View line = leftDivider;
            if (isShowHome) {
                homeNameView.setText("" + home);
                homeNameView.setColorText(2);
                homeImage.setImageResource(imgResId);

                awayNameView.setText("" + minute);
                awayImage.setVisibility(GONE);
                line = rightDivider;
            } else {
                awayNameView.setText("" + away);
                awayNameView.setColorText(2);
                awayImage.setImageResource(imgResId);

                homeNameView.setText("" + minute);
                homeImage.setVisibility(GONE);
            }
            line.setVisibility(INVISIBLE);
        }
    }

    public void hideLine() {
        lineView.setVisibility(GONE);
    }
}
