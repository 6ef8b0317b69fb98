/*
 * Shows a header row for one of four kinds of data: a league, a match group, a news item or a
 * report. The row holds a title, an optional date, an optional flag logo, a divider and an arrow.
 * Each bind method hides the parts it doesn't use, returns early on null, fills the text, then
 * sets list layout parameters. Only bindMatch attaches a click listener, which opens a league
 * screen through the navigator. That listener stays on the view if the row is later bound to
 * another kind.
 */
package plus.stream.footballtip.widget.soccer.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soccer.gfb.R;

import java.util.Date;

import plus.stream.footballtip.activities.BaseActivity;
import plus.stream.footballtip.activities.MainActivity;
import plus.stream.footballtip.util.DateUtils;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.predict.model.League;
import plus.stream.footballtip.widget.dice.util.DiceUiUtil;
import plus.stream.footballtip.widget.soccer.model.MatchGroup;
import plus.stream.footballtip.widget.soccer.model.NewsItem;
import plus.stream.footballtip.widget.soccer.model.Report;

public class SoccMatchHeaderItem extends LinearLayout {

    View rootView;

    SimpleDraweeView logoView;

    TextView nameView;

    TextView dateView;

    AppCompatImageView arrowView;
    View dividerView;

    public SoccMatchHeaderItem(Context context) {
        super(context);
        initViews();
    }

    public SoccMatchHeaderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SoccMatchHeaderItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    void initViews() {
        // With attachToRoot true, inflate returns the root that was passed in, so rootView is this
        // layout itself and a click listener set on it covers the whole row.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.soccer_match_header_item, this, true);

        logoView = (SimpleDraweeView) rootView.findViewById(R.id.imgLogo);

        nameView = (TextView) rootView.findViewById(R.id.tvName);
        dateView = (TextView) rootView.findViewById(R.id.tvDate);
        dividerView = rootView.findViewById(R.id.divider);
        arrowView = (AppCompatImageView) rootView.findViewById(R.id.imgArow);
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE, and does nothing when
     * the layout has no divider.
     */
    public void setDividerVisibility(int state) {
        if (dividerView != null) {
            dividerView.setVisibility(state);
        }
    }

    /**
     * The arrow and date are hidden before the null check, so even a null league leaves them
     * hidden; the logo is also hidden, so only the name is shown.
     */
    public void bindLeague(League league) {
        if (arrowView != null) {
            arrowView.setVisibility(GONE);
        }
        if (dateView != null) {
            dateView.setVisibility(GONE);
        }
        if (league == null) {
            return;
        }

        setLogoVisible(false);

        nameView.setText(league.leagueName);

        // AbsListView parameters let the row sit in a ListView or GridView, filling the list's
        // width and wrapping its height; each bind method sets them again.
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Unlike bindLeague, this leaves the date view visible but clears its text; the arrow is
     * hidden even when group is null.
     */
    public void bindGroup(MatchGroup group) {
        if (arrowView != null) {
            arrowView.setVisibility(GONE);
        }

        if (group == null) {
            return;
        }

        setLogoVisible(false);

        nameView.setText(group.groupName);
        dateView.setText("");

        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The arrow is left as it was, and the date text is written only when date is not null, so
     * otherwise the text from an earlier bind stays.
     */
    public void bindMatch(final NewsItem leagueModel, Date date) {
        if (leagueModel == null) {
            return;
        }

        // Each call replaces the listener with one that captures this leagueModel, so a click
        // always uses the item bound last.
        setOnclick(leagueModel);
        nameView.setText(leagueModel.getPlainText());

        if (date != null) {
            dateView.setText(DateUtils.formatDate(date, "dd/MM/yyyy"));
        }

        boolean logoVisible = false;

        // Logo shows only when a flag URL is present; the flagUrl field is passed to the loader
        // with size 50.
        if (logoView != null && leagueModel.getFlagUrl() != null) {
            logoVisible = true;
            DiceUiUtil.loadImage(leagueModel.flagUrl, logoView, 50);
        }

        // A missing flag URL or a missing logo view leaves logoVisible false, so the logo is
        // hidden in either case.
        setLogoVisible(logoVisible);

        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @android.annotation.SuppressLint("SetTextI18n")
    public void bindMatchDate(Report report) {
        if (arrowView != null) {
            arrowView.setVisibility(GONE);
        }

        if (report == null) {
            return;
        }

        setLogoVisible(false);

        nameView.setText(report.getPlainText());

        // The date is parsed as yyyy-MM-dd and shown as dd/MM/yyyy, for example 2019-03-07
        // becomes 07/03/2019.
        if (report.date != null) {
            Date date = DateUtils.parseDate(report.date, "yyyy-MM-dd");
            String dateStr = DateUtils.formatDate(date, "dd/MM/yyyy");
            dateView.setText("" + dateStr);
        }

        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * GONE rather than INVISIBLE, so the name moves into the space the logo would take.
     */
    void setLogoVisible(boolean visible) {
        if (logoView == null) {
            return;
        }

        logoView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * A click opens left menu 10 with the leagueId and leagueName only when the current activity is
     * MainActivity; errors are logged and swallowed.
     */
    void setOnclick(final NewsItem leagueModel) {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The activity is looked up when the row is tapped, not when it is bound, so
                    // the check applies to the screen shown at tap time.
                    BaseActivity activity = Navigator.getCurrentActivity();
                    if (activity != null && activity instanceof MainActivity) {
                        Bundle bundle = new Bundle();
                        bundle.putString("leagueId", leagueModel.leagueId);
                        bundle.putString("leagueName", leagueModel.leagueName);
                        Navigator.openLeftMenu(10, bundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
